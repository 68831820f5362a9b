/*
 * Shows the activity_syxy layout with xUtils-injected click handling, and closes the screen when
 * its back image is tapped.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SYXYActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syxy);
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.img_syxy_backId)
	public void onBack(View v){
		finish();
	}
}
