/*
 * Turns DriverWalletDetailVo entries into rows of R.layout.item_wdqb, each showing a title, a
 * signed and coloured amount, and the time to the minute. getItemId returns the row position, so
 * an entry's id changes whenever the list is reordered or items are inserted before it. Views are
 * reused through an xUtils-injected ViewHolder kept as the row tag.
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
import cn.dalsaren.driver.android.bean.DriverWalletDetailVo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 *	我的钱包 --- 适配器
 */
public class MyWalletAdapter extends BaseAdapter{
	
	private Context context;
	private List<DriverWalletDetailVo> datas;
	/**
	 * Built once in the constructor and reused for every row bound by getView.
	 */
	private SimpleDateFormat df;
	
	public MyWalletAdapter(Context context, List<DriverWalletDetailVo> datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wdqb, null);
			ViewUtils.inject(vHolder,convertView);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		/**
		 * 数据赋值
		 */
		
		//标题
		vHolder.tv_wdqb_item_titleId.setText(datas.get(position).getViewName());
		
		//金额以及正负属性
		// As WDEBAdapter does for points: income in orange with "+", expense in blue with "-" and
		// the absolute value.
		double money = datas.get(position).getMoney();
		// Picks the look from the sign of money. For example, 12.5 gives orange "+12.5" and -3.0
		// gives blue "-3.0".
		if (money > 0) {
			vHolder.tv_wdqb_item_ebNumId.setTextColor(Color.rgb(255, 139, 6));
			// Joining a double to a string uses Java's default double text, so a whole amount such
			// as 35 shows as "+35.0".
			vHolder.tv_wdqb_item_ebNumId.setText("+"+money);
		}else {
			vHolder.tv_wdqb_item_ebNumId.setTextColor(Color.rgb(28, 145, 255));
			// Math.abs removes the sign the value already carries, so -3.0 prints "-3.0" and not
			// "--3.0".
			vHolder.tv_wdqb_item_ebNumId.setText("-"+Math.abs(money));
		}
		
		//时间
		Date addtime = datas.get(position).getAddTime();
		// A null addTime leaves the time blank instead of failing in format. The HH:mm pattern
		// keeps minutes and drops seconds.
		vHolder.tv_wdqb_item_timeId.setText(addtime != null ? df.format(addtime) : "");
			
		return convertView;
	}
	
	class ViewHolder{	
		@ViewInject(R.id.tv_wdqb_item_titleId)
		TextView tv_wdqb_item_titleId;
		@ViewInject(R.id.tv_wdqb_item_ebNumId)
		TextView tv_wdqb_item_ebNumId;
		@ViewInject(R.id.tv_wdqb_item_timeId)
		TextView tv_wdqb_item_timeId;
		
	}

}
