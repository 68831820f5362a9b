/*
 * A manual screen made of four collapsible sections plus a back button, all served by one click
 * handler. Each tap flips a section between closed and open and swaps its arrow image between
 * wd_czsc_a (closed) and wd_czsc_an (open). The second and third sections keep their state in
 * flag2 and flag3. The fourth section and the ztgf section instead derive their state from whether
 * their detail view is VISIBLE, and show or hide that view along with the arrow.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 操作手册
 */
public class CaoZuoShouCeActivity extends Activity {
	@ViewInject(R.id.img_czsc2ImgId)
	private ImageView img_czsc2ImgId;
	@ViewInject(R.id.img_czsc3ImgId)
	private ImageView img_czsc3ImgId;
	@ViewInject(R.id.img_czsc4ImgId)
	private ImageView img_czsc4ImgId;
	@ViewInject(R.id.img_czsc_ztgfId)
	private ImageView img_czsc_ztgfId;
	@ViewInject(R.id.lin_czsc_suCityId)
	private LinearLayout lin_czsc_suCityId;
	@ViewInject(R.id.tv_tv_1Id)
	private TextView tv_tv_1Id;
	/**
	 * The tapped section's open/closed state: each tap loads it from that section, then inverts it.
	 */
	private boolean flag;
	/** Open/closed state of the two sections that have no detail view to read it from. */
	private boolean flag2;
	private boolean flag3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czsc);
		ViewUtils.inject(this);
	}

	/**
	 * Handles the back image and the four section headers; any other id falls to the default
	 * branch and does nothing.
	 */
	@OnClick({ R.id.img_czsc_backId, R.id.lin_czsc2Id, R.id.lin_czsc_lin3Id,
			R.id.lin_czsc_lin4Id, R.id.lin_czsc_ztgfId })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_czsc_backId:
			finish();
			break;
		case R.id.lin_czsc2Id:
			// Both flags start false, so the first tap sets the open arrow and stores true, and
			// the second tap restores the closed arrow and stores false.
			flag = flag2;
			if (flag == false) {
				img_czsc2ImgId.setImageResource(R.drawable.wd_czsc_an);
				flag = true;
			} else {
				img_czsc2ImgId.setImageResource(R.drawable.wd_czsc_a);
				flag = false;
			}
			flag2 = flag;
			break;
		case R.id.lin_czsc_lin3Id:
			flag = flag3;
			if (flag == false) {
				img_czsc3ImgId.setImageResource(R.drawable.wd_czsc_an);
				flag = true;
			} else {
				img_czsc3ImgId.setImageResource(R.drawable.wd_czsc_a);
				flag = false;
			}
			flag3 = flag;
			break;
		case R.id.lin_czsc_lin4Id:
			// State comes from the view itself, so it stays in step with the arrow: a hidden city
			// list is shown, and a visible one is set to GONE.
			flag = lin_czsc_suCityId.getVisibility() == View.VISIBLE;
			if (flag == false) {
				img_czsc4ImgId.setImageResource(R.drawable.wd_czsc_an);
				lin_czsc_suCityId.setVisibility(View.VISIBLE);
				flag = true;
			} else {
				img_czsc4ImgId.setImageResource(R.drawable.wd_czsc_a);
				lin_czsc_suCityId.setVisibility(View.GONE);
				flag = false;
			}
			break;
		case R.id.lin_czsc_ztgfId:
			flag = tv_tv_1Id.getVisibility() == View.VISIBLE;
			if (flag == false) {
				img_czsc_ztgfId.setImageResource(R.drawable.wd_czsc_an);
				tv_tv_1Id.setVisibility(View.VISIBLE);
				flag = true;
			} else {
				img_czsc_ztgfId.setImageResource(R.drawable.wd_czsc_a);
				tv_tv_1Id.setVisibility(View.GONE);
				flag = false;
			}
			break;
		default:
			break;
		}
	}
}
