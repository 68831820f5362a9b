// Stand-in for the Baidu location SDK: the options LocationClient is given.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	String coorType;
	boolean openGps;
	boolean isNeedAddress;
	LocationMode locationMode;

	/** Kept only: the fix is given in Android's coordinates, nothing is converted. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** When false, the GPS provider is not asked. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** When true, LocationClient asks the Geocoder for the fix's address. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** Kept only: every provider is asked anyway. */
	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
