/*
 * Wraps the Baidu LocationClient for a single location lookup. initlocacal creates the client,
 * registers this object as its listener, applies the options and starts it. The first result that
 * is neither null nor a server error stops the client. That result is copied into a LocationModel,
 * stored in WorkApp.localtionModel and passed to the BackLocation callback. closeBaiduLocation
 * stops the client and drops it.
 */
package com.cm.photocomb.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.LocationModel;

public class BaiduLocation implements BDLocationListener {

	private Context context;
	private LocationClient mLocClient;
	private BackLocation onBackLocation;

	public BackLocation getOnBackLocation() {
		return onBackLocation;
	}

	public void setOnBackLocation(BackLocation onBackLocation) {
		this.onBackLocation = onBackLocation;
	}

	public BaiduLocation(Context c) {
		this.context = c;
	}

	/**
	 * Must run before any location can arrive. Set the BackLocation callback beforehand too,
	 * because the first accepted result stops the client and is delivered only once.
	 */
	public void initlocacal() {
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(this); // 注册监听函数
		setLocationOption();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setOpenGps(true); //打开GPS
		option.setCoorType("bd09ll"); //设置坐标类型
		// Requests a fix every 1000 ms until the client is stopped, which gives a retry after each
		// ignored result.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null or server-error result returns without stopping the client, so the next periodic
		// scan tries again.
		if (location != null) {
			if (location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
		} else {
			return;
		}

		// Stopping on the first accepted result makes this a one-shot lookup; call initlocacal
		// again for a fresh one.
		if (mLocClient != null)
			mLocClient.stop(); // 停止定位服务

		if (location == null) {
			// 定位失败
			if (onBackLocation != null)
				onBackLocation.returnLcoation(null);
			return;
		}
		// 获取经纬度相关（常用）的都在这里，这里只给了一部分信息，如果需要更多请参照api
		LocationModel locationModel = new LocationModel();
		locationModel.setLatitude(location.getLatitude());
		locationModel.setLongitude(location.getLongitude());
		locationModel.setAddress(location.getAddrStr());
		 locationModel.setCityName(location.getCity());
		TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		locationModel.setDeviceId(MethodUtils.getUniqueIdForMessageService(context));
		// Also published app-wide, so other code can read the last fix without registering a
		// callback.
		WorkApp.localtionModel = locationModel;
		if (onBackLocation != null)
			onBackLocation.returnLcoation(locationModel);
	}

	
	/**
	 * Callback that receives the filled LocationModel once per accepted result.
	 */
	public interface BackLocation {
		void returnLcoation(LocationModel lct);
	}

	/** 关闭定位 */
	public void closeBaiduLocation(){
		// The null check makes repeated calls, or a call before initlocacal, do nothing.
		if(mLocClient!=null){
			mLocClient.stop();
			mLocClient=null;
		}
		
	}
	
}
