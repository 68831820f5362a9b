/*
 * Starts the Baidu map SDK once per process when the app starts, and holds a login flag that is
 * kept only in memory.
 */
package cn.dalsaren.driver;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application{

	/**
	 * Starts false and changes only through setLoginState.
	 */
	boolean loginState;
	
	@Override
	public void onCreate() {
			
		super.onCreate();
		
		/*
		 * 百度地图所有功能使用前，务必调用初始化方法进行各功能组件的初始化。
		 * 必须在主进程中初始化，否则在后台service后台进程等子进程中使用百度地图相关的服务会导致地图异常。
		 */
		SDKInitializer.initialize(this);
	}
	
	/**
	 * 返回登录状态
	 */
	public boolean isLoginState() {
		return loginState;
	}
	
	/**
	 * 设置登录状态
	 */
	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}
}
