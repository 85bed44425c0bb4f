package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK listener (location device); see LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
