/*
 * Shows finished orders in a list, one row per OrderVo, with its service time, its first and last
 * address and a final status label. Rows reuse their inflated view through a ViewHolder that
 * xUtils fills from the annotated ids, so a recycled row is only rebound with new text.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.OrderVo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @ClassName: FinishAdapter
 * @Description: 已结束订单列表
 */
public class FinishAdapter extends BaseAdapter {
	private Context context;
	private List<OrderVo> datas;
	private SimpleDateFormat df;

	public FinishAdapter(Context context, List<OrderVo> datas) {
		super();
		this.context = context;
		this.datas = datas;
		// One formatter per adapter, giving the row's time text minute precision.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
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
		// The order id serves as the row id.
		return datas.get(position).getOrderid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == convertView) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lv_ddgl, null);
			// Fills the holder's annotated fields from the new row, so later rebinds of this view
			// skip the lookups by id.
			ViewUtils.inject(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.tv_item_ddgl_timeId.setText(df.format(datas.get(position)
				.getServicestime()));

		// The first address is the origin; an order with an empty address list throws
		// IndexOutOfBoundsException here.
		String district = datas.get(position).getAddrvos().get(0).getDistrict();
		String name = datas.get(position).getAddrvos().get(0).getName();
		String city = datas.get(position).getAddrvos().get(0).getCity();
		// City and district are added in parentheses only when both are non-null and the district
		// is not the placeholder text; otherwise only the name shows, for example when the
		// district is null.
		if (null != district
				&& !district.equals("暂无详细地址")
				&& null != city) {
			vHolder.tv_item_ddgl_FromId.setText(name + " (" + city + district
					+ ")");
		} else {
			vHolder.tv_item_ddgl_FromId.setText(name);
		}

		// The last address is the destination; for an order with a single address, origin and
		// destination are the same entry.
		String districtTo = datas.get(position).getAddrvos()
				.get(datas.get(position).getAddrvos().size() - 1).getDistrict();
		String nameTo = datas.get(position).getAddrvos()
				.get(datas.get(position).getAddrvos().size() - 1).getName();
		String cityTo = datas.get(position).getAddrvos()
				.get(datas.get(position).getAddrvos().size() - 1).getCity();
		if (null != districtTo
				&& !districtTo.equals("暂无详细地址") && null != cityTo) {
			vHolder.tv_item_ddgl_ToId
					.setText(nameTo + " (" + cityTo + districtTo + ")");
		} else {
			vHolder.tv_item_ddgl_ToId.setText(nameTo);
		}

		int state = datas.get(position).getState();
		Log.e("info", "订单状态state---》" + state);
		// Only state 6 reads as completed; every other state is labelled as ended.
		if (state == 6) {
			vHolder.tv_item_lv_ddgl_wc_shStateId.setText("已完成");
		} else {
			vHolder.tv_item_lv_ddgl_wc_shStateId.setText("已结束");
		}
		return convertView;
	}

	class ViewHolder {
		// 时间
		@ViewInject(R.id.tv_item_ddgl_wc_timeId)
		TextView tv_item_ddgl_timeId;
		// 起始地
		@ViewInject(R.id.tv_item_ddgl_wc_FromId)
		TextView tv_item_ddgl_FromId;
		// 终点
		@ViewInject(R.id.tv_item_ddgl_wc_ToId)
		TextView tv_item_ddgl_ToId;
		// 审核状态
		@ViewInject(R.id.tv_item_lv_ddgl_wc_shStateId)
		TextView tv_item_lv_ddgl_wc_shStateId;
	}

}
