/*
 * Replacement for the Baidu location SDK's address, which no registry serves: the parts of a
 * reverse-geocoded fix that are read from it. Fields stay null when no address is known.
 */
package com.baidu.location;

public class Address {

    public String district;
    public String street;
}
