/*
 * Fills a list of grabbable orders, one row per OrderVo, and sends a grab request when a row's
 * button is tapped. getView binds each row through a ViewHolder that xUtils injects and keeps in
 * the view's tag. A click stores the order id and a new dialog in shared fields, then commitQDInfo
 * sends a GET with driver id, phone, saved position, order id and current time. Its callback reads
 * those same fields: code 100 opens Count_DownActivity, any other code opens FailToQDRemind, and a
 * network or JSON error shows a toast.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.Count_DownActivity;
import cn.dalsaren.driver.FailToQDRemind;
import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.OrderVo;
import cn.dalsaren.driver.android.bean.RequireCodeEntity;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.LocationUtils;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QDFragmentAdapter extends BaseAdapter{
	
	/**
	 * Used to inflate rows, read preferences, start location updates, show dialogs and toasts, and
	 * launch the next activity.
	 */
	private Context context;
	private int count =0;
	private List<OrderVo> datas;
	/**
	 * Formats each order's service time as year-month-day hour:minute.
	 */
	private SimpleDateFormat df;
	/**
	 * driverid comes from preferences once; orderid is overwritten by every click and read later
	 * by the response callback, so it holds the most recently clicked order.
	 */
	private long driverid,orderid;
	private String phone;
	/**
	 * Holds the dialog from the latest click; the response callbacks dismiss whatever dialog this
	 * field holds when they run.
	 */
	private MyDialog dialog;
	
	
	/**
	 *	X定位;
	 */
	private double lng;

	/**
	 *	Y定位;
	 */
	private double lat;
	
	/**
	 * datas is kept by reference and must be non-null, because getCount and getView read it
	 * without checks.
	 */
	public QDFragmentAdapter(Context context, List<OrderVo> datas) {
		super();
		this.context = context;
		this.datas = datas;
		/**
		 * 格式化时间
		 */
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		// driverid and phone are read once from the "dalsaren" preferences, so later changes do not
		// reach an existing adapter.
		driverid = SharePreferUtils.getLongSharePref(context, "dalsaren", "driverid");
		phone = SharePreferUtils.getStringSharePref(context, "dalsaren", "phone");

		
	}


	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the order ids, not positions.
		return datas.get(position).getOrderid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A new row is inflated without a parent, its annotated holder fields are injected from
		// it, and the holder is stored in the tag so recycled rows skip the lookups.
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qdfragment_lv, null);
			ViewUtils.inject(vHolder,convertView);
			convertView.setTag(vHolder);
			
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		
		int timeType= datas.get(position).getTimetype();
		// Time type 0 and 1 each pick a matching marker image and button background; any other
		// value sets neither, so the row keeps the images it already had.
		if (timeType==0) {
			vHolder.img_item_qdID.setImageResource(R.drawable.yy_zs);
			vHolder.btn_qd_qdqds.setBackgroundResource(R.drawable.yy_icon);
		}else if (timeType==1) {
			vHolder.img_item_qdID.setImageResource(R.drawable.ss_zs);
			vHolder.btn_qd_qdqds.setBackgroundResource(R.drawable.ss_icon);
		}
		
		// A recycled row may come from a list of one, which hid its bottom.
		vHolder.lin_lv_item_bottomId.setVisibility(View.VISIBLE);
		//如果有且只有一条数据的话就隐藏
		if (datas.size() == 1) {
			vHolder.lin_lv_item_bottomId.setVisibility(View.GONE);
		}
		
		//服务时间
		vHolder.tv_qd_item_timeInfoId.setText(df.format(datas.get(position).getServicestime())+"");
		//起点名字详情地址
		String startName = datas.get(position).getAddrvos().get(0).getName();
		// The first entry of getAddrvos is the start and the last is the end, so every order needs
		// at least one address; with a single address both lines show the same place.
		String startDistrict = datas.get(position).getAddrvos().get(0).getDistrict();
		String startCity = datas.get(position).getAddrvos().get(0).getCity();
		// The bracketed city and district are shown only when all parts are present and the
		// district is not the placeholder string; for name A, city B, district C the text is "A
		// (BC)", otherwise just A.
		if (startName != null && startDistrict != null && !startDistrict.equals("暂无详细地址") && startCity != null) {
			vHolder.tv_qd_item_qdId.setText(startName+" ("+startCity+startDistrict+")");
		}else {
			vHolder.tv_qd_item_qdId.setText(startName);
		}
		//终点名字详情地址
		String endDistrict = datas.get(position).getAddrvos().get(datas.get(position).getAddrvos().size()-1).getDistrict();
		String endName = datas.get(position).getAddrvos().get(datas.get(position).getAddrvos().size()-1).getName();
		String endCity = datas.get(position).getAddrvos().get(datas.get(position).getAddrvos().size()-1).getCity();
		if (endDistrict != null && !endDistrict.equals("暂无详细地址") &&  endCity != null) {
			vHolder.tv_qd_item_zdId.setText(endName+" ("+endCity+endDistrict+")");
		}else {
			vHolder.tv_qd_item_zdId.setText(endName);
		}
		
		List<RequireCodeEntity> tsyqInfos = datas.get(position).getRequirecodes();
		// Only the first requirement code's name is shown; both requirement views are hidden when
		// the list is null or empty.
		if (tsyqInfos != null && !tsyqInfos.isEmpty()) {
			// A recycled row may come from an order without codes, which hid both.
			vHolder.tv_qd_item_tsyqInfoId.setVisibility(View.VISIBLE);
			vHolder.tv_qd_item_tsyqId.setVisibility(View.VISIBLE);
			RequireCodeEntity de = tsyqInfos.get(0);
			if (de != null) {
				String des = de.getName();
				if(des!= null) {
					vHolder.tv_qd_item_tsyqInfoId.setText(des);
				}
			}
		}else {
			vHolder.tv_qd_item_tsyqInfoId.setVisibility(View.GONE);
			vHolder.tv_qd_item_tsyqId.setVisibility(View.GONE);
		}
		
		double price = datas.get(position).getAllprice();
		if (new StringBuilder(price+"").toString() != null) {
			// The price is a double, so 35 shows as "35.0".
			vHolder.tv_qd_item_priceId.setText(price+"");
		}
		
		//距离我多少公里
		vHolder.tv_qd_item_distanceInfofoId.setText(datas.get(position).getDriverdistance()+"");
		
		//抢单
		vHolder.btn_qd_qdqds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click shows a new dialog. A failure or a response with a body dismisses it.
				dialog = new MyDialog(context, R.style.Translucent_NoTitle);
				dialog.show();
				// The position is captured when the row is bound, so the click reads whatever
				// order sits at that index at tap time.
				orderid = datas.get(position).getOrderid();
				commitQDInfo();
			}
		});
		
		
		
		return convertView;
	}
	
	/**
	 * 抢单
	 */
	
	private void commitQDInfo() {
			
		RequestParams params = new RequestParams();
		
		 params.addQueryStringParameter("driverid",driverid+"");
		 LocationUtils.start(context, new LocationUtils.LocCallback() {
			
			@Override
			public void response(double x, double y, String address, String cityCode, String city) {
				Log.e("info", "x--->"+x+"y--->"+y);
				if ((x+"")!=null && (y+"")!=null) {
					lng=x;
					lat=y;
				}else {
					lng=0.0;
					lat=0.0;
				}
			}
		});
		
		// The fix asked for above comes later on the main thread, so the grab takes the last fix
		// LocationUtils saved rather than zero or the one an earlier click left in the fields.
		HashMap<String, String> loc = SharePreferUtils.getLoc(context);
		// A saved "x" and "y" replace the fields; if either is missing the fields keep their last
		// values, and a stored value that is not a number makes parseDouble throw.
		if (loc.get("x") != null && loc.get("y") != null) {
			lng = Double.parseDouble(loc.get("x"));
			lat = Double.parseDouble(loc.get("y"));
		}
		 params.addQueryStringParameter("lng", lng+"");
		 params.addQueryStringParameter("lat", lat+"");
		 params.addQueryStringParameter("phone", phone);
		 Log.e("info", "抢单--phone--"+phone);
		 params.addQueryStringParameter("orderid", orderid+"");
		 Log.e("info", "抢单--orderid--"+orderid);
		 // The current time in milliseconds gives each request a distinct query string.
		 params.addQueryStringParameter("flu",String.valueOf(System.currentTimeMillis()));
		HttpUtils hUtils = new HttpUtils();
		// xUtils sends the request asynchronously and reports through the callback below.
		hUtils.send(HttpRequest.HttpMethod.GET, Contact.QD_URL, params, new RequestCallBack<String>() {

			// A failed request closes the dialog and says so.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("info", "提交失败!"+arg0.getMessage());
				dialog.dismiss();
				Toast.makeText(context, "网络好像不给力哦，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				if (result.result != null) {
					try {
						JSONObject object = new JSONObject(result.result);
						// A body without an integer "code" throws JSONException and lands in the
						// catch below, which closes the dialog and shows a retry toast.
						int code = object.getInt("code");
						// Code 100 passes orderid and isFromQdActivity=true to the countdown
						// screen. A null body is only logged and
						// leaves the dialog open.
						if (code == 100) {
							Log.e("info", "抢单成功！");
							Intent intent = new Intent(context,Count_DownActivity.class);
							intent.putExtra("orderid", orderid);
							intent.putExtra("isFromQdActivity", true);
							dialog.dismiss();
							context.startActivity(intent);
						} else {
							// Any code other than 100 counts as a lost grab.
							dialog.dismiss();
							context.startActivity(new Intent(context, FailToQDRemind.class));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						Toast.makeText(context, "抢单失败，请重新抢单", Toast.LENGTH_SHORT).show();
					}

				}

			}

		});
	}

	
	//ViewHolder
	class ViewHolder{
		
		
		/**
		 * ViewUtils.inject fills each annotated field from the row view by its resource id.
		 */
		@ViewInject(R.id.img_item_qdID)
		ImageView img_item_qdID;
		
		@ViewInject(R.id.tv_qd_item_timeInfoId)
		TextView tv_qd_item_timeInfoId;
		
		@ViewInject(R.id.tv_qd_item_qdId)
		TextView tv_qd_item_qdId;
		
		@ViewInject(R.id.tv_qd_item_zdId)
		TextView tv_qd_item_zdId;
		
		@ViewInject(R.id.tv_qd_item_tsyqInfoId)
		TextView tv_qd_item_tsyqInfoId;
		@ViewInject(R.id.tv_qd_item_tsyqId)
		TextView tv_qd_item_tsyqId;
		
		@ViewInject(R.id.tv_qd_item_distanceInfofoId)
		TextView tv_qd_item_distanceInfofoId;
		
		/**
		 * The field name differs from its resource id, tv_qd_item_pricesId.
		 */
		@ViewInject(R.id.tv_qd_item_pricesId)
		TextView tv_qd_item_priceId;
		
		@ViewInject(R.id.btn_qd_qdqdsId)
		Button btn_qd_qdqds;
		
		@ViewInject(R.id.lin_lv_item_bottomId)
		private TextView lin_lv_item_bottomId;
		
		
	}

}
