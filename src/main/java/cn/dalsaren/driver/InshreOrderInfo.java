/*
 * An order confirmation screen for the driver. onCreate takes the driver id, phone and order id
 * from the intent. setOrderInfo then fills the views from the first PushOrderVo stored in the
 * local database, taking the first address as the pickup and the last as the destination. The call
 * button asks for confirmation and dials the phone of the first address. The cancel button posts
 * the three ids to the cancel URL and shows a toast when the server replies with code 100.
 * Database errors are only printed, leaving the views as the layout defines them.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.bean.RequireCodeVo;
import cn.dalsaren.driver.android.bean.UserAddrVo;
import cn.dalsaren.driver.android.utils.Contact;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息确认页 
 */
public class InshreOrderInfo extends Activity {

	@ViewInject(R.id.tv_ddxxqr_phoneNumId)
	private TextView tv_ddxxqr_phoneNumId;
	@ViewInject(R.id.tv_ddxxqr_fhrId)
	private TextView tv_ddxxqr_fhrId;

	@ViewInject(R.id.tv_item_qrdd_beginAdressId)
	private TextView tv_item_qrdd_beginAdressId;
	@ViewInject(R.id.tv_item_qrdd_endAdressId)
	private TextView tv_item_qrdd_endAdressId;
	@ViewInject(R.id.tv_item_qrdd_FromId)
	private TextView tv_item_qrdd_FromId;
	@ViewInject(R.id.tv_item_qrdd_endAdress_locId)
	private TextView tv_item_qrdd_endAdress_locId;
	@ViewInject(R.id.tv_item_qrdd_tjdAdressId)
	private TextView tv_item_qrdd_tjdAdressId;
	@ViewInject(R.id.tv_qrdd_tsyqInfoId)
	private TextView tv_qrdd_tsyqInfoId;
	@ViewInject(R.id.tv_qrdd_yhbzInfoId)
	private TextView tv_qrdd_yhbzInfoId;
	@ViewInject(R.id.tv_qrdd_jgInfoId)
	private TextView tv_qrdd_jgInfoId;
	@ViewInject(R.id.tv_qrdd_jlId)
	private TextView tv_qrdd_jlId;
	@ViewInject(R.id.tv_zdtx_fkfsInfoId)
	private TextView tv_zdtx_fkfsInfoId;
	@ViewInject(R.id.tv_qrdd_ServiceTime_tId)
	private TextView tv_qrdd_ServiceTime_tId;

