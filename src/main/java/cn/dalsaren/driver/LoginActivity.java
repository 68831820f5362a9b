/*
 * Runs the driver login screen. If a stored login flag is already true, it goes straight to
 * MainActivity. Otherwise a tap on the login button checks for a network, validates both fields
 * and POSTs them to the login URL. A reply with code 100 stores the city id, driver id and phone
 * in the "dalsaren" preferences, sets the login flag and opens MainActivity. A second clickable
 * area opens QianYueDoc, and private helpers can write UserInfo or InitVo rows into the local
 * "dalsaren.db" database.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.UserInfo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.alibaba.fastjson.JSON;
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

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends Activity{
	@ViewInject(R.id.etUNameId) 
	private EditText etUNameId;
	@ViewInject(R.id.etPswId) 
	private EditText etPswId;
	private Intent intent;
	private boolean loginState;
	private HttpUtils hUtils ;
	private DbUtils dbUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		// The flag is written as true only by a successful login below. finish() only schedules
		// the close, so the injection and setup lines that follow still run.
		loginState = SharePreferUtils.getBooleanSharePref(getApplicationContext(), "dalsaren", "loginState");
		Log.e("info", "loginState-******----》" +  loginState);
		if(loginState){
			intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		
		// Fills the @ViewInject fields and binds the @OnClick handler, so it must run before any
		// click reads etUNameId or etPswId.
		ViewUtils.inject(this);
		dbUtils = DbUtils.create(getApplicationContext(), "dalsaren.db");
		hUtils = new HttpUtils();
		
	}
	
	@OnClick({R.id.btnLoginId,R.id.rel_login_show_qyStepId})
	public void onClick(View view){
		switch (view.getId()) {
		
		case R.id.btnLoginId:
			// Without an available network, no request is made and only the failure toast appears.
			if(isNetworkConnected()){
				commitLoginInfo();
			}else{
				Toast.makeText(getApplicationContext(), "登录失败！请检查您的网络。。。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rel_login_show_qyStepId:
			startActivity(new Intent(LoginActivity.this, QianYueDoc.class));
			break;
		default:
			break;
		}
	}
	
	private void commitLoginInfo(){
		String username = etUNameId.getText().toString();
		String password = etPswId.getText().toString();
		// An empty username is checked first, so when both fields are empty only the username
		// field gets the error and focus. The password error shows only when the username is
		// filled.
		if(!username.isEmpty()&& !password.isEmpty()){
			RequestParams params = new RequestParams();
			// The username travels in the query string and the password in the form body of the
			// same POST.
			params.addQueryStringParameter("username", username);
			params.addBodyParameter("password", password);
			login(params);
		}else if(username.isEmpty()){
			
				Toast.makeText(LoginActivity.this, "用户名和密码不能为空，请重新输入！", Toast.LENGTH_SHORT).show();
				etUNameId.setError(Html.fromHtml("<font color=#FF0000>用户名不能为空！</font>"));
				etUNameId.requestFocus();
				etUNameId.setText("");
		}else if(password.isEmpty()){
				etPswId.setError(Html.fromHtml("<font color=#FF0000>密码不能为空！</font>"));
				etPswId.requestFocus();
				etPswId.setText("");
		}
		
	}
	
	
	
	private void login(RequestParams params){
		hUtils.send(HttpRequest.HttpMethod.POST, Contact.LOGIN_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// An HTTP failure is only logged, so the user sees no message.
				Log.e("info", "登录信息获取失败！-->"+error.getMessage());
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Only code 100 counts as success. Any other code shows the wrong-credentials
				// toast, and a null body shows the generic failure toast.
				if(response.result != null){
					try {
						JSONObject jo = new JSONObject(response.result);
						int code = jo.getInt("code");
						if(code == 100){
							
							JSONObject json = jo.getJSONObject("value");
							final UserInfo uInfo = JSON.parseObject(json.toString(), UserInfo.class);
							if(uInfo != null){
								// MainActivity.onCreate reads these three keys back as int, long
								// and string respectively.
								SharePreferUtils.setSharePref(getApplicationContext(), "dalsaren", "cityid", uInfo.getCityid());
								SharePreferUtils.setSharePref(getApplicationContext(), "dalsaren", "driverid", uInfo.getDriverid());
								SharePreferUtils.setSharePref(getApplicationContext(), "dalsaren", "phone", uInfo.getPhone());
							}
														
							// The flag is set even when uInfo parsed to null, so the next launch
							// skips this screen either way.
							SharePreferUtils.setSharePref(getApplicationContext(), "dalsaren", "loginState", true);
							intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}else{
							 Toast.makeText(getApplicationContext(), "用户名或密码错误，请重新输入！", Toast.LENGTH_LONG).show(); 
						}
					} catch (Exception e) {
						// A malformed body or a missing field prints the trace and shows the failure
						// toast.
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "登录失败！", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "登录失败！", Toast.LENGTH_LONG).show();
				}
								
			}
		});
		
	}
	
	/**
	 * Removes every InitVo row, then reads the table back. It logs success only when findAll
	 * returns null.
	 */
	private void cleanDBData(){
		try {
			dbUtils.deleteAll(InitVo.class);
			List<InitVo> initVos = dbUtils.findAll(InitVo.class);
			if(initVos == null){
				
				Log.e("info", "初始化数据删除成功！");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户登录信息存储
	 * @param userInfo
	 */
	private void saveUserLoginInfo(UserInfo userInfo ){
		try {
			dbUtils.save(userInfo);
			// Shows the toast when the table holds any row after the save, so rows stored earlier
			// also trigger it.
			if(dbUtils.findAll(UserInfo.class).size() != 0){
				Toast.makeText(LoginActivity.this, "数据存储成功！", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as saveUserLoginInfo, applied to the InitVo table.
	 */
	private void saveInitInfo(InitVo initvo){
		try {
			dbUtils.save(initvo);
			if(dbUtils.findAll(InitVo.class).size() != 0){
				Toast.makeText(LoginActivity.this, "初始化数据存储成功！", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//判断网络连接是否存在
		public boolean isNetworkConnected() {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which yields false.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
			return false;
		}
	
	
	
}
