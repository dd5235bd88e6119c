/*
 * Wraps the Baidu location SDK so Lua can request the device position with address and compute a
 * distance to another point. The constructor builds and configures a LocationClient with a
 * MyLocationListener but does not start it. StartLocation stores a Lua handle, checks location
 * access on the UI thread and starts the client with its own options. The listener stores the
 * coordinates and stops the client once they are valid. It then sends coordinates and address as
 * JSON through baiduGetLocaltionCallback, which runs the handle on the GL thread and releases it.
 * The static methods use baiduSdkInstance, so an instance must be constructed first.
 */
package org.cocos2dx.sdk;

import android.app.AppOpsManager;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSDK
{
	static public AppActivity appActivityInstance = null;
	private LocationClient mLocClient = null;

	private BDLocationListener myListener;

	/**
	 * 255 lies outside every real latitude (±90) and longitude (±180), so it marks "no position
	 * yet".
	 */
	public final double IVALID_LOCATION = 255;
	private double _dwLatiude = IVALID_LOCATION;
	private double _dwLongitude = IVALID_LOCATION;

	public static BaiduSDK baiduSdkInstance = null;

	public BaiduSDK()
	{
		init();
		baiduSdkInstance = this;
	}

	private void init()
	{
		
		appActivityInstance = AppActivity.currInstance;

		baiduSdkInstance = this;
		
		// Requires AppActivity.currInstance to be set before construction.
		mLocClient = new LocationClient(AppActivity.currInstance);
		
		SDKInitializer.initialize(appActivityInstance.getApplicationContext());

		LocationClientOption option = new LocationClientOption();

		// 注册位置监听器
		myListener = new MyLocationListener();
		mLocClient.registerLocationListener(myListener);
		// 设置定位模式
		option.setLocationMode(LocationMode.Battery_Saving);
		// 返回的定位结果是百度经纬度，默认值gcj02
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为5000ms
		option.setScanSpan(5000);
		// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		// 需要位置语义化结果
		option.setIsNeedLocationDescribe(true);
		option.setIgnoreKillProcess(true);
		option.setIsNeedLocationDescribe(true);

		option.setOpenAutoNotifyMode();
		// Options are applied but the client is not started here; StartLocation does that.
		mLocClient.setLocOption(option);

		Log.d("BaiDu", "BaiduSDK初始化完成");
	}

	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * Reports the last stored coordinates together with the address parts. If a put throws, the
	 * error is only printed and Lua is not called.
	 */
	public void onGetReverseGeoCodeResult(String strProvince, String strCity, String strDistrict, String strStreet) {

		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("ok", true);
			resultJson.put("dwLatiude", _dwLatiude);
			resultJson.put("dwLongitude", _dwLongitude);
			resultJson.put("province", strProvince);
			resultJson.put("city", strCity);
			resultJson.put("district", strDistrict);
			resultJson.put("street", strStreet);


			baiduGetLocaltionCallback(resultJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected boolean IsValidLocation(double dwLatitude, double dwLongitude) {
		// Example: (255.0, 116.4) is invalid because the latitude is within 0.0001 of the
		// sentinel. Either coordinate alone matching is enough.
		if (Math.abs(dwLatitude - IVALID_LOCATION) <= 0.0001
				|| Math.abs(dwLongitude - IVALID_LOCATION) <= 0.0001) 
		{
			return false;
		}

		return true;
	}

	//定位监听
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results and the three error types are dropped silently; the client keeps
			// running and Lua is not called.
			if (location == null || BDLocation.TypeServerError == location.getLocType()
					|| BDLocation.TypeNetWorkException == location.getLocType()
					|| BDLocation.TypeCriteriaException == location.getLocType()) {
				return;
			}
			double latitude = location.getLatitude();    //获取纬度信息
			double longitude = location.getLongitude();    //获取经度信息

			Address addr = location.getAddress();		// 地址

			String strProvince = location.getProvince();
			String strCity = location.getCity();

			_dwLatiude = latitude;
			_dwLongitude = longitude;
			// Stops scanning only after a usable fix, so an invalid reading is still reported
			// while scanning continues.
			if (IsValidLocation(_dwLatiude, _dwLongitude))
			{
				mLocClient.stop(); // 关闭定位sdk
			}
			
			onGetReverseGeoCodeResult(strProvince, strCity, addr.district, addr.street);
		}

	}

	// 定位服务未开启或定位权限被拒绝时返回true
	private static boolean checkLocationPermission()
	{
		// true means location cannot be used: either the service is off, or either op check
		// reports MODE_IGNORED.
		boolean bOk = false;

		if (!AppUtils.isLocServiceEnable(appActivityInstance))
		{
			return true;
		}
		
		final String permission1 = AppOpsManager.OPSTR_FINE_LOCATION;
		
		int status1 = AppUtils.checkOp(appActivityInstance, 2, permission1);
		int status2 = AppUtils.checkOp(appActivityInstance, 1, permission1);
		
		if (AppOpsManager.MODE_IGNORED == status1
				|| AppOpsManager.MODE_IGNORED == status2) 
		{
			bOk = true;
		}
		
		return bOk;
	}
	
	public static void StartLocation(final int pLuaHandler) {
		
		// Stored before the permission check. When that check returns true, this handler gets
		// {"ok":false} and is released.
		baiduGetLocationLuaHandler = pLuaHandler;

		AppActivity.currInstance.runOnUiThread(new Runnable() {

			@Override
			public void run() {				
				// Runs on the UI thread; when access is blocked the stored handle gets
				// {"ok":false} and no scan starts.
				if (checkLocationPermission()) 
				{
					baiduGetLocaltionCallback("{\"ok\":false}");
					return;
				}


				// Recreates the client if it is missing and reattaches the existing listener.
				if (baiduSdkInstance.mLocClient == null) {
					baiduSdkInstance.mLocClient = new LocationClient(appActivityInstance); 	            //声明LocationClient类
					baiduSdkInstance.mLocClient.registerLocationListener(baiduSdkInstance.myListener);
				}

				// If the client is already running, its options are left alone and the new handle
				// gets the next listener report.
				if (!baiduSdkInstance.mLocClient.isStarted()) {
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);
					option.setCoorType("bd09ll");
					// These options replace the constructor's: GPS on and a 1000 ms interval
					// instead of 5000.
					option.setScanSpan(1000);
					option.setIsNeedAddress(true);
					baiduSdkInstance.mLocClient.setLocOption(option);

					baiduSdkInstance.mLocClient.requestLocation();
					baiduSdkInstance.mLocClient.start();
				}
				Log.d("BaiDu", "BaiduSDK.StartLocation完成");
			}
		});

	}

	public static int GetDistance(float dwLatitude, float dwLongitude)
	{
		// Stays -1 when either point still holds the 255 sentinel.
		int nDistance = -1;
		
		boolean b1 = baiduSdkInstance.IsValidLocation(baiduSdkInstance._dwLatiude, baiduSdkInstance._dwLongitude);
		boolean b2 = baiduSdkInstance.IsValidLocation(dwLatitude, dwLongitude);
		
		if (b1 && b2)
		{
			LatLng p1 = new LatLng(baiduSdkInstance._dwLatiude, baiduSdkInstance._dwLongitude);
			LatLng p2 = new LatLng(dwLatitude, dwLongitude);
			
			Log.d("BaiDu", "BaiduSDK.GetDistance: " + dwLatitude + ", " + dwLongitude + ", " + baiduSdkInstance._dwLatiude + ", " 
					+ baiduSdkInstance._dwLongitude);
			double dis = DistanceUtil.getDistance(p1, p2);
			
			Log.d("BaiDu", "BaiduSDK.GetDistance: " + dwLatitude + ", " + dwLongitude + ", " + baiduSdkInstance._dwLatiude + ", " 
					+ baiduSdkInstance._dwLongitude + ", " + dis);
			// The distance from DistanceUtil.getDistance is truncated toward zero, e.g. 152.8
			// becomes 152.
			nDistance = (int)dis;
		}
				
		return nDistance;
	}
	
	/**
	 * A single shared handle; each StartLocation overwrites it and each delivery releases it.
	 */
	public static int baiduGetLocationLuaHandler = 0;

	private static void baiduGetLocaltionCallback(final String resultJsonStr) {

		// The handle is called and released on the GL thread, so each stored handle receives one
		// result.
		AppActivity.currInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				Log.d("BaiDu", "baiduGetLocaltionCallback: " + resultJsonStr);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						baiduGetLocationLuaHandler, resultJsonStr);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(baiduGetLocationLuaHandler);
			}
		});
	}
}