	/**
	 * Created in onCreate before setOrderInfo reads from it.
	 */
	private DbUtils dbUtils;
	private RelativeLayout.LayoutParams layoutParams;
	private long driverid;
	private String phone;
	private long orderid;
	// The customer's number: the phone of the start address.
	private String userPhone;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_inshre);
		ViewUtils.inject(this);
		// Order details come from the local dalsaren.db rather than the server.
		dbUtils = DbUtils.create(this, "dalsaren.db");
		// Missing extras give 0 and null; the ids are sent back in the cancel request, and the
		// phone is shown at the top.
		driverid = getIntent().getLongExtra("driverid", 0);
		Log.e("info", "取消订单driverid--》" + driverid);
		phone = getIntent().getStringExtra("phone");
		Log.e("info", "取消订单phone--》" + phone);
		orderid = getIntent().getLongExtra("orderid", 0);
		Log.e("info", "取消订单orderid--》" + orderid);
		setOrderInfo();
	}

	private void setOrderInfo() {
		// The top line shows the phone from the intent, and is set even when no order is stored.
		tv_ddxxqr_phoneNumId.setText(phone);
		List<PushOrderVo> list;
		try {
			// 从数据库中拿出信息
			list = dbUtils.findAll(PushOrderVo.class);
			// Only the first stored order is used; an empty table leaves every other view unset.
			if (list.size() != 0) {
				Toast.makeText(getApplicationContext(), "数据获取成功！", 0).show();
				PushOrderVo qdInfo = list.get(0);
				if (qdInfo != null) {
					// The service time is shown as year-month-day hour:minute and is skipped when
					// absent.
					if (qdInfo.getServicetime() != null) {
						tv_qrdd_ServiceTime_tId.setText(df.format(qdInfo
								.getServicetime()) + "");
					}
					// 地址
					List<UserAddrVo> location = qdInfo.getAddrvos();
					// The body reads only the first and last address, so every pass writes the
					// same texts. With three addresses, the pickup comes from index 0 and the
					// destination from index 2; with one address, both lines show it.
					for (int i = 0; i < location.size(); i++) {
						userPhone = location.get(0).getPhone();
						// The pickup line is set only when city, district and name are all
						// present, and they are joined with no separator.
						if (location.get(0).getCity() != null
								&& location.get(0).getDistrict() != null
								&& location.get(0).getName() != null) {
							tv_item_qrdd_beginAdressId.setText(location.get(0)
									.getCity()
									+ location.get(0).getDistrict()
									+ location.get(0).getName());
							String address = location.get(0).getDetailaddr();
							// With no detail address, the detail view is made visible and keeps
							// its existing text.
							if (address != null) {
								tv_item_qrdd_FromId.setText(address);
							} else {
								tv_item_qrdd_FromId.setVisibility(View.VISIBLE);
							}

						}

						// 送达地点
						if (location.get(location.size() - 1).getCity() != null
								&& location.get(location.size() - 1)
										.getDistrict() != null
								&& location.get(location.size() - 1).getName() != null) {
							// The destination follows the same rule on the last address, and its
							// detail view likewise keeps its layout text when the detail is
							// absent.
							tv_item_qrdd_endAdressId
									.setText(location.get(location.size() - 1)
											.getCity()
											+ location.get(location.size() - 1)
													.getDistrict()
											+ location.get(location.size() - 1)
													.getName());
							String address = location.get(location.size() - 1)
									.getDetailaddr();
							if (address != null) {
								tv_item_qrdd_endAdress_locId.setText(address);
							} else {
								tv_item_qrdd_endAdress_locId
										.setVisibility(View.VISIBLE);
							}
						}
					}
					// 特殊要求
					if (qdInfo.getRequirecodes() != null) {
						// Each requirement name is appended with a trailing space, so names A and
						// B give "A B " after any text the layout already holds.
						List<RequireCodeVo> tsyqInfos = qdInfo
								.getRequirecodes();
						if (tsyqInfos.size() != 0) {
							for (RequireCodeVo tsyqText : tsyqInfos) {
								// 如果存在追加内容
								tv_qrdd_tsyqInfoId.append(tsyqText.getName()
										+ " ");
							}
						}
					}
					// 用户备注
					if (qdInfo.getRemarks() != null) {
						// Remarks are appended, not set, so they follow any layout text.
						tv_qrdd_yhbzInfoId.append(qdInfo.getRemarks() + "");
					}
					// 价格
					if (qdInfo.getAllprice() + "" != null) {
						// Adding "" always yields a non-null string, so price, coupon price and
						// pay type are written whenever an order is found; pay type appears as its
						// raw value.
						tv_qrdd_jgInfoId.setText(qdInfo.getAllprice() + "");
					}
					if (qdInfo.getCouponsprice() + "" != null) {
						tv_qrdd_jlId.setText(qdInfo.getCouponsprice() + "");
					}
					if (qdInfo.getPaytype() + "" != null) {
						tv_zdtx_fkfsInfoId.setText(qdInfo.getPaytype() + "");
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One handler serves the call, back and cancel actions; ids without a case of their own fall
	 * to default.
	 */
	@OnClick({ R.id.img_qrdd_callId, R.id.img_item_qrdd_imgbackId,
			R.id.tv_qrdd_order_conId, R.id.tv_qrdd_cancle_orderId })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_qrdd_callId:
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view_call_phone,
					null);
			// The call starts only from the positive button, and ACTION_CALL places it directly
			// instead of opening the dialer; dismissing the dialog dials nothing.
			new AlertDialog.Builder(this).setView(dialogView).setTitle("打给客户")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhone));
							startActivity(intent);
						}
					}).show();
			break;
		case R.id.img_item_qrdd_imgbackId:
			finish();
			break;
		case R.id.tv_qrdd_cancle_orderId:
			// These are the same three parameters the countdown screen sends when polling.
			RequestParams param = new RequestParams();
			param.addQueryStringParameter("driverid", driverid + "");
			param.addQueryStringParameter("phone", phone);
			param.addQueryStringParameter("orderid", orderid + "");
			HttpUtils hUtils = new HttpUtils();
			hUtils.send(HttpRequest.HttpMethod.POST, Contact.CANCLE_ORDER_URL, param,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.e("info", error.getMessage());
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							if (result.result != null) {
								try {
									JSONObject object = new JSONObject(
											result.result);
									// Only code 100 gives visible feedback; other codes, bad JSON
									// and network failures are only logged, and the screen stays
									// open.
									if(object.getInt("code")==100){
										Toast.makeText(getApplicationContext(), "取消操作成功！", 0).show();
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
			break;

		default:
			break;
		}
	}

}
