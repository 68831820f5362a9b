/*
 * Turns a list of GongGao notices into rows of R.layout.item_lv_gg, each showing title, publish
 * day and a "new" marker. One date formatter is built per adapter and shared by every row. Views
 * are reused through a ViewHolder that xUtils injects and that is kept as the row's tag.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.GongGao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: GongGaoAdapter
 * @Description: 公告列表
 */
public class GongGaoAdapter extends BaseAdapter {
	private Context context;
	private List<GongGao> datas;
	/**
	 * The pattern keeps only the day, so the hour and minute of addtime never reach the row.
	 */
	private SimpleDateFormat df;

	public GongGaoAdapter(Context context, List<GongGao> datas) {
		super();
		this.context = context;
		this.datas = datas;
		df = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * The row position. GgFragment sends it as the "id" extra and GongGaoInfo reads it as the
	 * index into the notice list, so it must not be a notice key.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == convertView) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lv_gg, null);
			ViewUtils.inject(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			// A reused row may arrive with the marker hidden, since GgFragment hides it on the row
			// that was tapped. Setting VISIBLE on every bind below resets that leftover state for
			// the new notice.
			vHolder = (ViewHolder) convertView.getTag();
		}

		// 标题
		vHolder.tvGgTitleId.setText(datas.get(position).getTitle());
		// 时间
		Date addtime = datas.get(position).getAddtime();
		// A notice without addtime gets an empty time string. Calling format with null would throw
		// instead.
		vHolder.tvGgTimeId.setText(addtime != null ? df.format(addtime) : "");
		// 最新标志: shown on every row; GgFragment hides it on the row that is tapped.
		vHolder.ivNewId.setVisibility(View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		// 标题
		@ViewInject(R.id.tvGgTitleId)
		TextView tvGgTitleId;
		// 时间
		@ViewInject(R.id.tvGgTimeId)
		TextView tvGgTimeId;
		// 最新标志
		@ViewInject(R.id.ivNewId)
		ImageView ivNewId;
	}

}
