/*
 * Starts a Baidu location client configured for high-accuracy, GPS-assisted fixes with addresses.
 * It forwards each fix to the caller's callback and also passes it to SharePreferUtils.saveLoc.
 */
package cn.dalsaren.driver.android.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位的工具类
 */
public class LocationUtils {
	/**
	 * Only the most recently started client is kept; each start replaces it, so stop always acts
	 * on the last one started.
	 */
	private static LocationClient locClient;
	/**
	 * 是否是第一次上传
	 */
	private static boolean isFirst = true;

	/**
	 * 开始定位方法
	 * 
	 * @param context
	 * @param callback
	 *            定位获取地址回调给上一级
	 * @return 本次开始定位的客户端，用于停止定位
	 */
	public static LocationClient start(final Context context, final LocCallback callback) {

		locClient = new LocationClient(context);
		// 设置定位的相关配置
		LocationClientOption option = new LocationClientOption();
		// bd09ll makes the reported coordinates use Baidu's own latitude/longitude system rather
		// than raw GPS values.
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locClient.setLocOption(option);
		locClient.registerLocationListener(new BDLocationListener() { // 定位位置需要更新时回调
					@Override
					public void onReceiveLocation(BDLocation bdLoc) {
						if (bdLoc != null) {
							double latitude = bdLoc.getLatitude(); // 获取纬度信息
							double longitude = bdLoc.getLongitude(); // 获取经度信息
							String address = bdLoc.getAddrStr();
							String cityCode = bdLoc.getCityCode();
							String city = bdLoc.getCity();
							Log.i("info", "--" + latitude + "," + longitude
									+ "," + address + "cityCode--:" + cityCode+"city___________"+city);
							// Longitude is passed as x and latitude as y, matching how callers
							// read the callback.
							callback.response(longitude, latitude, address,cityCode,city);
							SharePreferUtils.saveLoc(context, longitude, latitude);
						}
					}
				});
		locClient.start();
		return locClient;
	}

	/**
	 * 在执行完定位后，调用stop方法，否则会一直发起定位。
	 */
	public void stop() {
		// Requires start to have run first, since locClient is null until then.
		locClient.stop();
	}

	public interface LocCallback {
		public void response(double x, double y, String address,String cityCode,String cityName);
	}
}
