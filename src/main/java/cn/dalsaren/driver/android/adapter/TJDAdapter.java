/*
 * Binds one order's route stops to rows: the first entry is shown as the start, the last as the
 * end, and any between as waypoints. Each row gets a marker image, the name with city and
 * district, and the detail address, contact and phone, hiding any of those three that is null.
 * Rows are recycled through an xUtils-injected ViewHolder kept in the view's tag.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.UserAddrVo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class TJDAdapter extends BaseAdapter {

	private Context context;
	private List<UserAddrVo> datasTJD;

	public TJDAdapter(Context context, List<UserAddrVo> datasTJD) {
		super();
		this.context = context;
		this.datasTJD = datasTJD;

	}

	@Override
	public int getCount() {
		// Logs the size on every call; the list must be non-null.
		Log.e("info", "**********datasTJD.size()***********---->"+datasTJD.size());
		return datasTJD.size();
	}

	@Override
	public Object getItem(int position) {
		return datasTJD.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each UserAddrVo's getId, not the position.
		return datasTJD.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Inflates and injects only for new rows; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ddxq_lv_tjd, null);

			ViewUtils.inject(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		//设置布局值
		if (position == 0) {
			vHolder.img_ddxq_tjdImgId.setImageResource(R.drawable.qid);
			
			String startCity = datasTJD.get(0).getCity();
			String startDistrict = datasTJD.get(0).getDistrict();
			
			String startName = datasTJD.get(0).getName();
			if (startName != null) {
				// The start format puts a space before the bracket: name A, city B, district C
				// gives "A (BC)".
				vHolder.tv_ddxq_tjdId.setText(startName+" ("+startCity+startDistrict+")");
			
				String startCallNumFrom= datasTJD.get(0).getPhone();
				String startDetailaddr = datasTJD.get(0).getDetailaddr();
				String startContact=datasTJD.get(0).getContact();
				Log.i("info", "uNa:"+startContact);
				// Each null detail address, contact or phone hides its view with GONE.
				if (startDetailaddr != null) {
					vHolder.tv_ddxq_tjd_addressId.setText(startDetailaddr);
				}else {
					vHolder.tv_ddxq_tjd_addressId.setVisibility(View.GONE);
				}
				
				if (startContact != null) {
					vHolder.tv_ddxq_tjd_UserNameId.setText(startContact);
				}else {
					vHolder.tv_ddxq_tjd_UserNameId.setVisibility(View.GONE);
				}
				
				if (startCallNumFrom != null) {
					vHolder.tv_ddxq_tjd_phoneNumId.setText(startCallNumFrom);
				}else {
					vHolder.tv_ddxq_tjd_phoneNumId.setVisibility(View.GONE);
				}
			}
		}

		// Strict bounds leave out the first and last rows, so a two-stop list has no waypoint
		// rows.
		if (position > 0 && position < datasTJD.size() - 1) {
			vHolder.img_ddxq_tjdImgId.setImageResource(R.drawable.ddxq_jg);
			
			String name = datasTJD.get(position).getName();
			
			String city = datasTJD.get(position).getCity();
			String district = datasTJD.get(position).getDistrict();
			// Waypoints add the bracket only when name, city and district are all non-null, and
			// without a space: "A(BC)".
			if (name != null && city != null && district != null) {
				vHolder.tv_ddxq_tjdId.setText(name + "(" + city + district + ")");
			}else {
				vHolder.tv_ddxq_tjdId.setText(name);
			}
			
			String detailaddr = datasTJD.get(position).getDetailaddr();
			String uName=datasTJD.get(position).getContact();
 			String call=datasTJD.get(position).getPhone();
			
			if (detailaddr != null) {
				vHolder.tv_ddxq_tjd_addressId.setText(detailaddr);
			}else {
				vHolder.tv_ddxq_tjd_addressId.setVisibility(View.GONE);
			}
			
			if (uName != null) {
				vHolder.tv_ddxq_tjd_UserNameId.setText(uName);
			}else {
				vHolder.tv_ddxq_tjd_UserNameId.setVisibility(View.GONE);
			}
			
			if (call != null) {
				vHolder.tv_ddxq_tjd_phoneNumId.setText(call);
			}else {
				vHolder.tv_ddxq_tjd_phoneNumId.setVisibility(View.GONE);
			}
		}

		// This check runs after the start check, so in a one-entry list position 0 takes the start
		// branch first and then this one, ending with the end icon and end values.
		if (position == datasTJD.size() - 1) {
			vHolder.img_ddxq_tjdImgId.setImageResource(R.drawable.zd);
			String endCity = datasTJD.get(datasTJD.size() - 1).getCity();
			String endDistrict = datasTJD.get(datasTJD.size() - 1).getDistrict();
			String endName = datasTJD.get(datasTJD.size() - 1).getName();
			if (endName != null) {
				vHolder.tv_ddxq_tjdId.setText(endName+"(" + endCity + endDistrict + ")");
				
				String endCallNumTo= datasTJD.get(datasTJD.size() - 1).getPhone();
				String endContact= datasTJD.get(datasTJD.size() - 1).getContact();
				String endDetailaddr = datasTJD.get(datasTJD.size() - 1).getDetailaddr();

				if (endDetailaddr != null) {
					vHolder.tv_ddxq_tjd_addressId.setText(endDetailaddr);
				}else {
					vHolder.tv_ddxq_tjd_addressId.setVisibility(View.GONE);
				}
				
				if (endContact != null) {
					vHolder.tv_ddxq_tjd_UserNameId.setText(endContact);
				}else {
					vHolder.tv_ddxq_tjd_UserNameId.setVisibility(View.GONE);
				}
				
				if (endCallNumTo != null) {
					vHolder.tv_ddxq_tjd_phoneNumId.setText(endCallNumTo);
				}else {
					vHolder.tv_ddxq_tjd_phoneNumId.setVisibility(View.GONE);
				}
				
			}
		}

		return convertView;
	}

	// ViewHolder
	class ViewHolder {

		/**
		 * Filled by ViewUtils.inject from the row view.
		 */
		@ViewInject(R.id.tv_ddxq_tjdId)
		TextView tv_ddxq_tjdId;
		@ViewInject(R.id.tv_ddxq_tjd_addressId)
		TextView tv_ddxq_tjd_addressId;
		@ViewInject(R.id.tv_ddxq_tjd_UserNameId)
		TextView tv_ddxq_tjd_UserNameId;
		@ViewInject(R.id.tv_ddxq_tjd_phoneNumId)
		TextView tv_ddxq_tjd_phoneNumId;

		@ViewInject(R.id.img_ddxq_tjdImgId)
		private ImageView img_ddxq_tjdImgId;
	}

}
