/*
 * Shows the driver's orders with statuses 1 to 5 in a pull-to-refresh list, fetched page by page
 * from the order list URL. onActivityCreated reads the driver id and phone from the "dalsaren"
 * preferences, wires the pull listeners and item clicks, and loads page 1. Pulls call loadData on
 * worker threads, and its callback fills the shared list, then calls judgeData to show either the
 * list or the no-data layout. Views, adapter, list, dialog and page counter are static, so the
 * public static autoRefresh and loadData work without an instance, but onActivityCreated must have
 * run first to set them.
 */
package cn.dalsaren.driver.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dalsaren.driver.OrderFormInfo;
import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.adapter.JXZAdapter;
import cn.dalsaren.driver.android.bean.OrderVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JXZFragment extends Fragment{

	/**
	 * Filled by ViewUtils.inject in onCreateView; static so the static loaders can reach it.
	 */
	@ViewInject(R.id.lv_jxz_finishId)
	static PullToRefreshListView lv_jxz_finishId;


	@ViewInject(R.id.ddgl_no_valueId)
	private static RelativeLayout tv_no_data_textId;


	private Context context;
	private static MyDialog myDialog;

	private DbUtils dbUtils;

	static JXZAdapter adapter;
	static int type = 0;
	private static RequestParams params;
	private static String phone;
	private static long driverid;
	private static  int currentpage = 1;//当前页
	static int maxresult = 30;//每页多少条数据
	/**
	 * The adapter is built over this same list, so clear and addAll here appear in the list on the
	 * next notifyDataSetChanged.
	 */
	private static List<OrderVo> datas;
	/**
	 * Static because the static autoRefresh posts to it; the pull threads post to the instance
	 * handler below.
	 */
	static Handler freshHandler = new Handler();
	private Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jxz_finish, null);
		// Must run before onActivityCreated, which uses the injected views.
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Shown again only when credentials or network are missing, or when judgeData finds the
		// list empty.
		tv_no_data_textId.setVisibility(View.GONE);//隐藏
		myDialog = new MyDialog(getActivity(),R.style.Translucent_NoTitle);
		myDialog.show();
		driverid = SharePreferUtils.getLongSharePref(getActivity(), "dalsaren", "driverid");
		phone = SharePreferUtils.getStringSharePref(getActivity(), "dalsaren", "phone");
		datas = new CopyOnWriteArrayList<>();
		adapter = new JXZAdapter(getActivity(), datas,driverid,phone);
		// A null phone or a driver id of zero or less counts as not logged in; the next check is
		// its exact opposite, so exactly one branch runs.
		if(phone==null||driverid<=0){
			myDialog.dismiss();
			tv_no_data_textId.setVisibility(View.VISIBLE);
		}
		if(phone!=null&&driverid>0){
			// Listeners and adapter are set before the first request so its reply lands in an
			// attached list.
			loadOrRefreshData();
			lv_jxz_finishId.setAdapter(adapter);
			if(isNetworkConnected()){
				loadData(type,1,maxresult);
			}else{
				myDialog.dismiss();
				tv_no_data_textId.setVisibility(View.VISIBLE);
				Toast.makeText(context, "网络好像不给力哦，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			}
			lv_jxz_finishId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if(isNetworkConnected()){
						// 条目id的首位是订单状态，其余是订单号
						String ids = new String(id+"");
						String state = ids.substring(0,1);
						String orderid = ids.substring(1, ids.length());
						Intent intent = new Intent(getActivity(), OrderFormInfo.class);
						intent.putExtra("orderid", Long.parseLong(orderid));
						// State 6 opens the detail with the finish flag and also reloads page 1 in
						// the background.
						if(state.equals("6")){
							intent.putExtra("finish", true);
							autoRefresh();
						}
						
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "当前网络好像不给力哦，请检查您的网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}


	/**
	 * Called after every load outcome to switch between the list and the no-data layout.
	 */
	private static void judgeData() {
		if(datas!=null&&datas.size()>0){
			tv_no_data_textId.setVisibility(View.GONE);//隐藏无数据提示
			lv_jxz_finishId.setVisibility(View.VISIBLE);
		}else{
			tv_no_data_textId.setVisibility(View.VISIBLE);
			lv_jxz_finishId.setVisibility(View.GONE);
		}
	}
	/**
	 * 自动刷新
	 */
	public static void autoRefresh(){
		new Thread(){
			@Override
			public void run() {
				// Resets the counter so the next pull-up asks for page 2.
				currentpage = 1;
				// 加载数据
				loadData(type, 1,maxresult);
				
				// send returns before the reply arrives, so this mainly ends the refresh
				// indicator; the callback does its own notifyDataSetChanged.
				freshHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged(); // 刷新数据
						lv_jxz_finishId.onRefreshComplete(); // 加载完成隐藏正在加载布局
					}
				});
			}
		}.start();
	}
	/**
	 * 加载数据
	 */
	public static void loadData(final int type , final int currentpage, int maxresult){

		HttpUtils httpUtils = new HttpUtils();
		params = new RequestParams();
		params.addQueryStringParameter("driverid", driverid+"");
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("currentpage", currentpage+"");
		params.addQueryStringParameter("maxresult", maxresult+"");
		// A fresh timestamp makes each request URL different.
		params.addQueryStringParameter("flush", System.currentTimeMillis()+"");
		params.addQueryStringParameter("status", "1,2,3,4,5");
		
		// Returns at once; the result comes through the callback below.
		httpUtils.send(HttpRequest.HttpMethod.GET, Contact.ORDER_FORM_LIST_URL,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("info", "下载失败！"+ error.getMessage());
				if(currentpage>1){	// a failed pull-up: the next one asks for this page again
					// The parameter shadows the static field, so the class name is needed to write
					// the counter.
					JXZFragment.currentpage = currentpage - 1;
				}
				myDialog.dismiss();
				judgeData();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				if(resultInfo.result!=null){
					try {
						JSONObject obj = new JSONObject(resultInfo.result);				
						int code = obj.getInt("code");
						// Code 110 on page 1 empties the list without adding anything, so
						// judgeData then shows the no-data layout; on later pages 110 changes
						// nothing.
						if((code == 100||code==110)&&currentpage==1){
							datas.clear();//成功  刷新为第一页时    需要清除所有数据，重新添加数据
							Log.e("info","清除数据"+datas.size()+"");	
						}if(code==100){
							JSONArray array = obj.getJSONArray("value");
							// fastjson maps each element of the value array to an OrderVo.
							List<OrderVo> orderList = JSON.parseArray(array.toString(), OrderVo.class);
							if(orderList!=null){	
								Log.e("info", "订单进行中列表orderList.size()--》"+orderList.size());
								datas.addAll(orderList);
								adapter.notifyDataSetChanged();
							}
						}
						// Dismissed after any reply that parses, whatever its code, but not after
						// a failed request or a bad reply: onFailure and the catch do that.
						myDialog.dismiss();
						judgeData();
					} catch (JSONException e) {
						e.printStackTrace();
						myDialog.dismiss();
						judgeData();
					}
				}
			}
		});
	}

	private void loadOrRefreshData() {

		// 设置刷新的模式，有两种，一种是顶部下拉和底部下拉
		lv_jxz_finishId.setMode(PullToRefreshBase.Mode.BOTH); // 加载更多在底部，刷新在顶部
		// 设置刷新监听事件
		lv_jxz_finishId.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新数据  加载第1页数据

				new Thread() {
					public void run() {
						try {
							// The request starts only after this three-second delay, whatever the
							// user does meanwhile.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (isNetworkConnected()) {
							currentpage = 1;
							// Set before the request on every successful pull-down.
							JXZAdapter.flush = true;
							loadData(type, 1,maxresult);	
							
							Log.e("info","重新加载数据");
						}
						// Runs even when offline, so the refresh indicator always closes.
						handler.post(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged(); // 刷新数据
								lv_jxz_finishId
										.onRefreshComplete(); // 加载完成隐藏正在加载布局
							}
						});
					};
				}.start();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// 加载更多是上拉加载
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isNetworkConnected()) {// 当网络通畅时，来加载更多的数据
							// The prefix increment moves the shared counter before the request:
							// with page 1 shown, this asks for page 2 and leaves currentpage at 2.
							// When offline the counter is left unchanged.
							loadData(type, ++currentpage,maxresult);
						}
						handler.post(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged(); // 刷新数据
								lv_jxz_finishId
										.onRefreshComplete(); // 加载完成隐藏正在加载布局
							}
						});
					};
				}.start();
			}
		});

	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is static, so this dismisses whichever dialog was made last.
		myDialog.dismiss();
	}

	
	/**
	 * 判断网络是否连接
	 */
	public boolean isNetworkConnected() {
		// A detached fragment (a pull's thread may outlive it), like no active network,
		// counts as not connected.
		if (getActivity() == null) {
			return false;
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// isAvailable reports whether the active network can be used, which may differ from
			// being connected.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
}
