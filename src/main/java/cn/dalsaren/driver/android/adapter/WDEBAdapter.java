/*
 * Binds IntegralRecordDetailVo records to rows showing a title, an amount signed and coloured by
 * direction, and a formatted time, reusing rows through an xUtils-injected ViewHolder kept in the
 * view's tag.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.IntegralRecordDetailVo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 *	我的e币 --- 适配器
 */
public class WDEBAdapter extends BaseAdapter{
	
	private Context context;
	private List<IntegralRecordDetailVo> datas;
	/**
	 * Formats each record's add time as year-month-day hour:minute.
	 */
	private SimpleDateFormat df;
	
	public WDEBAdapter(Context context, List<IntegralRecordDetailVo> datas) {
		super();
		this.context = context;
		this.datas = datas;
		/**
		 * 格式化时间
		 */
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
		// Row ids are the record's integral amount, so records with equal amounts share an id.
		return datas.get(position).getIntegral();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// New rows are inflated and injected once; recycled rows reuse the holder from the tag.
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wdeb, null);
			ViewUtils.inject(vHolder,convertView);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		/**
		 * 数据赋值
		 */
		
		//标题
		String viewname = datas.get(position).getViewName();
		if (viewname != null) {
			vHolder.tv_wdeb_item_titleId.setText(viewname);
		}
		
		//积分以及正负属性
		int surplusIntegral = datas.get(position).getIntegral();
		if (new StringBuilder(surplusIntegral+"").toString() != null) {
			// Positive amounts are orange with a plus sign, so 20 gives "+20"; everything else is
			// blue with a minus and the absolute value, so -15 gives "-15" and 0 gives "-0".
			if (surplusIntegral > 0) {
				vHolder.tv_wdeb_item_ebNumId.setTextColor(Color.rgb(255, 139, 6));
				vHolder.tv_wdeb_item_ebNumId.setText("+"+surplusIntegral);
			}else {
				vHolder.tv_wdeb_item_ebNumId.setTextColor(Color.rgb(28, 145, 255));
				vHolder.tv_wdeb_item_ebNumId.setText("-"+Math.abs(surplusIntegral));
			}
		}
		//时间
		Date addtime = datas.get(position).getAddTime();
		// A null getAddTime() leaves the time blank.
		vHolder.tv_wdeb_item_timeId.setText("");
		if (addtime != null) {
			vHolder.tv_wdeb_item_timeId.setText(df.format(addtime));
		}
			
		return convertView;
	}
	
	class ViewHolder{	
		/**
		 * Filled by ViewUtils.inject from the row view by resource id.
		 */
		@ViewInject(R.id.tv_wdeb_item_titleId)
		TextView tv_wdeb_item_titleId;
		@ViewInject(R.id.tv_wdeb_item_ebNumId)
		TextView tv_wdeb_item_ebNumId;
		@ViewInject(R.id.tv_wdeb_item_timeId)
		TextView tv_wdeb_item_timeId;
		
	}

}
