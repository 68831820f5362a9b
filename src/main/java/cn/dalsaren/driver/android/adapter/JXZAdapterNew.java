/*
 * Adapts a caller-supplied list of OrderVo orders to an Android list view: the row count and items
 * come straight from that list by position, and each row's id is the order's id. Each getView call
 * inflates a new item_ddgl row and looks up its state, route, time and status views.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.OrderVo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.List;

public class JXZAdapterNew extends BaseAdapter {
	private Context context;
	private List<OrderVo> datas;
	private RequestParams params;
	private long orderid;
	private long driverid;
	private String phone;
	private HttpUtils hUtils;
	private SimpleDateFormat df;
	private String url;
	/**
	 * Static, so one value is shared by every adapter instance and can be read without one.
	 */
	public static boolean flush = false;

	public JXZAdapterNew(Context context, List<OrderVo> datas,
			RequestParams params, long driverid, String phone) {
		super();
		this.context = context;
		// Keeps the caller's list by reference, so changes the caller makes to it show up on the
		// next getCount or getView.
		this.datas = datas;
		this.params = params;
		this.driverid = driverid;
		this.phone = phone;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException from List.get.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the order's id rather than the position, so a row keeps its id if the list is
		// reordered.
		return datas.get(position).getOrderid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With a null parent, the layout_ attributes on item_ddgl's root are not applied.
		View v = LayoutInflater.from(context).inflate(
				R.layout.item_ddgl, null);
		TextView shState = (TextView) v
				.findViewById(R.id.tv_item_lv_ddgl_shStateId);
		TextView from = (TextView) v.findViewById(R.id.tv_item_ddgl_FromId);
		TextView to = (TextView) v.findViewById(R.id.tv_item_ddgl_ToId);
		TextView time = (TextView) v.findViewById(R.id.tv_item_ddgl_timeId);
		final Button status = (Button) v.findViewById(R.id.btn_ddgl_statusId);
		return v;
	}

}
