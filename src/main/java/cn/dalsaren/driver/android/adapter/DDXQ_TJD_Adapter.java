/*
 * Turns a list of UserAddrVo stops into rows of R.layout.item_ddtx_lv_tjd. Each row shows the
 * stop's name and, when both are known, its city and district. Rows are reused through a
 * ViewHolder: xUtils fills its @ViewInject field, and the holder is stored on the row as its tag,
 * so a reused row skips both inflating and injecting.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.UserAddrVo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 订单提醒 --- 途经地适配器
 * Lists the stops of a pushed order in OrderFormRemind (the addresses between the start and the
 * destination).
 */
public class DDXQ_TJD_Adapter extends BaseAdapter {

	private Context context;
	private List<UserAddrVo> datas;

	public DDXQ_TJD_Adapter(Context context, List<UserAddrVo> datas) {
		super();
		this.context = context;
		this.datas = datas;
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
		// Returns the address's own id rather than the position. An address sent without an id
		// reads as 0, so two such stops report the same item id.
		return datas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// The holder is injected and then tagged on the row. A reused row later takes the else
			// branch and gets back a holder whose TextView is already bound.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ddtx_lv_tjd, null);
			ViewUtils.inject(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		//途经地: written as OrderFormRemind writes the start and the destination, "A (BC)", or
		// just the name when the city or the district is missing.
		String name = datas.get(position).getName();
		String city = datas.get(position).getCity();
		String district = datas.get(position).getDistrict();
		// City and district must both be non-null for the bracket to appear. A stop with a city
		// but no district shows only its name, never a half-filled bracket.
		if (name != null && city != null && district != null) {
			vHolder.tv_ddtx_lv_tjdId.setText(name + " (" + city + district + ")");
		} else {
			vHolder.tv_ddtx_lv_tjdId.setText(name);
		}
		
		return convertView;
	}

	class ViewHolder {
		// 途经地
		@ViewInject(R.id.tv_ddtx_lv_tjdId)
		TextView tv_ddtx_lv_tjdId;
	}

}
