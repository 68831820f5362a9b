// Stand-in for the Baidu location SDK: one fix, made by LocationClient from an android.location
// fix and, when found, its Geocoder address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;
	private final String cityCode;

	BDLocation(double latitude, double longitude, String addrStr, String city, String cityCode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.cityCode = cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address lines, or null when no address was found. */
	public String getAddrStr() {
		return addrStr;
	}

	/** The locality, or null when no address was found. */
	public String getCity() {
		return city;
	}

	/** The address's postal code, or null. */
	public String getCityCode() {
		// Here the Geocoder postal code; the Baidu SDK's getCityCode gives Baidu's own city code
		// instead.
		return cityCode;
	}
}
