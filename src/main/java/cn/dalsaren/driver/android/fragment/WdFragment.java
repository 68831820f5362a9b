/*
 * Shows the driver's own profile page and its menu actions. After the view is inflated and bound,
 * onActivityCreated opens the local database and fills the screen from the first cached InitVo
 * record. It then reads the driver id and phone from shared preferences, starts location updates
 * that keep overwriting lng/lat, and builds paramsWorkStatus. Menu clicks open other activities,
 * show a call dialog, run a version check (network test, read versionName, POST, parse, save,
 * UpdateManager) or log out. commitWorkStatus relies on paramsWorkStatus, so onActivityCreated
 * must have run first.
 */
package cn.dalsaren.driver.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.CaoZuoShouCeActivity;
import cn.dalsaren.driver.GywmActivity;
import cn.dalsaren.driver.LoginActivity;
import cn.dalsaren.driver.R;
import cn.dalsaren.driver.SYXYActivity;
import cn.dalsaren.driver.ShouFeiBiaoZhunActivity;
import cn.dalsaren.driver.WoDeEBActivity;
import cn.dalsaren.driver.WoDeQBActivity;
import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.VersionInfo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.LocationUtils;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.utils.UpdateManager;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: WdFragment 
* @Description: 我的页面
 */
public class WdFragment extends Fragment{
	
	@ViewInject(R.id.img_wd_uPicId)
	private ImageView img_wd_uPicId;
	
	@ViewInject(R.id.tv_mine_UserNameId)
	private TextView tv_mine_UserNameId;
	
	@ViewInject(R.id.tv_wd_EvaluateId)
	private TextView tv_mine_EvaluateId;
	
	@ViewInject(R.id.tv_mine_CarNumId)
	private TextView tv_mine_CarNumId;
	
	@ViewInject(R.id.imv_wd_EvaluateImgId)
	private ImageView imv_mine_EvaluateImgId;
	
	@ViewInject(R.id.tv_wd_fragment_fwcsId)
	private TextView tv_wd_fragment_fwcsId;

	@ViewInject(R.id.grzx_phId)
	private TextView grzx_phId;
	
	@ViewInject(R.id.grzx_wclId)
	private TextView grzx_wclId;
	
	@ViewInject(R.id.tv_mine_moneyId)
	private TextView tv_mine_moneyId;
	
	@ViewInject(R.id.tv_mine_ebNumId)
	private TextView tv_mine_ebNumId;
	
	@ViewInject(R.id.call_phoneNumId)
	private TextView call_phoneNumId;
	
	/**
	 * Opened in onActivityCreated and shared by initInfo and the version-check callback, which
	 * saves VersionInfo into it.
	 */
	private DbUtils dbUtils;
	
	private BitmapUtils bUtils;
	
