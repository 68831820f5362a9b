/*
 * Hosts the driver's main screen, which swaps four tab fragments into one frame. On creation it
 * registers a connectivity receiver, starts the push service and polls for its client id, and
 * reads the city, driver and phone values stored at login. It also gathers device details and,
 * when online, posts all of these to the init URL. A code-100 reply replaces the stored InitVo
 * rows. Only after both the delete and the save succeed is the first tab shown and an app-version
 * check started, which may hand the result to UpdateManager. Leaving the screen with the back key
 * takes two presses within two seconds.
 */
package cn.dalsaren.driver;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.UserInfo;
import cn.dalsaren.driver.android.bean.VersionInfo;
import cn.dalsaren.driver.android.fragment.DdglFragment;
import cn.dalsaren.driver.android.fragment.GgFragment;
import cn.dalsaren.driver.android.fragment.QdFragment;
import cn.dalsaren.driver.android.fragment.WdFragment;
import cn.dalsaren.driver.android.receiver.NetConnectReceiver;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.utils.UpdateManager;
import cn.dalsaren.driver.android.view.MyDialogMain;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	@ViewInject(R.id.btnQdId) 
	private Button btnQdId;
	@ViewInject(R.id.btnDdManageId) 
	private Button btnDdManageId;
	@ViewInject(R.id.btnGgId) 
	private Button btnGgId;
	@ViewInject(R.id.btnWdId) 
	private Button btnWdId;
	@ViewInject(R.id.frame_fragmentId)
	private FrameLayout frame_fragmentId;
	private UpdateManager vUtils ;
	private String version;
	/**
	 * Points at the most recently created MainActivity, so it can be reached statically.
	 */
	public static MainActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		
		 // Registered here and unregistered in onDestroy. The two calls must stay paired, because
		 // unregistering a receiver that was never registered throws IllegalArgumentException.
		 netConnectReceiver = new NetConnectReceiver();
	     IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	     registerReceiver(netConnectReceiver,filter);
		//注册服务
		initPush();
		ViewUtils.inject(this);
		dbUtils = DbUtils.create(getApplicationContext(), "dalsaren.db");
		// These keys are written by LoginActivity after a successful login.
		cityid = SharePreferUtils.getIntSharePref(this, "dalsaren", "cityid");
		driverid = SharePreferUtils.getLongSharePref(this, "dalsaren", "driverid");
		phone = SharePreferUtils.getStringSharePref(this, "dalsaren", "phone");
		// Fills imei, version, sysversion and ua, which commitInitInfo sends, so it has to come
		// first.
		getPhoneInfo();
		// When online, the first tab appears once the init answer is saved or unreadable. When offline,
		// it is shown at once.
		if(isNetworkConnected()){
			commitInitInfo();
		}else{
			// A duration of 0 equals Toast.LENGTH_SHORT. Offline, the first tab is shown at once
			// and no init request or version check happens.
			Toast.makeText(this, "网络好像不给力哦,请检查您的网络", 0).show();
			btnQdId.setSelected(true);
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentId, new QdFragment()).commit();
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销通知
		unregisterReceiver(netConnectReceiver);
	}
	private NetConnectReceiver netConnectReceiver ;
	private DbUtils dbUtils;
	private long driverid;
	private int cityid;
	private String phone;
	private String clientid;
	private String imei;
	private String sysversion;
	private String phoneVersion;
	private MyDialogMain dialog;
	private String versions;
	private String ua;
	/**
	 * Reads this app's versionName into versions and only then runs checkUpdateVersion. If the
	 * package lookup fails, no update check is made.
	 */
	private void getCurrentAppVersionCode() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Log.i("info", "\tpInfo.versionCode:--" + pInfo.versionCode
					+ "pInfo.versionName" + pInfo.versionName);
			versions = pInfo.versionName;
			checkUpdateVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	private void checkUpdateVersion(){
		HttpUtils checkUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// versions holds the app's versionName, unlike version, which holds the Android OS release
		// string.
		params.addQueryStringParameter("version",versions+"");
		checkUtils.send(HttpRequest.HttpMethod.POST, Contact.BBSJ_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("info", "下载失败！"+error.getMessage());
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if(response.result != null){
					Log.e("info", new StringBuilder("response.result").append(response.result).toString());
						try {
							JSONObject jo = new JSONObject(response.result);
							int code = jo.getInt("code");
							// Only code 100 continues. The VersionInfo is saved to the database
							// before UpdateManager is built, and a failed save is only logged, so
							// the update flow still proceeds.
							if(code == 100){
								JSONObject json = jo.getJSONObject("value");
								VersionInfo vInfo = JSON.parseObject(json.toString(), VersionInfo.class);
								if(vInfo != null){
									try {
										dbUtils.save(vInfo);
										if(dbUtils.findAll(VersionInfo.class) != null 
												&& dbUtils.findAll(VersionInfo.class).size() != 0){
											Log.e("info", "版本信息保存成功！");
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									String apkUrl= vInfo.getDownloadurl();
									String content = vInfo.getContent();
									String name = vInfo.getName();
									int mainversion = vInfo.getMainversion();
									int subversion = vInfo.getSubversion();
									String channel  = vInfo.getChannel();
									String appSize = vInfo.getAppsize();
									String appVersion = vInfo.getAppversion();
									int ifforce = vInfo.getIfforce();
									vUtils = new UpdateManager(MainActivity.this,content,apkUrl,name,
											mainversion,subversion,channel,appSize,appVersion,ifforce);
									
									// An update is offered only when a download URL is present.
									// ifforce 0 calls checkUpdateInfoManual and 1 calls
									// checkUpdateInfo. Any other value, for example 2, builds the
									// UpdateManager but starts no check.
									if(apkUrl!=null) {
										Log.e("info", " 版本更新ifforce--->"+ ifforce);
										if(ifforce == 0){
											vUtils.checkUpdateInfoManual();
										}else if(ifforce == 1){
											vUtils.checkUpdateInfo();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
				}
			}
		});
	}
	@OnClick({R.id.btnQdId,R.id.btnDdManageId,R.id.btnGgId,R.id.btnWdId})
	public void onClick(View view){
		Bundle bundle = new Bundle();
		bundle.putSerializable("uInfo", uInfo);
		// Each case puts a new fragment instance into the frame and marks exactly one of the four
		// buttons as selected.
		switch (view.getId()) {
		case R.id.btnQdId:
			QdFragment qdFragment = new QdFragment();
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.frame_fragmentId, qdFragment).commit();
			btnQdId.setSelected(true);
			btnDdManageId.setSelected(false);
			btnGgId.setSelected(false);
			btnWdId.setSelected(false);
			break;
		case R.id.btnDdManageId:
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentId, new DdglFragment()).commit();
			btnQdId.setSelected(false);
			btnDdManageId.setSelected(true);
			btnGgId.setSelected(false);
			btnWdId.setSelected(false);
			break;
		case R.id.btnGgId:
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentId, new GgFragment()).commit();
			btnQdId.setSelected(false);
			btnDdManageId.setSelected(false);
			btnGgId.setSelected(true);
			btnWdId.setSelected(false);
			break;
		case R.id.btnWdId:
			WdFragment wdFragment = new WdFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentId, wdFragment).commit();
			btnQdId.setSelected(false);
			btnDdManageId.setSelected(false);
			btnGgId.setSelected(false);
			btnWdId.setSelected(true);
			break;
		default:
			break;
		}
	}
	/**
	 * Holds the time of the last back press that showed the exit toast. Starting at 0 makes the
	 * first press always show the toast.
	 */
	private long time = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean code;
        if(keyCode==KeyEvent.KEYCODE_BACK){
	         // 判断等待时间是2000毫秒
	         if(System.currentTimeMillis()-time>2000){
	        	 Toast.makeText(getApplicationContext(), "再按一次退出e速运", Toast.LENGTH_SHORT).show();
	             time = System.currentTimeMillis();
	         }else{
	             finish();
	         }
	         // Returning true consumes the back key, so the default handling never closes the
	         // activity. Every other key goes to the superclass.
	         code= true;
        }else{
        	code = super.onKeyDown(keyCode, event); 
        }
        return code;
   }
	
	private  boolean saveOk ;
	private  boolean deleteOk ;
	private  boolean isAllOk ;
	private UserInfo uInfo;
	/**
	 * Sends the collected device and login values, with platform fixed at "7", as query parameters
	 * of a POST. The reply is handled later in the callback.
	 */
	private boolean commitInitInfo(){
		HttpUtils hUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityid", cityid+"");
		params.addQueryStringParameter("platform", "7");
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("driverid",driverid+"");
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("clientid", clientid);
		params.addQueryStringParameter("version", version);
		params.addQueryStringParameter("ua", ua);
		params.addQueryStringParameter("sysversion",sysversion);
		hUtils.send(HttpRequest.HttpMethod.POST, Contact.INIT_URL, params,  new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("info", "提交初始化信息&&&&&&*********！"+response.result);
				if(response.result != null){
					
					try {
						JSONObject jo = new JSONObject(response.result);
						int code = jo.getInt("code");
						// On code 100 the old InitVo rows are deleted and the new one is saved.
						// When either step reports false, or the code is anything else, no
						// fragment is shown and no version check runs.
						if(code == 100){
							JSONObject json = jo.getJSONObject("value");
							final InitVo initvo = JSON.parseObject(json.toString(), InitVo.class);
							
							if(cleanDBData(initvo)){
								if(saveInitInfo(initvo)){
								
									Log.e("info", "--isAllOk--" + isAllOk);
									btnQdId.setSelected(true);
									getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentId, new QdFragment()).commit();
									getCurrentAppVersionCode();
									}
								}
						
						}
					} catch (JSONException e) {
						// An unreadable body, or a missing "code" or "value", still shows the
						// first tab but skips the version check.
						e.printStackTrace();
						btnQdId.setSelected(true);
						getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentId, new QdFragment()).commit();
					}
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("info", "失败！");
			}
		});
		return isAllOk;
	}
	
	
	
	/**
	 * The initvo argument is not read, and every InitVo row is removed. deleteOk is a field that
	 * is only ever set to true, so once any delete has succeeded in this activity, later calls
	 * also return true.
	 */
	private boolean cleanDBData( InitVo initvo){
		
			try {
				dbUtils.deleteAll(InitVo.class);
				deleteOk = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
			return deleteOk;
	}
	
	
	/**
	 * 初始化数据存储
	 * @param initvo 初始化数据
	 * @return 是否保存成功
	 */
	private  boolean saveInitInfo(InitVo initvo) {
		try {
			// Opens its own DbUtils on the same dalsaren.db file instead of using dbUtils.
			DbUtils saveDbUtils = DbUtils.create(getApplicationContext(), "dalsaren.db");
			saveDbUtils.save(initvo);
			// saveOk, like deleteOk, is only ever set to true, so the method returns true once any
			// save in this activity has succeeded.
			saveOk = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return saveOk;
	}
	
	//注册推送服务
	private void initPush(){
		PushManager pushManager = PushManager.getInstance();
		Context applicationContext = getApplicationContext();
		pushManager.initialize(applicationContext);
		// Tries up to 10 times and sleeps 200 ms after each blank result on the calling thread. If
		// no id ever appears, onCreate waits about 2000 ms in total. A non-blank id is stored
		// under "clientid"; otherwise clientid keeps the last value returned and is sent
		// unchanged.
		for (int i = 0; i < 10; i++) {
			clientid = pushManager.getClientid(applicationContext);
			if(clientid != null && !"".equals(clientid.trim())){
				SharePreferUtils.setSharePref(getApplicationContext(), "dalsaren", "clientid", clientid);
				break;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	// 获取手机相关信息
	private void getPhoneInfo(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// imei and sysversion come from TelephonyManager, and ua comes from Build.MODEL. All three
		// are sent in the init request.
		imei = tm.getDeviceId();//获取智能设备唯一编号
		Log.e("info", "\tIMEI--->" + imei);
		//ANDROID版本的  2.2 3.1  
		version = Build.VERSION.RELEASE;
		//设备软件版本
		sysversion = tm.getDeviceSoftwareVersion();
		
		//手机型号
		ua=Build.MODEL;
	}
	
	 //判断网络连接是否存在
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null result from getActiveNetworkInfo means no active network, so the method returns
		// false.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	
}
