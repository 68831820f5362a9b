/*
 * Shows one order's details to a driver and lets the driver move the order through its states,
 * cancel or re-push it, and call any phone number attached to it. onCreate reads the order id from
 * the intent, builds the shared query params (driverid, phone, orderid) and calls loadData. The
 * loadData callback fills the views, the waypoint list, the phone list and the state field. The
 * complete button posts those same params to a URL picked from state, and on code 100 it replaces
 * state with the value the server returns, so each tap moves on from the last reply. The cancel
 * dialog's buttons go through doChoice to commitCancle, and leaving the screen asks a list
 * fragment to refresh.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.android.adapter.CallNumAdapter;
import cn.dalsaren.driver.android.adapter.TJDAdapter;
import cn.dalsaren.driver.android.bean.OrderVo;
import cn.dalsaren.driver.android.bean.RequireCodeEntity;
import cn.dalsaren.driver.android.bean.UserAddrVo;
import cn.dalsaren.driver.android.fragment.JXZFragment;
import cn.dalsaren.driver.android.fragment.QdFragment;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;
import cn.dalsaren.driver.android.view.MyListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormInfo extends Activity{
	@ViewInject(R.id.tv_ddxq_tsyqId)
	private TextView tv_ddxq_tsyqId;//特殊要求
	@ViewInject(R.id.tv_ddxq_pricesId)
	private TextView tv_ddxq_pricesId;//预计收费
	@ViewInject(R.id.tv_ddxq_clcfId)
	private TextView tv_ddxq_clcfId;//里程超费
	@ViewInject(R.id.tv_ddxq_qbjId)
	private TextView tv_ddxq_qbjId;//起步价
	@ViewInject(R.id.tv_ddxq_yhdkId)
	private TextView tv_ddxq_yhdkId;//优惠卷
	@ViewInject(R.id.btn_ddxq_wcddId)
	private TextView btn_ddxq_wcddId;//完成订单
	@ViewInject(R.id.tv_ddxq_cxId)
	private TextView tv_ddxq_cxId;//重新派单
	@ViewInject(R.id.tv_ddxq_cancleId) 
	private TextView tv_ddxq_cancleId;//取消订单
	@ViewInject(R.id.tvCarNumId)
	private TextView tvCarNumId;//用户电话
	@ViewInject(R.id.lin_ddxq_yhbzId)
	private LinearLayout lin_ddxq_yhbzId;//隐藏布局
	@ViewInject(R.id.tv_ddxq_UserNameId)
	private TextView tv_ddxq_UserNameId;//用户名称
	@ViewInject(R.id.tv_ddxq_yhbzId)
	private TextView tv_ddxq_yhbzId;//用户备注
	@ViewInject(R.id.tv_ddxq_yslcId)
	private TextView tv_ddxq_yslcId;//里程
	@ViewInject(R.id.tv_ddxq_timeId)
	private TextView tv_ddxq_timeId;//用车时间
	@ViewInject(R.id.tv_ddxq_fromId)
	private TextView tv_ddxq_fromId; //始发
	@ViewInject(R.id.tv_ddxq_from_phoneNumId)
	private TextView tv_ddxq_from_phoneNumId; //始发联系电话
	@ViewInject(R.id.rel_ddxq_tsyqId)
	private RelativeLayout rel_ddxq_tsyqId; //特殊要求隐藏布局

	/**
	 * Looked up from the cancel dialog's view each time that dialog is inflated, so they point at
	 * the most recently shown dialog.
	 */
	private ImageView img_ddxt_dialog_closeId;//取消订单弹框
	private Button btn_ddtx_closingId;//取消订单弹框点击取消订单发帖申请
	private Button btn_ddtx_continuePushId;//取消订单弹框点击继续派单发帖申请
	
	@ViewInject(R.id.lv_ddxq_tjdId)
	private MyListView lv_ddxq_tjdId;//途经地
	
	/**
	 * Rebuilt on every tap of the cancel button; doChoice and commitCancle dismiss whichever
	 * instance was built last.
	 */
	private AlertDialog dialog;//取消订单
	private AlertDialog dialogs;
	
	
	/**
	 * hUtils and params are created only when orderid > 0. loadData and the complete-order request
	 * both use this one params object, so both send the same three query values.
	 */
	private HttpUtils hUtils;
	private RequestParams params;
	
	/**
	 * Backs TJDAdapter; loadData appends every address of the order here, including the first and
	 * the last.
	 */
	private List<UserAddrVo> datasTJD;//途经地消息的集合
	private TJDAdapter adapter;
	
	private CallNumAdapter callNumAdapter;
	
	private long orderid;//订单id
	private long driverid;//司机id 
	private String phone;//登录手机号码
	/**
	 * Turns the service time into Chinese year, month, day, hour and minute text for
	 * tv_ddxq_timeId.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");//时间点处理
	
	/**
	 * Each flag is set in loadData when a number of that kind is added to callNum, and is passed
	 * to CallNumAdapter with the list.
	 */
	private boolean startCall;
	private boolean endCall;
	private boolean tjdCall;
	private boolean userExist;
	
	private OrderVo orderInfo;//所需要的信息
	/**
	 * Numbers go in as user, start, each waypoint, then end; a null number is skipped, so
	 * positions shift when one is missing.
	 */
	private List<String> callNum;//电话的集合
	
	/**
	 * Order state as text: "1" to "4" pick the next status URL and "6" means done. It is replaced
	 * after each successful status post.
	 */
	private String state;
	/**
	 * Kept as a field across taps, so it holds the URL chosen on the most recent tap whose state
	 * matched one of the four cases.
	 */
	String orderStateurl;
	
	private DbUtils dbUtils;
	private MyDialog loadDialog;
	/**
	 * Read from the intent; when true, the cancel and complete controls are hidden before any data
	 * loads.
	 */
	private boolean finish;//是否下完成带来的标示
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ddxq);
		//初始化工具类
		ViewUtils.inject(this);
		
		// Shown before the order request starts; loadData's callbacks dismiss it.
		loadDialog = new MyDialog(this, R.style.Translucent_NoTitle);
		loadDialog.show();
		//初始化黑屏相关信息
		KeyguardManager mKeyguardManager;
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);  
		// While the keyguard is active, these window flags let the activity appear over the lock
		// screen and turn the screen on.
		boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
		if(flag){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
		}
		
		// A missing extra gives 0, and the check below then skips every request.
		orderid = getIntent().getLongExtra("orderid",0);
		finish = getIntent().getBooleanExtra("finish", false);
		if(finish){
			tv_ddxq_cancleId.setVisibility(View.GONE);
			btn_ddxq_wcddId.setVisibility(View.GONE);
		}
		
		if(orderid>0){
			callNum = new ArrayList<String>();
			hUtils = new HttpUtils();
			params = new RequestParams();
			// Both values come from the "dalsaren" preferences written elsewhere in the app.
			driverid = SharePreferUtils.getLongSharePref(this, "dalsaren", "driverid");
			phone = SharePreferUtils.getStringSharePref(this, "dalsaren", "phone");
			if(phone!=null&&driverid+""!=null){
				datasTJD = new CopyOnWriteArrayList<UserAddrVo>();
				adapter = new TJDAdapter(this, datasTJD);
				lv_ddxq_tjdId.setAdapter(adapter);
				
				
				// Sent as query-string parameters even though loadData and the status update use
				// POST.
				params.addQueryStringParameter("driverid", driverid+"");
				params.addQueryStringParameter("phone", phone);
				params.addQueryStringParameter("orderid", orderid+"");
				Log.e("info", "phone-->"+phone+"\ndriverid-->"+driverid+"\norderid-->"+orderid);
				loadData();
			}
		}
	}

	@OnClick({R.id.img_ddxq_backId,R.id.imgBtn_ddxq_callId,R.id.tv_ddxq_cancleId,R.id.btn_ddxq_wcddId})
	public void onClick(View view){
		switch(view.getId()){
		case R.id.img_ddxq_backId://点击返回按键
			// When opened from the grab-order flow, QdFragment refreshes here on back; otherwise
			// onDestroy refreshes JXZFragment instead.
			boolean fromQdActivity = getIntent().getBooleanExtra("isFromQdActivity",false);
			Log.e("info", "订单详情界面回退键istrue"+fromQdActivity);
			if(fromQdActivity){
				QdFragment.autoRefresh();
				finish();
			}
			finish();
			break;
		case R.id.tv_ddxq_cancleId://点击取消订单按钮
			// A fresh dialog view is inflated on each tap, and the three fields above are
			// re-pointed to its controls.
			View dialogView = LayoutInflater.from(this).inflate(R.layout.cancle_dialog, null);
			
			img_ddxt_dialog_closeId = (ImageView) dialogView.findViewById(R.id.img_ddxt_dialog_closeId);
			btn_ddtx_closingId = (Button) dialogView.findViewById(R.id.btn_ddtx_closingId);
			btn_ddtx_continuePushId = (Button) dialogView.findViewById(R.id.btn_ddtx_continuePushId);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.myDialogTheme);
			dialog = builder.setView(dialogView).create();
			dialog.show();
			break;
		case R.id.imgBtn_ddxq_callId://拨打电话
			// callNumAdapter is built once the order has loaded. It holds the
			// user, start, waypoint and end numbers in that order.
			if(callNum.size()!=0){//当有电话的时候
				View dialogViews = LayoutInflater.from(this).inflate(R.layout.dialog_view_call_phone, null);
				RelativeLayout rel_top_calcleId = (RelativeLayout) dialogViews.findViewById(R.id.rel_top_calcleId);
				ListView lin_call_NUmId = (ListView) dialogViews.findViewById(R.id.lv_call_number_listId);
				// callNum is only filled inside loadData's callback, which also builds
				// callNumAdapter, so a non-empty list means the adapter exists.
				lin_call_NUmId.setAdapter(callNumAdapter);
				lin_call_NUmId.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long id) {
						Log.e("info", "phone******>拨打**************"+id);
						if(id+""!=null){
							// The row id reported by the adapter becomes the body of the tel: URI,
							// and ACTION_CALL dials it directly.
							String intent_call = "tel://"+id;
				            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(intent_call));
				            startActivity(intent);
						}
						Log.e("info", "phone******>拨打**************"+id);
					}
				});
				AlertDialog.Builder builders = new AlertDialog.Builder(this,R.style.myDialogTheme);
				builders.setView(dialogViews);
				// This changes the activity window's background, not the dialog's.
				getWindow().setBackgroundDrawableResource(R.drawable.my_progress_color);
				dialogs = builders.create();
				dialogs.show();
				rel_top_calcleId.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogs.dismiss();
					}
				});
			}else{
				Toast.makeText(getApplicationContext(), "暂无电话列表", 0).show();
			}
			break;
		case R.id.btn_ddxq_wcddId:
			// Dismissing and then showing restarts the loading dialog, even if it is already
			// visible.
			loadDialog.dismiss();
			loadDialog.show();
			// Example: with state "2" the request goes to ARIVE_URL. If the reply's value is 3,
			// the button reads "已发车" and state becomes "3", so the next tap posts to
			// IS_CAR_GOING_URL.
			if(state!=null){
				if(state.equals("1")){
					orderStateurl = Contact.IS_GOING_URL;
				}else if(state.equals("2")){
					orderStateurl = Contact.ARIVE_URL;
				}else if(state.equals("3")){
					orderStateurl = Contact.IS_CAR_GOING_URL;
				}else if(state.equals("4")){
					orderStateurl = Contact.ORDER_FORM_FINISH_URL;
				}
				Log.e("info", "orderStateurl-->"+orderStateurl+"\nparams--->"+params);
				if(orderStateurl!=null&&params!=null){
					// A local HttpUtils is used here; the field instance is left for loadData.
					HttpUtils hUtils = new HttpUtils();
					hUtils.send(HttpRequest.HttpMethod.POST, orderStateurl, params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {// 下载失败
							Log.e("info", "下载失败！" + arg0.getMessage());
							loadDialog.dismiss();
							Toast.makeText(getApplicationContext(), "订单状态跟进失败，请重新跟进！", 0).show();
						}
	
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {// 下载成功
							if (responseInfo.result != null) {
								try {
									JSONObject jo = new JSONObject(responseInfo.result);
									Log.e("info", "订单详情提交订单状态response.result----》"+responseInfo.result);
									int code = jo.getInt("code");
									// Code 100 is the only reply treated as success; any other
									// code leaves state unchanged.
									if(code==100){
										int nextStatus = jo.getInt("value");
										if(nextStatus+""!=null){
											if(nextStatus==1){
												btn_ddxq_wcddId.setText("已出发");
											}else if(nextStatus==2){
												btn_ddxq_wcddId.setText("已就位");
											}else if(nextStatus==3){
												btn_ddxq_wcddId.setText("已发车");
											}else if(nextStatus==4){
												btn_ddxq_wcddId.setText("完 成");
											}else if(nextStatus==6){
												btn_ddxq_wcddId.setVisibility(View.GONE);
												tv_ddxq_cancleId.setVisibility(View.GONE);
											}
											// Stored as text so the string comparisons above pick
											// the next URL on the following tap.
											state = nextStatus+"";
										}
										Toast.makeText(getApplicationContext(), "订单状态跟进成功！", 0).show();
									}else{
										Toast.makeText(getApplicationContext(), "订单状态跟进失败，请重新跟进！", 0).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							// Runs for any non-null reply, including unparseable JSON and non-100
							// codes, so the spinner never stays up after a response arrives.
							loadDialog.dismiss();
						}
					});
				}
			}
			// No state loaded, or none of the four above: nothing is sent, so the dialog closes.
			if(state==null||orderStateurl==null){
				loadDialog.dismiss();
			}
			break;
		}
	}		
	
	/**
	 * 点击编辑弹框的各个选择按钮
	 */
	public void doChoice(View view){
		// Each request branch checks connectivity first and only shows a toast when offline; the
		// close branch needs no network.
		switch(view.getId()){
		case R.id.img_ddxt_dialog_closeId:
			dialog.dismiss();
			break;
		case R.id.btn_ddtx_closingId://取消订单申请
			if(isNetworkConnected()){
				commitCancle(Contact.CANCLE_ORDER_URL);
			}else{
				Toast.makeText(this, "网络好像不给力哦，请检查您的网络设置", 0).show();
			}
			break;
		case R.id.btn_ddtx_continuePushId://继续派单申请
			if(isNetworkConnected()){
				commitCancle(Contact.CONTINUE_PUSH_URL);
			}else{
				Toast.makeText(this, "网络好像不给力哦，请检查您的网络设置", 0).show();
			}
			break;
		}
	}

	/**
	 * 封装取消请求的方法
	 */
	private void commitCancle(final String url) {
		Log.e("info", "url---->"+url);
		// Builds its own params instead of the shared field. The flush timestamp makes every
		// request URL different.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("driverid", driverid+"");
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("orderid", orderid+"");
		params.addQueryStringParameter("flush", System.currentTimeMillis()+"");
		Log.e("info", "phone-->"+phone+"\ndriverid-->"+driverid+"\norderid-->"+orderid);
		HttpUtils hUtils = new HttpUtils();
		hUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {//下载失败
				Log.e("info", "提交失败！"+arg0.getMessage());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {//下载成功
				if(responseInfo.result!=null){
					Log.e("info", "取消订单请求！"+responseInfo.result);
					try {
						JSONObject jo  = new JSONObject(responseInfo.result);
						int code = jo.getInt("code");
						if(code==100){
							// The URL passed in only decides which toast is shown; on success both
							// paths mark the order "已取消" and hide the complete button.
							if(url.equals(Contact.CANCLE_ORDER_URL)){
								Toast.makeText(getApplicationContext(), "订单取消成功！", 0).show();
							}else{
								Toast.makeText(getApplicationContext(), "推单成功！", 0).show();
							}
							tv_ddxq_cancleId.setText("已取消");
							tv_ddxq_cancleId.setClickable(false);
							Log.e("info", "取消成功！");
							btn_ddxq_wcddId.setVisibility(View.GONE);
						}else{
							Toast.makeText(OrderFormInfo.this, "取消失败，请重新操作", 0).show();
						}
						// Reached for any parsed reply, success or not; a network failure or a
						// JSON error leaves the dialog open.
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 *加载网络基本数据
	 */
	private void loadData() {
		// Posts the shared params to ORDER_INFO; the reply's "value" object holds the whole order.
		hUtils.send(HttpRequest.HttpMethod.POST, Contact.ORDER_INFO,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {// 下载失败
				Log.e("info", "下载失败！" + arg0.getMessage());
				loadDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {// 下载成功
				if (responseInfo.result != null) {
					Log.e("info", "response.result------订单详情************>" + responseInfo.result);
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						int code = jo.getInt("code");
						if (code == 100) {
							JSONObject valueObject = jo.getJSONObject("value");
							// fastjson maps the "value" object onto OrderVo by property name.
							orderInfo = JSON.parseObject(valueObject.toString(),OrderVo.class);// 解析成所需实体
							Log.e("info", "下载成功！---qdInfo->"+ orderInfo);
							if (orderInfo != null) {
								// The state is mapped to button labels the same way as after a
								// status post, except that "6" here also relabels and disables the
								// cancel control.
								state = orderInfo.getState()+"";
								if(state!=null){
									if(state.equals("1")){
										btn_ddxq_wcddId.setText("已出发");
									}else if(state.equals("2")){
										btn_ddxq_wcddId.setText("已就位");
									}else if(state.equals("3")){
										btn_ddxq_wcddId.setText("已发车");
									}else if(state.equals("4")){
										btn_ddxq_wcddId.setText("完 成");
									}else if(state.equals("6")){
										btn_ddxq_wcddId.setVisibility(View.GONE);
										tv_ddxq_cancleId.setText("已完成");
										tv_ddxq_cancleId.setClickable(false);
									}
								}
								
								
								String uName = orderInfo.getRealname();
								if(uName!=null){
									tv_ddxq_UserNameId.setText(uName);
								}else{
									tv_ddxq_UserNameId.setText("暂无用户名");
								}
								
								String userCall = orderInfo.getPhone();
								if(userCall!=null){
									callNum.add(userCall);
									userExist = true;
									tvCarNumId.setText(userCall);
								}else{
									tvCarNumId.setText("电话: 暂无");
								}
								
								// Formatted with the df pattern above.
								tv_ddxq_timeId.setText(df.format(orderInfo.getServicestime()));
								
								List<UserAddrVo> location = orderInfo.getAddrvos();
								if(location!=null&&location.size()>0){
									datasTJD.addAll(location);
									adapter.notifyDataSetChanged();
									String startCallNumFrom = location.get(0).getPhone();
									
									if(startCallNumFrom!=null){
										callNum.add(startCallNumFrom);
										startCall = true;
									}
									
									// Waypoints are the addresses between the first and the last.
									// With 4 addresses this is indices 1 and 2; with 2 or 1 it is
									// subList(1, 1), which is empty. With a single address, the
									// lines below add that address's number again as the end
									// number.
									List<UserAddrVo> list = location.subList(1, Math.max(1, location.size()-1));
									for(int i=0;i<list.size();i++){
										String tjdPhone = list.get(i).getPhone();
										if(tjdPhone!=null){
											callNum.add(tjdPhone);
											tjdCall = true;
										}
									}
									
									// The last address gives the end number; it is index 0 again
									// when only one address exists.
									String endCallNumTo = location.get(location.size()-1).getPhone();
									if(endCallNumTo!=null){
										callNum.add(endCallNumTo);
										endCall = true;
									}
									
									/**
									 * 加载电话列表
									 */
									callNumAdapter = new CallNumAdapter(OrderFormInfo.this, callNum, userExist, startCall, endCall, tjdCall);
									Log.e("info", "电话列表---》"+callNum);
									callNumAdapter.notifyDataSetChanged();
								}
								// Without addresses the list holds the user's number alone.
								if(callNumAdapter==null){
									callNumAdapter = new CallNumAdapter(OrderFormInfo.this, callNum, userExist, startCall, endCall, tjdCall);
								}
								
								
								List<RequireCodeEntity> tsyqInfos = orderInfo.getRequirecodes();
								// Only the first requirement's name is shown; append adds it after
								// any text the layout already holds.
								if(tsyqInfos!=null&&tsyqInfos.size()>0){
									RequireCodeEntity re = tsyqInfos.get(0);
									if(re!=null){
										String request = re.getName();
										if(request!=null){
											tv_ddxq_tsyqId.append(request);
										}else{
											rel_ddxq_tsyqId.setVisibility(View.GONE);
										}
									}
								}else{
									rel_ddxq_tsyqId.setVisibility(View.GONE);
									Log.e("info", "隐藏控件3");
								}
								
								
								// The total price is shown as the raw number, with no currency
								// prefix, unlike the fields below.
								if(orderInfo.getAllprice()+""!=null){
									tv_ddxq_pricesId.setText(orderInfo.getAllprice()+"");
								}
								
								String remark = orderInfo.getRemarks();
								if(remark!=null){
									tv_ddxq_yhbzId.setText(remark);
								}else{
									// With no remark, the whole remark block is hidden rather than
									// left empty.
									lin_ddxq_yhbzId.setVisibility(View.GONE);
								}
								
								double superprice = orderInfo.getSuperprice();
								if(superprice+""!=null){
									tv_ddxq_clcfId.setText("续程费:  ￥"+superprice);
								}
								
								
								double startprice = orderInfo.getStartprice();
								if(startprice+""!=null){
									tv_ddxq_qbjId.setText("起步价:  ￥"+startprice);
								}
								
								double durationkm = orderInfo.getDurationkm();
								if(durationkm+""!=null){
									tv_ddxq_yslcId.setText("总里程:  "+durationkm+"km");
								}
								
								double zk = orderInfo.getCouponsprice();
								if(zk+""!=null){
									tv_ddxq_yhdkId.setText("优惠券:  ￥"+zk);
								}
							}
						}
						// Dismissed for any parsed reply, including non-100 codes, so the screen
						// stays on whatever was filled in.
						loadDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						loadDialog.dismiss();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the back-button branch: unless the screen was opened from the grab-order flow,
		// the in-progress list is asked to refresh.
		boolean isFromQdActivity = getIntent().getBooleanExtra("isFromQdActivity",false);
		if(!isFromQdActivity){
			JXZFragment.autoRefresh();
			Log.e("info", "isFromQdActivity--->"+isFromQdActivity);
		}
		finish();
	}
	
	/**
	 * Returns false when there is no active network; otherwise it returns whether that network
	 * reports itself as available.
	 */
	public boolean isNetworkConnected() {
	       ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	       if (mNetworkInfo != null) {
	           return mNetworkInfo.isAvailable();
	       }
	       return false;
	} 
	
	
	
	
}
