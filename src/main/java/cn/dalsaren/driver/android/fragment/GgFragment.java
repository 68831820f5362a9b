/*
 * Fetches the notices for the driver stored in the dalsaren preferences with one POST to
 * Contact.GG_URL and shows them through GongGaoAdapter, with gg_no_valueId as the empty-state
 * placeholder. onActivityCreated shows a progress dialog, opens the database and reads driverid
 * and phone. Only when phone is present does it build datas and the adapter and start loadData.
 * The response callback appends the parsed notices to datas, keeps the same parsed list in list
 * for the detail screen, closes the dialog and sets the placeholder. Taps accumulate in
 * clickedItem for the fragment's lifetime.
 */
package cn.dalsaren.driver.android.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dalsaren.driver.GongGaoInfo;
import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.adapter.GongGaoAdapter;
import cn.dalsaren.driver.android.bean.GongGao;
import cn.dalsaren.driver.android.bean.GongGaoClicked;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice list for the stored driver. A tap hides the row's new marker, records the tap in
 * dalsaren.db and opens the notice detail.
 */
public class GgFragment extends Fragment {
	
	@ViewInject(R.id.lv_GgId)
	private ListView lv_GgId;
	/**
	 * Backs the adapter; it is created only when phone is present and stays null otherwise.
	 */
	private List<GongGao> datas;
	@ViewInject(R.id.gg_no_valueId)
	private RelativeLayout gg_no_valueId;
	private long driverid;
	private String phone;
	private GongGaoAdapter adapter;
	/**
	 * Last parsed notice list, handed whole to the detail screen; null until a code-100 answer
	 * arrives.
	 */
	private List<GongGao> list;
	private MyDialog dialog;
	/**
	 * Grows by one entry per tap and is never cleared, so it holds every tap made in this
	 * fragment.
	 */
	private List<GongGaoClicked> clickedItem;
	private DbUtils dbUtils;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gg, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gg_no_valueId.setVisibility(View.GONE);
		//显示进度对话框
		dialog=new MyDialog(getActivity(), R.style.Translucent_NoTitle);
		dialog.show();
		//5,创建数据库实例
		dbUtils=DbUtils.create(getActivity(), "dalsaren.db");
		//获取司机id,千万变量名不能和包名或者类名一样
		driverid=SharePreferUtils.getLongSharePref(getActivity(), "dalsaren", "driverid");
		phone=SharePreferUtils.getStringSharePref(getActivity(), "dalsaren", "phone");
		// Without a phone the placeholder is shown, but setup continues: the item listener below
		// is still installed even though no adapter is set.
		if(phone==null){
			dialog.dismiss();
			gg_no_valueId.setVisibility(View.VISIBLE);
		}
		// String.valueOf on a long never returns null, so this test depends only on phone; a
		// driverid of 0 is still sent.
		if(phone!=null&&String.valueOf(driverid)!=null){
			datas=new CopyOnWriteArrayList<GongGao>();
			adapter=new GongGaoAdapter(getActivity(), datas);
			//判断网络连接是否可用
			if (isNetworkConnected()) {
				loadData();
			}else{
				dialog.dismiss();
				gg_no_valueId.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "网络好像不给力哦，请检查您的网络设置", 0).show();
			}
			//6,设置适配器
			lv_GgId.setAdapter(adapter);
		}
		//7,初始化保存项数据的集合实例
		clickedItem=new ArrayList<GongGaoClicked>();
		//8,点击监听
		lv_GgId.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//隐藏最新标志
				ImageView iv=(ImageView) view.findViewById(R.id.ivNewId);
				iv.setVisibility(View.GONE);
				//9,将点击过的项记入集合，然后将结合存入数据库
				GongGaoClicked g=new GongGaoClicked();
				// Saves the row position, not the notice id, so tapping the third row stores 2.
				g.setId(position);
				clickedItem.add(g);
				try {
					// Writes the whole clickedItem list on every tap, so the second tap saves both
					// entries, including the first one again.
					dbUtils.saveAll(clickedItem);
				} catch (DbException e) {
					e.printStackTrace();
				}
				//点击后跳转
				Intent intent = new Intent(getActivity(), GongGaoInfo.class);
				// The adapter's item id for the tapped row, passed as the id extra.
				intent.putExtra("id", id);
				Log.e("info", "公告ID---->"+id);
				// Passes the full list from the last code-100 response, or null if none has
				// arrived yet.
				intent.putExtra("gg", (Serializable) list);
				startActivity(intent);
			}
		});
	}
	
	//连接是否可用
public boolean isNetworkConnected() {  
	    FragmentActivity activity= getActivity();  
	    getActivity();
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) activity  
	            .getSystemService(activity.CONNECTIVITY_SERVICE);  
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	    if (mNetworkInfo != null) {  
	        return mNetworkInfo.isAvailable();  
	    }  
	      
	    return false;
	}

	private void loadData() {
		// 定义HttpUtils
		HttpUtils hutils = new HttpUtils();
		// 请求参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("driverid",String.valueOf(driverid));
		Log.i("info", "提交前：driverid--》"+driverid);
		params.addQueryStringParameter("phone", phone);
		Log.i("info", "提交前：phone--》"+phone);
		hutils.send(HttpRequest.HttpMethod.POST, Contact.GG_URL, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("info", "下载失败！");
				dialog.dismiss();
				gg_no_valueId.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				Log.e("info", "下载成功！----》" + res.result);
				if (res.result != null) {
					try {
						JSONObject obj = new JSONObject(res.result);
						int code = obj.getInt("code");
						// Rows are appended to datas without clearing it; loadData runs once per
						// onActivityCreated, so the list holds a single response.
						if (code == 100) {
							JSONArray array = obj.getJSONArray("value");
							list = JSON.parseArray(array.toString(), GongGao.class);
							Log.i("info", "list>" + String.valueOf(list));
							datas.addAll(list);
							adapter.notifyDataSetChanged();
						} 
						// Runs for any parsed code. onFailure and the JSON catch do their own dialog and
						// placeholder update.
						dialog.dismiss();
						// The placeholder follows the list size, so a code other than 100 on an
						// empty list shows it.
						if(datas!=null&&datas.size()>0){
							gg_no_valueId.setVisibility(View.GONE);
						}else{
							gg_no_valueId.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						gg_no_valueId.setVisibility(View.VISIBLE);
					}
				} 
			}
		});
	}
	
}
