/*
 * Shows a driver the list of orders they can grab and keeps the driver's location and on/off-duty
 * status reported to the server. Order pages are fetched by the static loadData into the shared
 * datas list behind the adapter. It is triggered by pull-down/pull-up gestures, a 10-second Timer
 * started in init, and the static autoRefresh. Tapping an order fetches its details on a
 * background task and opens OrderFormRemind. Static fields (datas, adapter, myListView, dialog,
 * driverid, phone) let the static methods reach fragment state, so onActivityCreated must run
 * before loadData or autoRefresh is used.
 */
package cn.dalsaren.driver.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.OrderFormRemind;
import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.adapter.QDFragmentAdapter;
import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.OrderVo;
import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.LocationUtils;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QdFragment extends Fragment {
	
	private HttpUtils hUtils;
	@ViewInject(R.id.lv_qdId)
	static PullToRefreshListView myListView;
	/**
	 * Static so that autoRefresh, called without an instance, can notify it; it stays null until
	 * onActivityCreated creates it over datas.
	 */
	static QDFragmentAdapter adapter;
	@ViewInject(R.id.flashImgId)
	private ImageView imageView;
	@ViewInject(R.id.tvCarNumId)
	private TextView tvCarNumId;
	@ViewInject(R.id.tvLocationInfo)
	private TextView tvLocationInfo;
	@ViewInject(R.id.tv_workStatesId)
	private TextView tv_workStatesId;
	@ViewInject(R.id.btnIsWorkId)
	private Button btnIsWorkId;
	private TimerTask mTimerTask;
	private Timer mTimer = new Timer();
	/**
	 * Incremented once per 10-second timer tick; a location report is sent when count % 3 == 0,
	 * i.e. on ticks 0, 3, 6…, roughly every 30 seconds, and only if the coordinates changed.
	 */
	private int count = 0;  //计数器
	private DbUtils dbUtils;
	/**
	 * 0 means off duty and 1 on duty; loaded from the last InitVo row and changed only after the
	 * server confirms a status commit.
	 */
	private int workstatus;
	private String addressInfo;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Handler handlerFresh = new Handler();
	private Handler handler = new Handler();
	private Handler commitHandler=new Handler();
	/**
	 * Page size sent with every list request, also used to work out the next page number when
	 * pulling up.
	 */
	private static int maxresult = 30;
	/**
	 * A CopyOnWriteArrayList, so the adapter and the merge loops in loadData can read it while
	 * callbacks on other threads modify it without ConcurrentModificationException.
	 */
	private static List<OrderVo> datas;
	private Context context;
	static Handler freshHandler = new Handler();
	/**
	 * Latest fix delivered to init's own location listener; the timer compares it with lng/lat to
	 * decide whether a report is needed.
	 */
	private double xlng, ylat;
	/**
	 * Coordinates actually sent in status and location reports; written by several location
	 * callbacks and by the timer.
	 */
	private double lng ,lat;
	//上报位置及工作状态所需对象
	private static long driverid;
	private  static String phone;
	/**
	 * Rebuilt on every click in onClick and read by commitWorkStatus, so commitWorkStatus must
	 * only run after onClick has filled it.
	 */
	private RequestParams paramsWorkStatus;
	private BitmapUtils bUtils;
	@ViewInject(R.id.progressbar_qdId)
	private static  LinearLayout tv_dalsaren_fontId;
	@ViewInject(R.id.lin_qd_ddxxId)
	private static LinearLayout lin_qd_ddxxId;
	private int currentpage=1;
	@ViewInject(R.id.tv_qd_top_info1)
	private TextView tv_qd_top_info1;
	@ViewInject(R.id.tv_qd_top_info2)
	private TextView tv_qd_top_info2;
	@ViewInject(R.id.tv_qd_top_info3)
	private TextView tv_qd_top_info3;
	/**
	 * Plays the on/off-duty sound after a successful commit; it is released and recreated before
	 * each toggle so setDataSource can be called on a fresh idle player.
	 */
	private MediaPlayer mp;  
	private static String u;
	private static MyDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_qd, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context=getActivity();
		mp=new MediaPlayer();
		dialog=new MyDialog(getActivity(), R.style.Translucent_NoTitle);
		dialog.show();//第一次进入抢单界面 自动加载动画数据
		tv_dalsaren_fontId.setVisibility(View.VISIBLE);
		// driverid and phone identify the driver in every request; a zero id or null phone skips
		// the timer here and the reports in commitWorkStatus_30s.
		driverid = SharePreferUtils.getLongSharePref(getActivity(),"dalsaren","driverid");
		phone = SharePreferUtils.getStringSharePref(getActivity(),"dalsaren", "phone");
		dbUtils = DbUtils.create(getActivity().getApplicationContext(),"dalsaren.db");
		// Only installs the pull listeners; they fire on later gestures, after datas and adapter
		// below have been created.
		loadOrRefreshData();//获取列表数据  下拉刷新
		datas = new CopyOnWriteArrayList<OrderVo>();
		adapter = new QDFragmentAdapter(context, datas);
		myListView.setAdapter(adapter);
		initQDActivity();
		// The first fix triggers one immediate status report and fills the location text.
		LocationUtils.start(getActivity(),new LocationUtils.LocCallback() {
			@Override
			public void response(double x, double y, String address,String cityCode, String city) {
				QdFragment.this.lng = x;
				QdFragment.this.lat = y;
				// Zero coordinates are treated as no fix, so nothing is reported until both values
				// are positive.
				if(x>0&&y>0){
					if(isNetworkConnected()){
						commitWorkStatus_30s();
					};
				}
				Log.e("info", "lng--->" + lng + "lat--->" + lat);
				addressInfo = address;
				if (addressInfo != null) {
					tvLocationInfo.setText("当前位置:" + addressInfo + " \n更新时间: "+ df.format(new Date()));
				}
			};
		});
			
		// The periodic refresh and reporting start only with stored credentials and a network;
		// offline, the loader is hidden and the empty-list picture shown instead.
		if(driverid>0&&phone!=null){
			if(isNetworkConnected()){	//定时更新司机位置
				init();
			}else{
				tv_dalsaren_fontId.setVisibility(View.GONE);
				dialog.dismiss();
				tvLocationInfo.setText("无法获取当前定位信息");
				lin_qd_ddxxId.setBackgroundResource(R.drawable.qd_no_data_pic);
				Toast.makeText(context, "网络好像不给力哦，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		}
			
			// The id handed to the listener by the adapter is sent as the orderid; the dialog
			// stays up until the task's onPostExecute dismisses it.
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long id) {
					dialog.show();
					int source=2;
					//抢单动画从抢单列表进入
					String url=String.format(Contact.GET_PUSH_DD_URL + "?driverid=%d&phone=%s&orderid=%d&source=%d", 
					driverid,phone, id, source);
					Log.e("info", "抢单下载网址"+url);
					if(url!=null){
						if(isNetworkConnected()){
							MyAsyncTask myAsyncTask=new MyAsyncTask();
							myAsyncTask.execute(url);
						}else{
							dialog.dismiss();
							Toast.makeText(getActivity(),"当前网络好像不给力哦，请检查您的网络设置", Toast.LENGTH_SHORT).show();
						}
					}
				}
		   });
	}
	 /**
	  * 异步
	  *	返回抢单信息PushOrderVo对象，封装到Intent中
	  *	跳入OrderFormRemind类
	  */
	class MyAsyncTask extends  AsyncTask<String,Integer,PushOrderVo>{

		@Override
		protected PushOrderVo doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);
			
			try {
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(response.getEntity());	
					if (json != null) {
						try {
							JSONObject obj = new JSONObject(json);
							if (obj.getInt("code") == 100) {
								JSONObject obj2 = obj.getJSONObject("value");
								PushOrderVo vo = JSON.parseObject(obj2.toString(), PushOrderVo.class);
								if (vo != null) {
									return vo;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				return null;
		}
			@Override
			protected void onPostExecute(PushOrderVo result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if(result!=null){
					Bundle bundle = new Bundle();
			        bundle.putSerializable("qdInfo", result);
					Intent intents = new Intent();
					intents.setClass(getActivity(), OrderFormRemind.class);
					intents.putExtra("qdActivity", true);
					intents.putExtras(bundle);  
					dialog.dismiss();
					startActivity(intents);
				}
			}
	}
	/**
	 * White background when orders are present, the no-data picture otherwise; static so the
	 * callbacks of the static loadData can call it.
	 */
	private static void judgeData() {
		if(datas!=null&&datas.size()>0){
			lin_qd_ddxxId.setBackgroundColor(Color.rgb(255, 255, 255));
		}else{
			lin_qd_ddxxId.setBackgroundResource(R.drawable.qd_no_data_pic);
		}
		
	}
   	/**
   	 * Restores the header and duty button from the most recently stored InitVo row. It is also
   	 * called after a failed status commit to undo the optimistic button change, since workstatus
   	 * still holds the old value then. A workstatus other than 0 or 1 leaves the button and status
   	 * text unchanged.
   	 */
   	private void initQDActivity() {//初始化当前界面
		try {
			List<InitVo> uInfo = dbUtils.findAll(InitVo.class);
			if (uInfo != null) {
				if (uInfo.size() > 0) {
					Log.i("info","获取成功！*******"+uInfo.size());
					InitVo userInfo = uInfo.get(uInfo.size() - 1);	
					if (userInfo != null) {
						workstatus = userInfo.getWorkstatus();
						if(workstatus==0){
							btnIsWorkId.setBackgroundResource(R.drawable.iconkssb);
							tv_workStatesId.setText("已下班");
							btnIsWorkId.setText("开始上班");
						}else if(workstatus==1){
							tv_workStatesId.setText("已上班");
							btnIsWorkId.setBackgroundResource(R.drawable.qd_xb);
							btnIsWorkId.setText("下  班");
						}
						String beforeStr=userInfo.getBeforeStr();
						if(beforeStr!=null){
							tv_qd_top_info1.setText(beforeStr);
						}
						long orderReleaseCou=userInfo.getOrderReleaseCou();
						if(orderReleaseCou+"" !=null){
							tv_qd_top_info2.setText(orderReleaseCou+"");
						}
						String afterStr=userInfo.getAfterStr();
						if(afterStr!=null){
							tv_qd_top_info3.setText(afterStr);
						}
						
					}
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载列表对象
	 */
	static void loadData(final int mCurrentpage){	
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("driverid", driverid+"");
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("currentpage",mCurrentpage+"");
		params.addQueryStringParameter("maxresult",maxresult+"");
		// The current time makes every request URL distinct, so no cached response is reused.
		params.addQueryStringParameter("flu",System.currentTimeMillis()+""); //加随机数， 
		Log.e("info","进入load--BEFORE new HttpUtils()"+"driverid-->"+driverid+"phone-->" + phone+"currentpage-->"+mCurrentpage+"maxresult--->"+ maxresult );
		HttpUtils hUtils=new HttpUtils();
		hUtils.configTimeout(20000);	//设置连接超时为20秒钟
		hUtils.send(HttpRequest.HttpMethod.GET, Contact.QD_LIST_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the list is left as it was; only the loader is hidden and the
				// background recomputed.
				Log.e("info", "获取失败！"+arg0.getMessage());		
				dialog.dismiss();
				tv_dalsaren_fontId.setVisibility(View.GONE);
				judgeData();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
			    Object result=response.result;
			   try{
					   if(result!=null){
							JSONObject obj=new JSONObject(response.result);
							int code=obj.getInt("code");
								if(code==100||code==110){
									if(mCurrentpage==1){	//只在刷新时清空数据, 加载更多拼接数据， 不予重新赋值
										datas.clear();
									   Log.e("info", "清除数据" + datas.size());
								    }
								}
						   if(code==100){
							  JSONArray array =obj.getJSONArray("value");
							  List<OrderVo> orderList=JSON.parseArray(array.toString(), OrderVo.class);
									if (datas != null &&orderList != null && orderList.size() > 0) {
										if(datas.size()>0){											
											
											// Removing then appending moves a refreshed order to
											// the end of the list instead of keeping its old
											// position.
											for(OrderVo mVo:orderList){
												for(int i=0;i<datas.size();i++){
														OrderVo vo=datas.get(i);
														if(vo.getOrderid()==mVo.getOrderid()){
															datas.remove(i);
															break;
														}
												}
												datas.add(mVo);
											}
										}else{
												datas.addAll(orderList);
										}
											// A second pass compares every pair by orderid and
											// removes the entry at the outer index on a match; any
											// exception it throws is caught here, so the adapter
											// refresh below still runs.
											try {	//去重复
												if (datas != null && datas.size() > 0) {
													for (int i = 0; i < datas.size(); i++) {
														for (int j = 0; j < datas.size(); j++) {
															if (i != j) {
																if (datas.get(i).getOrderid() == datas.get(j).getOrderid()) {
																	datas.remove(i);
																	i--;
																}
															}
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}								
									
							}
								// Runs for any non-null body whatever the code, so the loader is
								// hidden and the adapter notified even when the server reports an
								// error.
								dialog.dismiss();
								adapter.notifyDataSetChanged();
								tv_dalsaren_fontId.setVisibility(View.GONE);
								judgeData();
								Log.e("info", "// 刷新适配器--data--" + datas.size());
					   }
			   }catch(Exception e){
				   e.printStackTrace();
				   Log.e("info", "网络超时!");
			   }
			}
		});		
	}

	/**
	 * Handles both the duty toggle and the location-refresh button. The shared params are built
	 * from lng/lat as they stand at this moment; the location request started just above only
	 * updates those fields when its callback arrives.
	 */
	@OnClick({R.id.btnIsWorkId,R.id.rel_qd_shuaxinId})
	public void onClick(View view) {
		
		LocationUtils.start(context.getApplicationContext(),
				new LocationUtils.LocCallback() {
					@Override
					public void response(double x, double y, String address,String cityCode, String city) {
						QdFragment.this.lng = x;
						QdFragment.this.lat = y;
					}
				});
		paramsWorkStatus = new RequestParams();
		paramsWorkStatus.addQueryStringParameter("driverid", driverid+"");
		paramsWorkStatus.addQueryStringParameter("phone", phone);
		paramsWorkStatus.addQueryStringParameter("lng", lng+"");
		paramsWorkStatus.addQueryStringParameter("lat", lat+"");
		paramsWorkStatus.addQueryStringParameter("flush",System.currentTimeMillis()+"");//时间戳防缓存
		
		switch (view.getId()) {
		// The direction is chosen from workstatus: 1 sends 0 (go off duty), anything else sends 1.
		// The button is switched straight away and reverted by commitWorkStatus if the server does
		// not confirm.
		case R.id.btnIsWorkId:	//上班--下班
			dialog.dismiss();//下载动画
			if(isNetworkConnected()){
			if (workstatus == 1) { 		
				if(mp.isPlaying()){
					mp.stop();// 下班
				}
					// release must follow stop so the old player's resources go, and the new
					// instance is in the idle state that setDataSource requires.
					mp.release();
					mp=new MediaPlayer();
					paramsWorkStatus.addQueryStringParameter("workstatus", 0 + "");		
				if(isNetworkConnected()){
					dialog.show();//下载动画
					commitWorkStatus(0);
				}
				btnIsWorkId.setBackgroundResource(R.drawable.iconkssb);
				btnIsWorkId.setText("开始上班");
				tv_workStatesId.setText("");
				tv_workStatesId.setText("已下班");
			} else {			
				if(mp.isPlaying()){
					mp.stop();	//	上班
				}
				mp.release();
				mp=new MediaPlayer();
				paramsWorkStatus.addQueryStringParameter("workstatus", 1 + "");
				if(isNetworkConnected()){
					dialog.show();//下载动画
					commitWorkStatus(1);
				}
				btnIsWorkId.setBackgroundResource(R.drawable.qd_xb);
				btnIsWorkId.setText("下  班");
				tv_workStatesId.setText("");
				tv_workStatesId.setText("已上班");
			}
			}else{
				Toast.makeText(getActivity(),"网络好像不给力哦，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rel_qd_shuaxinId:
			// Clearing addressInfo lets the delayed check below tell whether the new callback has
			// delivered an address yet.
			addressInfo=null;
			tvLocationInfo.setText("当前位置: 正在获取... \n更新时间: 正在获取...");
			flushAnim();
			if(isNetworkConnected()){
				LocationUtils.start(context.getApplicationContext(), new LocationUtils.LocCallback() {
					@Override
					public void response(double x, double y, String address,String cityCode, String city) {
						QdFragment.this.lng=x;
						QdFragment.this.lat=y;
						QdFragment.this.addressInfo=address;
						// Waits 3 seconds off the main thread, then hands the result display to
						// handlerFresh so the views are touched on the UI thread.
						new Thread(){
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handlerFresh.post(new Runnable() {
									@Override
									public void run() {
										// The loop runs inside a single posted Runnable, so
										// addressInfo cannot change during it. If it is non-null,
										// the first pass shows it and stops. If it is null, passes
										// 0–18 show "fetching" and pass 19 shows "unavailable" and
										// stops the spinner.
										for(int j=0;j<20;j++){
											if(addressInfo==null&&j<19){
												editLocationInfo();	//更新位置--正在更新
											}else if(j==19){
												noLocationInfo();
												imageView.clearAnimation();
											}else if(addressInfo!=null){
												setLocationInfo(addressInfo);
												imageView.clearAnimation();
												break;
											}
										}
									}
								});
							}
						}.start();
					}
				});
		   }else{
			   	tvLocationInfo.setText("无法获取当前定位信息");
			   imageView.clearAnimation();
		   }
			break;
		default:
			break;
		}
		
	}

	/**
	 * Sends the duty change with the params built in onClick. Only a JSON code of 100 records the
	 * new state in workstatus and in every stored InitVo row, then triggers a location report. Any
	 * other outcome leaves workstatus unchanged, which the check at the end uses to restore the
	 * previous screen.
	 */
	private void commitWorkStatus(final int state) {
		HttpUtils hUtils = new HttpUtils();
		hUtils.send(HttpRequest.HttpMethod.POST, Contact.COMMIT_DRIVER_LOCATION_URL,paramsWorkStatus, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("info", "上报司机位置及工作状态信息 ---提交失败！"+ arg0.getMessage());
				initQDActivity();	//界面恢复为未变的工作状态
				dialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if(response.result!=null){
					try {
						JSONObject obj=new JSONObject(response.result);
						int code=obj.getInt("code");
						  if(code==100){
							  String value=obj.getString("value");
							  // The exact server text gates only the toast and the sound; the
							  // state is saved below for any code 100.
							  if(value.equals("上报成功")){
								  Toast.makeText(context, "工作状态提交成功", Toast.LENGTH_SHORT).show();								  
									try{
										// State 0 plays the off-duty asset, any other state the
										// on-duty asset, each through the player recreated in
										// onClick.
										if(state==0){			  
											AssetFileDescriptor fileDescriptor = getActivity().getAssets().openFd("xiaban.mp3");
											mp.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(), fileDescriptor.getLength());									
											fileDescriptor.close();
										    mp.prepare(); 
									        mp.start(); 
									       }else{
											AssetFileDescriptor fileDescriptor = getActivity().getAssets().openFd("shangban.mp3");
											mp.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(), fileDescriptor.getLength());									
											fileDescriptor.close();
										    mp.prepare(); 
									        mp.start(); 
									       } 
									}catch(Exception e){
										e.printStackTrace();
									}
							  }
							try {
								workstatus=state;
								List<InitVo> vos = dbUtils.findAll(InitVo.class);							
							    	if(vos!=null&&vos.size()>0){
											for (InitVo vo : vos) {
												vo.setWorkstatus(state);
											}
									}
									dbUtils.saveOrUpdateAll(vos);
								} catch (DbException e) {
								e.printStackTrace();
							}
							  if(isNetworkConnected()){ commitWorkStatus_30s();}						  
					      };	
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// workstatus equals state only if the code-100 branch ran, so any other reply
				// rolls the screen back to the stored state.
				if(workstatus!=state){	//未提交成功: 界面恢复为未变的工作状态
					initQDActivity();
				}
				dialog.dismiss();
			}

		});
	}

	private void editLocationInfo(){
		tvLocationInfo.setText("当前位置: 正在获取... \n更新时间: 正在获取...");	
	}
	private void noLocationInfo(){
		tvLocationInfo.setText("当前位置: 无法获取 \n更新时间: 无法获取");	
	}
	/**
	 * Shows the address with the current time formatted as yyyy-MM-dd HH:mm.
	 */
	private void setLocationInfo(String currentAddress){		
		tvLocationInfo.setText("当前位置:" + currentAddress + " \n更新时间: "+ df.format(new Date()));
	}
	//执行动画	
	private void flushAnim(){
	       // Starts the rotation animation on the refresh icon with a linear interpolator for a
	       // constant spin; the location-refresh handler clears it when it finishes.
	       Animation operatingAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.img_rotation);  
	       LinearInterpolator lin = new LinearInterpolator();  
	       operatingAnim.setInterpolator(lin);  
	       if (operatingAnim != null) {  
	    	   imageView.startAnimation(operatingAnim);  
	       } 
	}
	
	/*下拉刷新加载更多方法*/
	private void loadOrRefreshData() {
		// BOTH enables pull-down (reload page 1) and pull-up (load next page).
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Thread(){
					@Override
					public void run() {
						// loadData only queues the asynchronous request and returns at once; the
						// 2-second sleep is what delays ending the refresh spinner, giving the
						// reply time to arrive.
						loadData(1);		//下拉刷新
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								myListView.onRefreshComplete();	
							}
							
						});
					}
				}.start(); 
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Thread(){
					@Override
					public void run() {	
						if(isNetworkConnected()){
							// 下一页: 已有条数之后的那一页（10秒刷新会把列表恢复为第1页）
							loadData(datas.size()/maxresult+1);
						} 
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								myListView.onRefreshComplete();		
							}
							
						});
					}
				}.start(); 
			}});
		}

	private void init() {	
		// A separate location listener keeps xlng/ylat current; the timer below only reads them.
		LocationUtils.start(getActivity().getApplicationContext(),new LocationUtils.LocCallback() {
			@Override
			public void response(double x, double y, String address,
					String cityCode, String city) {
				xlng = x;
				ylat = y;
				Log.e("info", "上报位置=======定位========" + xlng + "\n" + ylat);
			}
		});
		//刷新抢单列表	10秒一刷新
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				try{
					loadData(1);
					Log.e("info", "刷新+++++++++++++++++++");
					commitHandler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							myListView.onRefreshComplete();
						}
					});
					// Both coordinates must differ from the last reported ones; a move along only
					// one axis is not reported on this tick.
					if ((count % 3) == 0&& (lng!=xlng)&&(lat!=ylat)) {
						Log.e("info", "上报位置---count % 3 == 0-----"+ count);	
						QdFragment.this.lng=xlng;
						QdFragment.this.lat=ylat;
						commitWorkStatus_30s();
					}
					++count;					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		// First run is immediate (delay 0), then every 10000 ms until onDestroy cancels the timer.
		mTimer.schedule(mTimerTask, 0, 10000);

	}
	/**
	 * Reports coordinates and the current workstatus with a timestamp parameter against caching;
	 * the reply is only logged, and nothing is sent without a positive driverid and a phone.
	 */
	private void commitWorkStatus_30s(){
		if(driverid>0&&(phone!=null)){
			RequestParams driverPositionParams = new RequestParams();
			driverPositionParams.addQueryStringParameter("v", System.currentTimeMillis()+ "");
			driverPositionParams.addQueryStringParameter("driverid", driverid+ "");
			driverPositionParams.addQueryStringParameter("phone", phone);
			driverPositionParams.addQueryStringParameter("lng", lng + "");
			driverPositionParams.addQueryStringParameter("lat", lat + "");
			driverPositionParams.addQueryStringParameter("workstatus", workstatus+ "");
			Log.e("info", "上报 lng--》" +lng+"\nlat____>"+lat+"\nworkstatus--->"+workstatus+"\ndriverid-->"+driverid+"\nphone--->"+phone);
			HttpUtils hUtils = new HttpUtils();
			hUtils.send(HttpRequest.HttpMethod.GET, Contact.COMMIT_DRIVER_LOCATION_URL,driverPositionParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.e("info", "上报失败！" + arg0.getMessage());
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(response.result!=null){
						try {
							JSONObject obj=new JSONObject(response.result);
							int code=obj.getInt("code");
							if(code==100){			
									Log.e("info", "上报司机位置成功！");
							}else{
								Log.e("info", "上报司机位置失败！" + response.result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * True only if there is an active network and it reports available; uses context, so it is
	 * valid only after onActivityCreated has set it.
	 */
	public boolean isNetworkConnected() {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if(mNetworkInfo!=null){  
	        	return mNetworkInfo.isAvailable();
	        }else{
	        	return false;
	        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();	//无网络时也要停止定时刷新
		if(isNetworkConnected()){
			mTimer.cancel();
		    Log.e("info", "销毁");
		}
		
	}
	/**
	 * Static entry point that reloads page 1 from a background thread and posts an adapter
	 * refresh; it needs a fragment to have already run onActivityCreated, since datas, adapter and
	 * myListView are created there.
	 */
	public static void autoRefresh() {
		new Thread(){
			@Override
			public void run() {
				Log.e("info", "刷新抢单区1");
				loadData(1);
				Log.e("info", "刷新抢单区2");
				freshHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						myListView.onRefreshComplete();
						Log.e("info", "刷新抢单区3");						
					}
				});
			}
		}.start();
		
	}


}
