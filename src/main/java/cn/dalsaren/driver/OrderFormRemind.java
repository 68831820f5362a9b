/*
 * Alerts the driver to one pushed order, passed as a PushOrderVo in the extra "qdInfo", and lets
 * them grab it. The screen wakes over the lock screen and plays push.mp3, unless the extra
 * "qdActivity" is true, in which case it only shows the order. A tap on the grab button gets the
 * driver's location, then POSTs driverid, lng, lat, phone and orderid to Contact.QD_URL. The reply
 * leads to Count_DownActivity or FailToQDRemind. A one-second timer, started in onCreate, closes
 * the screen after about two minutes, and count stops a second grab from being sent while one is
 * out.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.android.adapter.DDXQ_TJD_Adapter;
import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.bean.RequireCodeVo;
import cn.dalsaren.driver.android.bean.UserAddrVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.LocationUtils;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提醒
 */
public class OrderFormRemind extends Activity {
	
	@ViewInject(R.id.tv_ddxt_hlbdId)
	private TextView tv_ddxt_hlbdId;

	@ViewInject(R.id.tv_ddtx_tsyqInfoId)
	private TextView tv_ddtx_tsyqInfoId;
	
	@ViewInject(R.id.rel_ts_yhbzId)
	private RelativeLayout rel_ts_yhbzId;

	@ViewInject(R.id.tv_ddtx_yhbzInfoId)
	private TextView tv_ddtx_yhbzInfoId;

	@ViewInject(R.id.tv_ddtx_distanceId)
	private TextView tv_ddtx_distanceId;
	
	@ViewInject(R.id.tv_ddtx_jgInfoId)
	private TextView tv_ddtx_jgInfoId;
	
	@ViewInject(R.id.btn_ddtx_qd)
	private Button btn_ddtx_qd;
	
	@ViewInject(R.id.title_ddxt_activityId)
	private TextView title_ddxt_activityId;
	
	
	@ViewInject(R.id.lin_ddtx_tujingdiId)
	private RelativeLayout lin_ddtx_tujingdiId;
	
	@ViewInject(R.id.lv_ddtx_tjd_Id)
	private MyListView lv_ddtx_tjd_Id;
	/**
	 * Waypoints only: a subList view over the order's address list, so it reads through to that
	 * list.
	 */
	private List<UserAddrVo> datas;
	private List<UserAddrVo> datas2;
	private DDXQ_TJD_Adapter adapter;
	/**
	 * Taps on the grab button since the last failure. Only the tap that makes it 1 sends a
	 * request.
	 */
	int count=0;
	/**
	 *  顺风车-0
	 *  包单车-1
	 */
	private int timetype;
	
	@ViewInject(R.id.img_chengge_bacImgId)
	private RelativeLayout img_chengge_bacImgId;
	
	@ViewInject(R.id.tv_ddtx_Time_tId)
	private TextView tv_ddtx_Time_tId;
	
	@ViewInject(R.id.rel_ts_tsxqId)
	private RelativeLayout rel_ts_tsxqId;
	
	@ViewInject(R.id.img_item_ddgl_imgbackId)
	private ImageView img_item_ddgl_imgbackId;
	
	@ViewInject(R.id.tv_item_ddtx_FromId)
	private TextView tv_item_ddtx_FromId;
	@ViewInject(R.id.tv_item_ddtx_ToId)
	private TextView tv_item_ddtx_ToId;

	/**
	 * Minute-precision format for the service time.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private double lat;

	/**
	 * Rebuilt on each grab and filled partly before and partly inside the location callback.
	 */
	private RequestParams params;

	private double lng;

	private long driverid;
	
	private String phone;
	private long orderid;
	private LinearLayout.LayoutParams linParams;
	
