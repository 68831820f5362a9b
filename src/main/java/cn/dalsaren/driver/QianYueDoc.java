/*
 * Shows the signing agreement screen from activity_qianyue_doc; both back controls close it.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//签约协议界面
public class QianYueDoc extends Activity {
	
	@ViewInject(R.id.tv_qyId)
	private TextView tv_qyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qianyue_doc);
		// Binds tv_qyId and the two back clicks; this must follow setContentView.
		ViewUtils.inject(this);
	}
	
	@OnClick({R.id.tv_qy_bak_Id,R.id.img_back_Id})
	public void onBack(View v){
		
		// Both bound ids call finish(), so either one returns to the previous screen.
		switch (v.getId()) {
		case R.id.img_back_Id:
			finish();
			break;
		case R.id.tv_qy_bak_Id:
			finish();
			break;

		default:
			break;
		}
	}
	
}
