package com.zaldevel.baseclass;

/**
 * Callback receiving a latitude, longitude, address, city and region.
 */
public interface GetLocationInterface {
	public abstract void onGetBaiduLoc(double latitude,double longitude,String address, String city, String region);
}
