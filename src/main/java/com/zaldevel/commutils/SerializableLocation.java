/*
 * Carries a position, city names, a city number and an update time as one Serializable object,
 * filled through setters. The fixed serialVersionUID keeps serialized forms readable after
 * compatible class changes. Every field type, Date included, is itself serializable.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.Date;

/**
 * 可序列化的当前位置信息
 */
public class SerializableLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	private double latitude;        //纬度
	private double longitude;       //经度
	private String longName;        //城市全称
	private String address;         //地址（区县）
	private String cityNo;          //城市编号
	private String shortName;       //城市简称
	private Date lastupdatetime;    //最后更新时间

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setLastupdatetime(Date lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}
}