	private int source;
	/**
	 * Set only in ringtone mode, so onDestroy can release it; stays null when opened to view an
	 * order.
	 */
	private MediaPlayer player;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_ddtx);
		// Lets the alert appear over the lock screen and turn the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        
		ViewUtils.inject(this);
		
		// driverid and phone come from the "dalsaren" preferences and are sent with the grab
		// request.
		driverid = SharePreferUtils.getLongSharePref(OrderFormRemind.this, "dalsaren", "driverid");
		phone = SharePreferUtils.getStringSharePref(OrderFormRemind.this, "dalsaren", "phone");
		PushOrderVo qdInfo = (PushOrderVo) getIntent().getSerializableExtra("qdInfo");
		// When true, the screen only shows the order: no ringtone, no ignore button, and the back
		// image stays visible.
		boolean qdActivity = getIntent().getBooleanExtra("qdActivity", false);
		if(qdActivity){
			title_ddxt_activityId.setText("订单信息");
			//设置成不可点击
			tv_ddxt_hlbdId.setVisibility(View.GONE);
			
		}else{
			img_item_ddgl_imgbackId.setVisibility(View.GONE);
			//抢单提醒时，需要播放铃声
			MediaPlayer mp=new MediaPlayer();
			player = mp;
			try {
				// The sound is read from assets through a file descriptor with offset and length,
				// because an asset may sit inside the package file.
				AssetFileDescriptor fileDescriptor = getAssets().openFd("push.mp3");
				mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				// The descriptor can be closed once setDataSource returns; the player keeps its
				// own copy.
				fileDescriptor.close();
				mp.prepare();
				mp.start();
			} catch (IOException e) {
				// If loading fails, the screen still works, just without sound.
				e.printStackTrace();
			}
				
		}
		Log.e("info", "接收透传(抢单)qdInfo----》"+qdInfo);
		// If there is no order, orderid stays 0 and the views keep their layout text.
		if(qdInfo!=null){
			orderid = qdInfo.getOrderid();
			initActivityInfo(qdInfo);
		}
		
		// The countdown runs in both modes.
		timerCount();
		
	}
	private void initActivityInfo(PushOrderVo qdInfo) {
		timetype = qdInfo.getTimetype();
		// A timetype other than 0 or 1 leaves the background unchanged.
		if(timetype ==0)
		{
			//顺风车
			img_chengge_bacImgId.setBackgroundResource(R.drawable.qdtx_yydan);
		}else if(timetype ==1){
			//包单车
			img_chengge_bacImgId.setBackgroundResource(R.drawable.qdtx_bd);
		}
		
		//抢单距离
		if(qdInfo.getDistance()>0){
			// Shown only when getDistance() is positive; the text is the driver distance followed
			// by "Km".
			tv_ddtx_distanceId.setText(qdInfo.getDriverdistance()+"Km");
		}
		if(qdInfo.getServicetime()!=null){
			tv_ddtx_Time_tId.setText(df.format(qdInfo.getServicetime())+"");
		}
		//地址
		List<UserAddrVo> location = qdInfo.getAddrvos();
		// The first address is the start, the last is the destination, and any in between are
		// waypoints. With 4 addresses, subList(1, 3) gives indexes 1 and 2 as waypoints. With 2
		// there is no waypoint list. With 1, start and destination are the same entry.
		if(location!=null&&location.size()>0){
			// The text is set only when name, city and district are all non-null, as "name
			// (citydistrict)".
			if(location.get(0).getCity()!=null&&location.get(0).getDistrict()!=null&&location.get(0).getName()!=null){
				tv_item_ddtx_FromId.setText(location.get(0).getName()+" ("+location.get(0).getCity()+location.get(0).getDistrict()+")");
			}
			if(location.size()>2){
				lin_ddtx_tujingdiId.setVisibility(View.VISIBLE);
				Log.e("info", "显示控件*"+location.size());
				datas = location.subList(1, location.size()-1);
				adapter = new DDXQ_TJD_Adapter(OrderFormRemind.this, datas);
				lv_ddtx_tjd_Id.setAdapter(adapter);
			}
			if(location.get(location.size()-1).getCity()!=null&&location.get(location.size()-1).getDistrict()!=null&&location.get(location.size()-1).getName()!=null){
				tv_item_ddtx_ToId.setText(location.get(location.size()-1).getName()+" ("+location.get(location.size()-1).getCity()+location.get(location.size()-1).getDistrict()+")");
			}
		}
		
		//特殊要求
		List<RequireCodeVo> tsyqInfos = qdInfo.getRequirecodes();
		if(tsyqInfos!=null&&tsyqInfos.size()>0){
			for(RequireCodeVo tsyqText : tsyqInfos){
				// The name is appended only when its description is non-null, each followed by a
				// space. An empty or null list hides the whole section instead.
				if(tsyqText.getDescription()!=null){
					tv_ddtx_tsyqInfoId.append(tsyqText.getName()+" ");
				}
			}
		}else{
			rel_ts_tsxqId.setVisibility(View.GONE);
		}
		//用户备注
		if(qdInfo.getRemarks()!=null){
			// Null remarks hide the remarks row; otherwise the text is shown.
			tv_ddtx_yhbzInfoId.setText(qdInfo.getRemarks()+"");
		}else{
			rel_ts_yhbzId.setVisibility(View.GONE);
		}
		
		//价格
		if(qdInfo.getAllprice()+""!=null)
		{
			tv_ddtx_jgInfoId.setText(qdInfo.getAllprice()+"");
		}
		
		
	}
	/**
	 * xUtils sends clicks from all three views to this one handler.
	 */
	@OnClick({R.id.tv_ddxt_hlbdId,R.id.img_item_ddgl_imgbackId,R.id.btn_ddtx_qd})
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_item_ddgl_imgbackId:
			//返回抢单列表
			finish();
			break;
		case R.id.tv_ddxt_hlbdId:
			// The ignore text just closes the alert, as the back image does.
			finish();
			break;
		case R.id.btn_ddtx_qd:
			//手动抢单，提交抢单信息
			count++;
			// count is reset only when a grab fails, so one grab is out at a time. Later taps only
			// show the toast.
			if(count==1){
				
				commitQDInfo();
			}else{
				Toast.makeText(getApplicationContext(), "数据已提交，不可以重复提交哦。。。^_^", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 手动抢单，提交抢单信息
	 */
	private void commitQDInfo() {
		// Fresh parameters for each attempt, so a retry does not carry values from an earlier one.
		params = new RequestParams();
		params.addQueryStringParameter("driverid", driverid+"");
		// Location comes back asynchronously, and the request is built and sent only inside this
		// callback.
		LocationUtils.start(OrderFormRemind.this, new LocationUtils.LocCallback() {
			@Override
			public void response(double x, double y, String address, String cityCode, String city) {

				//获取司机位置信息
				
				// 判断位置信息是否为空
				if (x + "" != null && y + "" != null) {

					lng = x;
					lat = y;

					// No request is sent unless both coordinates are non-zero.
					if(lng!=0.0&&lat!=0.0){
						
						params.addQueryStringParameter("lng",
								lng+"");
						params.addQueryStringParameter("lat",
								lat+"");
						params.addQueryStringParameter("phone",
								phone);
						params.addQueryStringParameter("orderid", orderid+"");
						
						//提交抢单信息
						HttpUtils hUtils = new HttpUtils();
						// The values travel as query-string parameters, even though the method is
						// POST.
						hUtils.send(HttpRequest.HttpMethod.POST, Contact.QD_URL,
								params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Log.e("info", "提交失败!"+arg0.getMessage());
								// Resetting count lets the next tap send a new grab.
								count = 0;
								Toast.makeText(getApplicationContext(), "抢单失败，请重新抢单！", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								if (response.result != null) {
									try {
										JSONObject obj = new JSONObject(
												response.result);
										Log.e("info", "提交抢单信息response.result------->"+response.result);
										// Code 100 opens Count_DownActivity with orderid. Any
										// other code opens FailToQDRemind. Both paths close this
										// screen. A body that is not JSON lets the driver grab again.
										if (obj.getInt("code") == 100) {
											//抢单成功
											Log.e("info", "抢单成功！");
											Intent intent = new Intent(OrderFormRemind.this, Count_DownActivity.class);
											intent.putExtra("orderid", orderid);
											startActivity(intent);
											// Stops the countdown before moving on to the
											// countdown screen.
											task.cancel();
											finish();
											
										}else{
											//提交失败
											startActivity(new Intent(OrderFormRemind.this , FailToQDRemind.class));
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that is not JSON counts as a failure: count is
										// reset so the driver can try again.
										count = 0;
										Toast.makeText(getApplicationContext(), "抢单失败，请重新抢单！", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * The running countdown task. The grab success path also cancels it.
	 */
	TimerTask task;
	// 自动取消的时间定义为2分钟
	private int time = 120;
	/**
	 * One timer per screen; onDestroy cancels it.
	 */
	private Timer timer = new Timer();

	public void timerCount() {
		task = new TimerTask() {
			@Override
			public void run() {
				// Timer runs on a background thread, so the check, the decrement and finish() run
				// on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// time is checked before it is decreased. The first tick sees 120, and the
						// tick about 120 seconds later sees 0 and closes the screen.
						if (time <= 0) {
							task.cancel();
							OrderFormRemind.this.finish();
						} 
						
						time--;

					}
				});
			}
		};

		// First tick at once, then one every 1000 ms.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown and the ringtone end with the screen.
		timer.cancel();
		if (player != null) {
			player.release();
		}
	}
}
