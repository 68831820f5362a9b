/*
 * Lists orders matching the status filter 6,100 for the driver whose id and phone are in the
 * dalsaren preferences, in pages of 30 with pull-to-refresh. onActivityCreated shows a progress
 * dialog and stops at the placeholder if the id or phone is missing. Otherwise it installs the
 * refresh listeners, builds datas and the adapter, and asks for page 1. loadData sends a GET built
 * from the currentpage field. Its callback clears datas on a page-1 answer, appends rows on code
 * 100, closes the dialog and lets judgeData choose between list and placeholder. Pull-down resets
 * currentpage to 1, pull-up advances it, and a failed request steps it back.
 */
package cn.dalsaren.driver.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import cn.dalsaren.driver.android.adapter.FinishAdapter;
import cn.dalsaren.driver.android.bean.OrderVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class FinishFragment extends Fragment {
	@ViewInject(R.id.lv_jxz_finishId)
	private PullToRefreshListView lv_jxz_finishId;
	@ViewInject(R.id.ddgl_no_valueId)
	private RelativeLayout tv_no_data_textId;
	private long driverid;
	private String phone;
	private Handler handler=new Handler();
	private int type=1;
	/**
	 * 1-based page sent to the server; both refresh threads and the failure callback write it.
	 */
	private int currentpage=1;
	private int maxresult=30;
	private List<OrderVo> datas;
	private FinishAdapter adapter;
	private Context context;
	private MyDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.jxz_finish, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context=getActivity();
		
		tv_no_data_textId.setVisibility(View.GONE);
		dialog=new MyDialog(getActivity(), R.style.Translucent_NoTitle);
		// Shown before any check, so the early-return and offline paths below dismiss it
		// themselves.
		dialog.show();
		//获取司机id,千万变量名不能和包名或者类名一样
			driverid=SharePreferUtils.getLongSharePref(getActivity(), "dalsaren", "driverid");
			
			phone=SharePreferUtils.getStringSharePref(getActivity(), "dalsaren", "phone");
			
			// A missing phone or an id of 0 or less ends setup here with the placeholder shown;
			// datas, the adapter and both listeners are then never set.
			if(phone==null||driverid<=0){
				dialog.dismiss();
				tv_no_data_textId.setVisibility(View.VISIBLE);
				return;
			}
			
		// Mode BOTH enables both pull-down and pull-up; the listeners use datas and the adapter,
		// which are created on the next lines.
		loadOrRefreshData();      //刷新加载数据
		datas=new CopyOnWriteArrayList<OrderVo>();
		adapter=new FinishAdapter(getActivity(),datas);
		lv_jxz_finishId.setAdapter(adapter);
		if(isNetworkConnected()){
			// The currentpage field is still 1 here, and that field is what the request sends.
			loadData(type,1,maxresult);   //加载数据
		}else{
			dialog.dismiss();
			tv_no_data_textId.setVisibility(View.VISIBLE);
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, "网络好像不给力哦，请检查您的网络设置", 0).show();
		}
		
		lv_jxz_finishId.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(isNetworkConnected()){
					Intent intent=new Intent(getActivity(),OrderFormInfo.class);
					// The adapter's item id for the tapped row becomes orderid, and finish=true is
					// sent along with it.
					intent.putExtra("orderid",id);
					intent.putExtra("finish", true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "当前网络好像不给力哦，请检查您的网络设置", 0).show();
				}
			}});

	}
	
	/**
	 * Null-safe: a null or empty datas shows the placeholder and hides the list.
	 */
	private void judgeData(){
		if (datas != null && datas.size() > 0) {
			tv_no_data_textId.setVisibility(View.GONE);
			lv_jxz_finishId.setVisibility(View.VISIBLE);
		} else {
			tv_no_data_textId.setVisibility(View.VISIBLE);
			lv_jxz_finishId.setVisibility(View.GONE);
		}
	}
	
	//连接是否可用
		public boolean isNetworkConnected() {  
				FragmentActivity activity= getActivity();  
			    ConnectivityManager mConnectivityManager = (ConnectivityManager) activity  
			            .getSystemService(activity.CONNECTIVITY_SERVICE);  
			    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
			    // No active network counts as not connected.
			    if (mNetworkInfo != null) {  
			        return mNetworkInfo.isAvailable();  
			    }  
			      
			    return false;
			}
	
	/**
	 * The request reads the currentpage and maxresult fields, not the currentPage and maxResult
	 * arguments, so callers set currentpage before calling.
	 */
	private void loadData(final int type,int currentPage,int maxResult){
		Log.e("info", "currentPage------->"+currentPage);

			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("driverid", String.valueOf(driverid));
			Log.i("info", "提交前：driverid--》"+driverid);
			params.addQueryStringParameter("phone", phone);
			Log.i("info", "提交前：phone--》"+phone);
			params.addQueryStringParameter("currentpage", String.valueOf(currentpage));
			params.addQueryStringParameter("maxresult", String.valueOf(maxresult));
			params.addQueryStringParameter("status","6,100");
			// The current time makes each request URL unique, so an HTTP cache cannot answer with
			// an earlier page.
			params.addQueryStringParameter("nochaca",String.valueOf(System.currentTimeMillis()));
			httpUtils.send(HttpRequest.HttpMethod.GET, Contact.ORDER_FORM_LIST_URL, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("info", "下载失败！"+error.getMessage());
					if(currentPage>1){	// a failed pull-up: the next one asks for this page again
						// E.g. pull-up raises currentpage from 2 to 3 and passes 3; on failure
						// currentpage returns to 2, so the next ++ asks for 3 again.
						currentpage = currentPage - 1;
					}
					dialog.dismiss();
					judgeData();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(arg0.result!=null){
						Log.i("info", "下载成功&--》！"+arg0.result);
						try {
							JSONObject obj=new JSONObject(arg0.result);
							int code=obj.getInt("code");
							// Only a page-1 answer with code 100 or 110 clears the list, so
							// pull-down replaces it while later pages append. E.g. after three
							// pages, a pull-down answered with code 100 leaves only page 1's rows;
							// with code 110 the list ends empty and judgeData shows the
							// placeholder.
							if((code==100&&currentpage==1)||(code==110&&currentpage==1)){
								datas.clear();
								Log.e("info", "清除数据"+datas.size());
							}
							if (code == 100) {
								JSONArray array=obj.getJSONArray("value");
								List<OrderVo> orderList = JSON.parseArray(array.toString(), OrderVo.class);
								// An empty page leaves datas and the adapter untouched.
								if(orderList.size()!=0){
									datas.addAll(orderList);   //点击上拉加载时需要,使得加载更多的日志添加到集合中,该代码为了实现刷新时异步加载数据,每个项目都不同
									adapter.notifyDataSetChanged();
								}
							} 
							// Runs for any parsed code, so the dialog closes even when no rows
							// come back. onFailure and the JSON catch do the same.
							dialog.dismiss();
							judgeData();
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							judgeData();
						}
					} 
				}
			});	
	}

	private void loadOrRefreshData(){
		lv_jxz_finishId.setMode(PullToRefreshBase.Mode.BOTH);
		lv_jxz_finishId.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Thread(){
					@Override
					public void run() {
						// Reset first, so the page-1 request and the page-1 clear in onSuccess
						// both see 1.
						currentpage = 1;
						loadData(type, 1, maxresult);  //刷新时改为1
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// onRefreshComplete runs after a fixed 3-second wait, not when the
						// response arrives; it is posted through the Handler created with the
						// fragment.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								lv_jxz_finishId.onRefreshComplete();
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
						try {
							// Pull-up waits 3 seconds before sending, then ends the spinner right
							// after the request goes out.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					  // Pre-increment updates the field before the call, so the query and the
					  // currentPage argument carry the same new page, e.g. 1 becomes 2.
					  loadData(type, ++currentpage, maxresult);//更新数据
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								lv_jxz_finishId.onRefreshComplete();
							}
						});
					}
				}.start();
			}
		});
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is created in onActivityCreated before any early return, so it is set here
		// once that method has run.
		dialog.dismiss();
	}
	
}