	/**
	 * Kept in fields so the anonymous button listeners can dismiss them; a new dialog replaces the
	 * old one on every click.
	 */
	private AlertDialog dialog;
	private AlertDialog dialogCancle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Captured once so commitWorkStatus's asynchronous callback has a Context for its toast
		// and asset loading.
		context = getActivity();
	}
	
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_mine, container,false);
		// Binds the @ViewInject fields and the @OnClick method to this view; initInfo writes to
		// those fields, so this must come first.
		ViewUtils.inject(this,view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be created before initInfo, which queries it straight away.
		dbUtils = DbUtils.create(getActivity().getApplicationContext(),"dalsaren.db");	
		initInfo();
		// Runs after initInfo, so the phone from preferences overwrites the phone initInfo took
		// from the database record.
		driverid = SharePreferUtils.getLongSharePref(getActivity(), "dalsaren","driverid");
		phone = SharePreferUtils.getStringSharePref(getActivity(), "dalsaren","phone");
		// Each fix overwrites lng/lat; until the first callback arrives both stay at 0.0.
		LocationUtils.start(context.getApplicationContext(), new LocationUtils.LocCallback() {
			@Override
			public void response(double x, double y, String address,String cityCode, String city) {
				Log.e("info", "x--->"+x+"y--->"+y);
				lng = x;
				lat = y;
			}
		});
		// The coordinates are not copied here: commitWorkStatus adds them when it sends, so the
		// fix that the latest location callback stored goes with
		// this request.
		paramsWorkStatus = new RequestParams();
		// The driver id is sent as text, so a stored value of 42 goes out as "42".
		paramsWorkStatus.addQueryStringParameter("driverid", ""+driverid+"");
		paramsWorkStatus.addQueryStringParameter("phone", phone);
	}
	          
	/**
	 * 初始化数据
	 */
	private void initInfo() {
		// Created on each call and used to load the profile photo into img_wd_uPicId.
		bUtils = new BitmapUtils(getActivity());
		List<InitVo> uInfo;
		try {
			// Only the first stored record is used; a null or empty result leaves every view as
			// the layout defines it.
			uInfo = dbUtils.findAll(InitVo.class);
			if(uInfo!=null&&uInfo.size()>0){
				InitVo userInfo = uInfo.get(0);
				if(userInfo!=null){
					tv_mine_UserNameId.setText(userInfo.getName());//司机名称
					bUtils.display(img_wd_uPicId,userInfo.getPhoto());//设置用户上传头像
					phone = userInfo.getPhone();//手机号码
					tv_mine_EvaluateId.setText(phone);
					// A score of 1 to 5 picks the matching star image and 0 hides the image; any
					// other value leaves the layout's image unchanged.
					int pf = userInfo.getOrderscore();//评分
					if((pf+"")!=null){
						if(pf==1){
							imv_mine_EvaluateImgId.setImageResource(R.drawable.x1);
						}else if(pf==2){
							imv_mine_EvaluateImgId.setImageResource(R.drawable.x2);
						}else if(pf==3){
							imv_mine_EvaluateImgId.setImageResource(R.drawable.x3);
						}else if(pf==4){
							imv_mine_EvaluateImgId.setImageResource(R.drawable.x4);
						}else if(pf==5){
							imv_mine_EvaluateImgId.setImageResource(R.drawable.x5);
						}else if(pf==0){
							imv_mine_EvaluateImgId.setVisibility(View.GONE);
						}
					}
					//车型车号
					String carName = userInfo.getCartype();
					String cph = userInfo.getPlatenum();
					// The car line is set only when both type and plate exist, joined by five
					// spaces.
					if(carName!=null&&cph!=null){
						tv_mine_CarNumId.setText(carName+"     "+cph);
					}
					//本月服务次数
					int fwCount = userInfo.getMonthordercou();
					if((fwCount+"")!=null){
						tv_wd_fragment_fwcsId.setText(fwCount+"次");
					}
					int ranking = userInfo.getMonthranking();
					if((ranking+"")!=null){
						// A ranking of 3 shows as "第3名", and a ratio of 95 later shows as "95%".
						grzx_phId.setText("第"+ranking+"名");
					}
					int successratio = userInfo.getMonthsuccessratio();
					if((successratio+"")!=null){
						grzx_wclId.setText(successratio+"%");
					}
					int balance = userInfo.getBalance();
					if((balance+"")!=null){
						tv_mine_moneyId.setText(balance+"元");
					}
					int integral = userInfo.getIntegral();
					if((integral+"")!=null){
						tv_mine_ebNumId.setText(integral+"");
					}
					
				}
			}
		} catch (DbException e) {
			// Database errors are only logged, and views not yet set keep their layout values.
			e.printStackTrace();
		}
	}


	
	private UpdateManager vUtils;
	private String version;
	private long driverid;
	private double lng;
	private double lat;
	private String phone;
	private RequestParams paramsWorkStatus;
	/**
	 * Binds these view ids to this method; any id without a matching case ends in default and does
	 * nothing.
	 */
	@OnClick({R.id.rltv_wdqbId,R.id.rltv_wdebId,R.id.rltv_czscId,R.id.rltv_sfbzId,R.id.rltv_syxyId,R.id.rltv_lxkfId,R.id.rltv_gywmId,R.id.rltv_bbsjId,R.id.btn_wd_tcdlId})
	public void onClick(View v){
		switch (v.getId()) {
			// 我的钱包
			case R.id.rltv_wdqbId: 
				Log.e("info","点击我的钱包");
				startActivity(new Intent(getActivity(),WoDeQBActivity.class));
				break;
			// 我的e币
			case R.id.rltv_wdebId: 
				Log.e("info","点击我的e币");
				startActivity(new Intent(getActivity(),WoDeEBActivity.class));
				break;
			// 操作手册
			case R.id.rltv_czscId: 
				Log.e("info","点击操作手册");
				startActivity(new Intent(getActivity(),CaoZuoShouCeActivity.class));
				break;
			// 收费标准
			case R.id.rltv_sfbzId: 
				Log.e("info","点击收费标准");
				startActivity(new Intent(getActivity(),ShouFeiBiaoZhunActivity.class));
				break;
			// 使用协议
			case R.id.rltv_syxyId: 
				startActivity(new Intent(getActivity(),SYXYActivity.class));
				break;
			// 联系客服
			case R.id.rltv_lxkfId: 
				LayoutInflater lf = LayoutInflater.from(getActivity());
				// Inflated with a null parent because the dialog provides its own window; a fresh
				// view and dialog are built on every click.
				View dialogView = lf.inflate(R.layout.dialog_view_call_phone_list, null);
				Button btn_lxkf_positiveId = (Button) dialogView.findViewById(R.id.btn_lxkf_positiveId);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialogTheme);
				dialog = builder.setView(dialogView).create();
				btn_lxkf_positiveId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which needs the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "4000-000-000"));
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			// 关于我们
			case R.id.rltv_gywmId: 
				startActivity(new Intent(getActivity(),GywmActivity.class));
				break;
			
			// 版本升级
			case R.id.rltv_bbsjId: 
				// Checked first so that no package lookup or request starts while offline; the
				// user gets a toast instead.
				if(isNetworkConnected()){
					getCurrentAppVersionCode();
				}else{
					Toast.makeText(getActivity(), "网络好像不给力哦，请检查您的网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
				
			// 退出登录
			case R.id.btn_wd_tcdlId: 
				LayoutInflater lfs = LayoutInflater.from(getActivity());
				View cancleView = lfs.inflate(R.layout.dialog_view_cancle, null);
				Button btn_wd_positiveId = (Button) cancleView.findViewById(R.id.btn_wd_positiveId);
				Button btn_wo_nagtiveId = (Button) cancleView.findViewById(R.id.btn_wo_nagtiveId);
				AlertDialog.Builder builders = new AlertDialog.Builder(getActivity(), R.style.myDialogTheme);
				dialogCancle = builders.setView(cancleView).create();
				btn_wd_positiveId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout resets the preferences: driver id to 0, phone to the text "null"
						// and loginState to false.
						SharePreferUtils.setSharePref(getActivity(), "dalsaren","driverid", 0L);
						SharePreferUtils.setSharePref(getActivity(), "dalsaren","phone", "null");
						SharePreferUtils.setSharePref(getActivity(), "dalsaren","loginState", false);
						// paramsWorkStatus was built in onActivityCreated, so this request still
						// carries the old driver id and phone; it runs asynchronously while the
						// activity finishes.
						commitWorkStatus(0);
						dialogCancle.dismiss();
						// The login screen is started before the host activity finishes, so Back
						// does not return to this page.
						startActivity(new Intent(getActivity(),LoginActivity.class));
						getActivity().finish();
					}
				});
				btn_wo_nagtiveId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCancle.dismiss();
					}
				});
				dialogCancle.show();
				break;
			default:
				break;
		}
		
	}
	
	
	
	/**
	 * 获取当前app的版本号
	 */
	private void getCurrentAppVersionCode() {
		try {
			// Flags 0 ask for no extra package data; only versionName is sent to the server, not
			// versionCode.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			Log.i("info", "\tpInfo.versionCode:--" + pInfo.versionCode
					+ "pInfo.versionName" + pInfo.versionName);
			version = pInfo.versionName;
			// Runs only if the package lookup succeeds; a NameNotFoundException is logged and no
			// request is sent.
			checkUpdateVersion();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	
	/**
	 * 提交当前版本号并检查是否有更新
	 * 
	 */
	private void checkUpdateVersion() {
		HttpUtils checkUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sent as a query parameter even though the method is POST.
		params.addQueryStringParameter("version", version);
		checkUtils.send(HttpRequest.HttpMethod.POST, Contact.BBSJ_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.e("info", "下载失败！" + exception.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// A null body is ignored, with no toast shown.
						if (response.result != null) {
							Log.e("info", "response.result" + response.result);
							try {
								JSONObject obj = new JSONObject(response.result);
								int code = obj.getInt("code");
								// Code 100 carries update details under "value" and code 110 means
								// the app is current; any other code, or missing keys causing a
								// JSONException, ends without user feedback.
								if (code == 100) {
									VersionInfo vInfo = JSON.parseObject(obj
											.getJSONObject("value").toString(),VersionInfo.class);
									if (vInfo != null) {
										try {
											// The record is stored locally; the findAll check
											// afterwards only decides whether to log.
											dbUtils.save(vInfo);
											if (dbUtils.findAll(
													VersionInfo.class).size() != 0) {
												Log.e("info", "版本信息保存成功！");
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									String apkUrl = vInfo.getDownloadurl();
									String content = vInfo.getContent();
									String name = vInfo.getName();
									int mainversion = vInfo.getMainversion();
									int subversion = vInfo.getSubversion();
									String channel = vInfo.getChannel();
									String appSize = vInfo.getAppsize();
									String appVersion = vInfo.getAppversion();
									int ifforce = vInfo.getIfforce();//0:表示可选下载;1:必须下载
									// A new UpdateManager replaces any earlier one on each
									// successful check.
									vUtils = new UpdateManager(
											getActivity(), content, apkUrl,
												name, mainversion, subversion,
												channel, appSize, appVersion,
												ifforce);
										// Without a download URL no update dialog appears. ifforce
										// 0 calls checkUpdateInfoManual and 1 calls
										// checkUpdateInfo; other values do nothing.
										if (apkUrl != null) {
											Log.e("info", " 版本更新ifforce--->" + ifforce);
											if (ifforce == 0) {
												vUtils.checkUpdateInfoManual();
											} else if (ifforce == 1) {
												vUtils.checkUpdateInfo();
											}
										}

									}
								} else if (code == 110) {
									Toast.makeText(getActivity(),
											"当前已是最新版本了哦...", Toast.LENGTH_SHORT)
											.show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

	}
	
	/**
	 * 上报司机位置及工作状态 
	 */
	private void commitWorkStatus(final int state) {
		// A new HttpUtils per report; the shared paramsWorkStatus supplies driver id and phone.
		HttpUtils informUtils = new HttpUtils();
		paramsWorkStatus.addQueryStringParameter("lng", ""+lng+"");
		paramsWorkStatus.addQueryStringParameter("lat", ""+lat+"");
		informUtils.send(HttpRequest.HttpMethod.POST, Contact.COMMIT_DRIVER_LOCATION_URL, paramsWorkStatus,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.e("info", "上报司机位置及工作状态信息 ---提交失败！"+ exception.getMessage());
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) 
			{
				final String json = response.result;
				try 
				{
					if (json != null) 
					{
						JSONObject obj = new JSONObject(response.result);
						int code = obj.getInt("code");
						// Both conditions must hold: code 100 and a "value" string exactly equal
						// to "上报成功"; otherwise there is no toast or sound.
						if (code == 100 && obj.getString("value").equals("上报成功")) 
						{
							Toast.makeText(context,"工作状态提交成功",Toast.LENGTH_SHORT).show();
							// A new player is created for each successful report and is not kept
							// in any field.
							MediaPlayer mp = new MediaPlayer(); 
							try {
							// 0 为下班提示音，其余为上班提示音
							if(state==0){
								AssetFileDescriptor fileDescriptor = context.getAssets().openFd("xiaban.mp3");
								// An asset inside the APK is read by file descriptor plus start
								// offset and length; the descriptor can be closed once
								// setDataSource has taken it, before prepare.
								mp.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(), fileDescriptor.getLength());
								fileDescriptor.close();
								mp.prepare();
								mp.start();//воспроизводить
							}
							else
							{
								AssetFileDescriptor fileDescriptor = context.getAssets().openFd("shangban.mp3");
								mp.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(), fileDescriptor.getLength());
								fileDescriptor.close();
								mp.prepare();
								mp.start();//воспроизводить
							}
							} catch (Exception e) { 
								e.printStackTrace(); 
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 检测网络是否连接
	 */
	public boolean isNetworkConnected() {
		// Uses the host activity, so it must only be called while the fragment is attached.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives null and false; otherwise the result is whatever isAvailable
		// reports.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

}
