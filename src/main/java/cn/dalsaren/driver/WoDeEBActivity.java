/*
 * Shows the driver's points balance and a paged list of point records. onCreate reads the first
 * stored InitVo row for driverid and phone, registers the pull-up listener, builds the adapter
 * over datas, and requests page 1 when a network is active; with no network it shows the
 * empty-state background instead. loadData posts the page, page size, driverid and phone to
 * Contact.YHJF_URL. On code 100 it sets the balance text and appends the returned page to datas.
 * Each pull waits three seconds on a worker thread before requesting, and judgeDatas toggles the
 * background from whether datas holds any rows.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dalsaren.driver.android.adapter.WDEBAdapter;
import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.IntegralRecordDetailVo;
import cn.dalsaren.driver.android.bean.IntegralRecordVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.view.MyDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WoDeEBActivity extends Activity {
	@ViewInject(R.id.rel_wdeb_bgImgId)
	private RelativeLayout rel_wdeb_bgImgId;
	@ViewInject(R.id.wdeb_tvId)
	private Button wdeb_tvId;
	@ViewInject(R.id.lv_wdeb_listViewId)
	private PullToRefreshListView lv_wdeb_listViewId;
	private Handler handler;
	/**
	 * Every page loaded so far, in the order responses arrive. The adapter reads this same list,
	 * so each change is followed by notifyDataSetChanged.
	 */
	private List<IntegralRecordDetailVo> datas;
	/**
	 * The last page requested, starting at 1. A pull-up increments it before requesting, and
	 * onFailure steps it back by one.
	 */
	private int currentpage = 1;
	/**
	 * Page size, sent to the server as maxresult.
	 */
	private int maxresult = 30;
	private boolean isRequesting = false;

	private WDEBAdapter adapter;
	private DbUtils dbUtils;
	private long driverid;
	private String phone;
	/**
	 * Holds only the page last returned by the server. judgeDatas decides the empty-state
	 * background from the accumulated datas, not from this page alone.
	 */
	private List<IntegralRecordDetailVo> list;
	private MyDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdeb);
		ViewUtils.inject(this);
		handler = new Handler();
		// The loading dialog stays up until a response or failure dismisses it, or until the
		// offline branch below dismisses it.
		dialog = new MyDialog(this, R.style.Translucent_NoTitle);
		dialog.show();
		rel_wdeb_bgImgId.setVisibility(View.GONE);
		// 获取数据库里面的数据
		dbUtils = DbUtils.create(this, "dalsaren.db");
		try {
			// Only the first stored row is used. With no rows nothing is requested, and the
			// loading dialog stays shown.
			List<InitVo> list = dbUtils.findAll(InitVo.class);
			if (list.size() != 0) {
				InitVo initvo = list.get(0);
				if (initvo != null) {
					driverid = initvo.getDriverid();
					phone = initvo.getPhone();
					Log.e("info", "driverid---" + driverid + "phone---" + phone);
					if (driverid + "" != null && phone != null) {
						// The listener is registered before datas and adapter exist, but it reads
						// them only when a pull fires, which is after the lines below have created
						// them.
						loadOrRefreshData();
						datas = new ArrayList<IntegralRecordDetailVo>();
						adapter = new WDEBAdapter(this, datas);
						lv_wdeb_listViewId.setAdapter(adapter);
						if (isNetworkConnected()) {
							// 加载数据-并设置网络状态
							loadData(currentpage, maxresult);
						} else {
							dialog.dismiss();
							rel_wdeb_bgImgId.setVisibility(View.VISIBLE);
							// Duration 0 is Toast.LENGTH_SHORT.
							Toast.makeText(this, "网络好像不给力哦，请检查您的网络设置", 0).show();
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击返回箭头 返回上一个界面
	 */
	@OnClick(R.id.wdeb_backImgId)
	public void onBack(View view) {
		finish();
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives false; otherwise the result is isAvailable, which says nothing
		// about whether the server can be reached.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
		
	}

	/**
	 * The parameters shadow the fields of the same name, so the callbacks below see the page that
	 * was requested rather than the current field value.
	 */
	private void loadData(int currentpage, int maxresult) {
		HttpUtils hUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentpage", currentpage + "");
		params.addQueryStringParameter("maxresult", maxresult + "");
		params.addQueryStringParameter("driverid", driverid + "");
		params.addQueryStringParameter("phone", phone);
		hUtils.send(HttpRequest.HttpMethod.POST, Contact.YHJF_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.e("info", "下载失败！" + exception.getMessage());
						// The failed page is asked for again by the next pull.
						WoDeEBActivity.this.currentpage = currentpage - 1;
						dialog.dismiss();
						judgeDatas();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String str = response.result;
						if (str != null) {
							try {
								JSONObject obj = new JSONObject(response.result);
								int code = obj.getInt("code");
								// Any other code leaves the balance and list untouched, but still
								// dismisses the dialog and runs judgeDatas below.
								if (code == 100) {
									JSONObject obj2 = obj
											.getJSONObject("value");
									IntegralRecordVo integralRecordVo = JSON
											.parseObject(obj2.toString(),
													IntegralRecordVo.class);
									Log.e("info", "下载数据-integraRecordVo--》"
											+ integralRecordVo);
									if (integralRecordVo != null) {
										int integral = integralRecordVo
												.getIntegral();
										if (integral + "" != null) {
											wdeb_tvId.setText(integral + "");
										}
										list = integralRecordVo.getList();
										// A null or empty page leaves datas unchanged, so the list
										// keeps what earlier pages added.
										if(list != null && list.size()>0){
										datas.addAll(list);
										adapter.notifyDataSetChanged();
										Log.e("info", "// 刷新数据");
										}
									}
								}
								// Reached for any parsed response; a failed request ends in onFailure. Unparsable
								// JSON never gets here, so in those cases the loading dialog
								// remains shown.
								dialog.dismiss();
								judgeDatas();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Decides from the accumulated datas. A null datas counts as empty, so the background shows.
	 */
	private void judgeDatas() {
		if(datas!=null && datas.size()>0){
			rel_wdeb_bgImgId.setVisibility(View.GONE);
		}else{
			rel_wdeb_bgImgId.setVisibility(View.VISIBLE);
		}
	}

	private void loadOrRefreshData() {
		// Only pulling up from the list end is enabled, which drives the page-forward path below.
		lv_wdeb_listViewId.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv_wdeb_listViewId
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new Thread() {
							public void run() {
								try {
									// A fixed three-second wait on the worker thread before the
									// network check and request.
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (isNetworkConnected()) {
									// Clears every accumulated row, then reloads from page 1.
									datas.clear();
									loadData(1, maxresult);
								}
								// This runs on a worker thread, so the list update is posted
								// through handler to the main thread. The indicator stops before
								// the asynchronous response arrives, and the callback notifies the
								// adapter again when it appends rows.
								handler.post(new Runnable() {
									public void run() {
										adapter.notifyDataSetChanged();
										lv_wdeb_listViewId.onRefreshComplete();
									}
								});
							};
						}.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new Thread() {
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (isNetworkConnected()) {
									// When offline the page does not advance; only the refresh
									// indicator is stopped.
									currentpage++;
									loadData(currentpage, maxresult);
								}
								handler.post(new Runnable() {
									public void run() {
										adapter.notifyDataSetChanged();
										lv_wdeb_listViewId.onRefreshComplete();
									}
								});
							};
						}.start();
					}
				});
	}

}
