/*
 * A static about page whose only action is the back image, which closes it.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于我们
 */
public class GywmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gywm);
		ViewUtils.inject(this);
	}

	/**
	 * Finishing returns to whichever screen started this one.
	 */
	@OnClick(R.id.img_gywmBackId)
	public void onClick(View v) {
		finish();
	}
}
