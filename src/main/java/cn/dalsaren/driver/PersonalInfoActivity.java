/*
 * Shows the driver's personal information screen from activity_personal_info. xUtils binds the
 * text and image fields by id and sends clicks from ten rows to one handler. Only the back row
 * does anything: it closes the screen, and every other row returns without effect.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PersonalInfoActivity extends Activity {
	
	/**
	 * These fields stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.tv_grxx_user_nameId)
	private TextView tv_grxx_user_nameId;
	@ViewInject(R.id.tv_grxx_phoneNumberId)
	private TextView tv_grxx_phoneNumberId;
	@ViewInject(R.id.tv_grxx_cz_cityId)
	private TextView tv_grxx_cz_cityId;
	

	@ViewInject(R.id.tv_grxx_tx_shzId)
	private TextView tv_grxx_tx_shzId;
	@ViewInject(R.id.tv_grxx_city_shzId)
	private TextView tv_grxx_city_shzId;
	@ViewInject(R.id.tv_grxx_sfz_shzId)
	private TextView tv_grxx_sfz_shzId;
	@ViewInject(R.id.tv_grxx_jsz_shzId)
	private TextView tv_grxx_jsz_shzId;
	@ViewInject(R.id.tv_grxx_xsz_shzId)
	private TextView tv_grxx_xsz_shzId;
	@ViewInject(R.id.tv_grxx_car_type_shzId)
	private TextView tv_grxx_car_type_shzId;
	@ViewInject(R.id.tv_grxx_car_number_shzId)
	private TextView tv_grxx_car_number_shzId;
	@ViewInject(R.id.img_grxx_sfzPicId)
	private ImageView img_grxx_sfzPicId;
	@ViewInject(R.id.img_grxx_jszPicId)
	private ImageView img_grxx_jszPicId;
	@ViewInject(R.id.img_grxx_xszPicId)
	private ImageView img_grxx_xszPicId;
	@ViewInject(R.id.tv_grxx_carTypeInfoId)
	private TextView tv_grxx_carTypeInfoId;
	@ViewInject(R.id.tv_grxx_carNumberInfoId)
	private TextView tv_grxx_carNumberInfoId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// Injection must follow setContentView so the ids resolve against the inflated layout,
		// both for fields and for click bindings.
		ViewUtils.inject(this);
	}
	
	@OnClick({R.id.rel_grxx_back_Id,R.id.rel_grxx_xgfd,R.id.rel_grxx_tupian,R.id.rel_grxx_cph,R.id.rel_grxx_qddc,
		      R.id.rel_grxx_qyxy,R.id.rel_grxx_bzsm,R.id.rel_grxx_xgsz,R.id.rel_grxx_yjfk,R.id.rel_grxx_szId})
	public void onClick(View v){
		
		switch (v.getId()) {
		// The back row is the only id with behaviour here.
		case R.id.rel_grxx_back_Id:
			finish();
			break;
		default:
			// Every other bound row id falls through to this return and does nothing.
			return;
		}
	}
}
