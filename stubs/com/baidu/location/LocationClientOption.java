/*
 * Replacement for the Baidu location SDK's client options, which no registry serves. Only the scan
 * span and the address request change what LocationClient does. The other settings have no
 * effect here: fixes always come from Android's last known one, GPS first, and keep Android's
 * coordinates whatever coordinate type is asked for.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * The SDK's enum also has Hight_Accuracy and Device_Sensors; only this one exists here.
         */
        Battery_Saving
    }

    int scanSpan;
    boolean isNeedAddress;

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setOpenAutoNotifyMode() {
    }

    public void setOpenGps(boolean open) {
    }
}
