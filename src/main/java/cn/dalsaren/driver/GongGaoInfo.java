/*
 * Shows the detail of one notice from the list passed in the intent as "gg", using the "id" extra
 * as a position in that list; the back image closes it.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.dalsaren.driver.android.bean.GongGao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 公告详情
 */
public class GongGaoInfo extends Activity {
	@ViewInject(R.id.tv_ggxq_infoId)
	private TextView tv_ggxq_infoId;
	@ViewInject(R.id.tv_ggxq_titleId)
	private TextView tv_ggxq_titleId;
	private long id;
	private List<GongGao> list;
	@ViewInject(R.id.tv_ggxq_timeId)
	private TextView tv_ggxq_timeId;
	/**
	 * Shows the add time as year-month-day with no time of day.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gginfo);
		ViewUtils.inject(this);
		id = getIntent().getLongExtra("id", 0);
		Log.e("info", "公告详情----id-》" + id);
		list = (List<GongGao>) getIntent().getSerializableExtra("gg");
		if (list != null && list.size() > 0) {
			// id is used as a list index, not matched against a notice identifier: id 2 shows the
			// third GongGao. It defaults to 0, the first item, and an empty or missing list leaves
			// the views unset.
			tv_ggxq_titleId.setText(list.get((int) id).getTitle());
			tv_ggxq_timeId.setText(df.format(list.get((int) id).getAddtime())+"");
			// The six leading spaces indent the first line of the content.
			tv_ggxq_infoId.setText("      " + list.get((int) id).getContent());
		}
	}

	@OnClick(R.id.img_ggxq_bId)
	public void onClick(View v) {
		finish();
	}

}
