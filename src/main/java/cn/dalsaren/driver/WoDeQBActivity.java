/*
 * Shows the driver's wallet for one month: income, balance and a list of detail rows. onCreate
 * reads the first stored InitVo row for driverid and phone, puts the current year and month in the
 * header, and requests that month when a network is active. loadData sends year, month, driverid
 * and phone to Contact.WDQB_URL. On code 100 or 110 it replaces datas with the returned rows and
 * sets the income and balance texts. Tapping the date row opens a dialog, and doChange, keyed on
 * the ids of that dialog's buttons, steps the year and month or confirms the choice and reloads.
 * judgeDatas shows the empty-state background when datas is empty.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.android.adapter.MyWalletAdapter;
import cn.dalsaren.driver.android.bean.DriverWalletDetailVo;
import cn.dalsaren.driver.android.bean.DriverWalletVo;
import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.view.MyDialog;

import com.alibaba.fastjson.JSON;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 */
public class WoDeQBActivity extends Activity {

	@ViewInject(R.id.tv_wdqb_srId)
	private TextView tv_wdqb_srId;
	@ViewInject(R.id.tv_wdqb_yueeId)
	private TextView tv_wdqb_yueeId;
	@ViewInject(R.id.tv_wdqb_year_sId)
	private TextView tv_wdqb_year_sId;
	@ViewInject(R.id.tv_wdqb_mounthId)
	private TextView tv_wdqb_mounthId;
	@ViewInject(R.id.lv_listInfoId)
	private ListView lv_listInfoId;

	private MyWalletAdapter adapter;
	private DbUtils dbUtils;
	private long driverid;
	private String phone;
	/**
	 * Shared with the adapter. It is emptied and refilled on each successful load, so it only ever
	 * holds one month's rows.
	 */
	private List<DriverWalletDetailVo> datas;
	private Button btn_add_mounthId;
	private Button btn_reduce_mounthId;
	private TextView tv_show_yearId;
	private Button btn_add_yearId;
	private Button btn_reduce_yearId;
	private Button btn_reduce_positiveId, btn_reduce_nagtiveId;
	private TextView tv_show_mounthId;
	/**
	 * The date-picking dialog, rebuilt on every tap of the date row. doChange dismisses whichever
	 * one is current.
	 */
	private AlertDialog dialog;
	/**
	 * Set only when the dialog choice is confirmed. onCreate reads Calendar directly and leaves
	 * this and month at 0.
	 */
	private int year;
	private int month;
	@ViewInject(R.id.rel_wdqb_bgImgId)
	private RelativeLayout rel_wdqb_bgImgId;
	private MyDialog loadDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdqb);
		ViewUtils.inject(this);
		rel_wdqb_bgImgId.setVisibility(View.GONE);
		loadDialog = new MyDialog(this, R.style.Translucent_NoTitle);
		loadDialog.show();
		// 获取数据库里面的数据
		dbUtils = DbUtils.create(this, "dalsaren.db");
		try {
			List<InitVo> list = dbUtils.findAll(InitVo.class);
			if (list.size() != 0) {
				InitVo initvo = list.get(0);
				if (initvo != null) {
					driverid = initvo.getDriverid();
					phone = initvo.getPhone();
					if (driverid + "" != null && phone != null) {
						datas = new ArrayList<DriverWalletDetailVo>();
						adapter = new MyWalletAdapter(this, datas);
						Calendar c = Calendar.getInstance();
						// Calendar.MONTH counts from 0, hence the +1. For March it returns 2, and
						// 3 is shown and sent.
						tv_wdqb_year_sId.setText(c.get(Calendar.YEAR) + "");
						tv_wdqb_mounthId.setText((c.get(Calendar.MONTH) + 1)
								+ "");
						if (isNetworkConnected()) {
							loadData(c.get(Calendar.YEAR),
									c.get(Calendar.MONTH) + 1);
						} else {
							loadDialog.dismiss();
							rel_wdqb_bgImgId.setVisibility(View.VISIBLE);
							Toast.makeText(this, "网络好像不给力哦，请检查您的网络设置", 0)
									.show();
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查网络
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
	}

	/**
	 * 网络请求-加载数据
	 * 
	 * @param year
	 * @param month
	 */
	private void loadData(int year, int month) {
		HttpUtils hUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("year", year + "");
		params.addQueryStringParameter("month", month + "");
		params.addQueryStringParameter("driverid", driverid + "");
		params.addQueryStringParameter("phone", phone);
		hUtils.send(HttpRequest.HttpMethod.GET, Contact.WDQB_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						// Only logs, so the loading dialog stays shown and the empty-state
						// background is not updated.
						Log.e("info", "下载数据" + exception.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response.result != null) {
							Log.e("info", "下载数据" + response.result);
							try {
								JSONObject obj = new JSONObject(response.result);
								int code = obj.getInt("code");
								// The previous month's rows are cleared before parsing the value.
								// If value is missing, getJSONObject throws after the clear, which
								// leaves the list empty without dismissing the dialog.
								if (code == 100 || code == 110) {
									datas.clear();
									adapter.notifyDataSetChanged();
									JSONObject obj2 = obj
											.getJSONObject("value");
									DriverWalletVo driverWalletVo = JSON
											.parseObject(obj2.toString(),
													DriverWalletVo.class);
									Log.i("info", "driverWalletVo-->"
											+ driverWalletVo);
									if (driverWalletVo != null) {// 收入
										double sr = driverWalletVo.getIncome();
										Log.e("info", "收入-->" + sr);
										// Only values above -1 replace the text; anything lower
										// keeps the old text. doChange resets both texts to 0.0
										// before reloading, so a skipped value then reads 0.0.
										if (sr > -1) {
											tv_wdqb_srId.setText(sr + "");
										}
										// 余额
										double yuE = driverWalletVo
												.getBalance();
										Log.e("info", "余额-->" + yuE);
										if (yuE > -1) {
											tv_wdqb_yueeId.setText(yuE + "");
										}
										List<DriverWalletDetailVo> list = driverWalletVo
												.getList();
										if (list != null && list.size() > 0) {
											datas.addAll(list);
											// The adapter is attached here rather than notified. A
											// month with no rows skips this, and the clear above
											// already emptied the attached list.
											lv_listInfoId.setAdapter(adapter);
										}
									}
								}
								// Reached for every parsed response, including codes other than
								// 100 and 110, which leave the amounts and list as they were.
								loadDialog.dismiss();
								judgeDatas();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				});
	}

	private void judgeDatas() {
		if(datas!=null && datas.size()>0){
			rel_wdqb_bgImgId.setVisibility(View.GONE);
		}else{
			rel_wdqb_bgImgId.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.wdqb_backImgId)
	public void onBack(View view) {
		finish();
	}

	private LinearLayout.LayoutParams layoutParams;

	/**
	 * 年，月，选择日期
	 * 
	 * @param view
	 */
	@OnClick(R.id.rel_check_dateId)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_check_dateId:
			// Inflated anew on each tap. findView then rebinds the dialog fields to these views,
			// so doChange reads and writes the dialog now showing.
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_view_setdate, null);
			findView(dialogView);
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.myDialogTheme);
			builder.setView(dialogView);
			dialog = builder.create();
			dialog.show();
			break;

		}
	}

	private void findView(View dialogView) {
		this.btn_reduce_positiveId = (Button) dialogView
				.findViewById(R.id.btn_reduce_positiveId);
		this.btn_reduce_nagtiveId = (Button) dialogView
				.findViewById(R.id.btn_reduce_nagtiveId);
		this.btn_add_yearId = (Button) dialogView
				.findViewById(R.id.btn_add_yearId);
		this.btn_reduce_yearId = (Button) dialogView
				.findViewById(R.id.btn_reduce_yearId);
		this.btn_add_mounthId = (Button) dialogView
				.findViewById(R.id.btn_add_mounthId);
		this.btn_reduce_mounthId = (Button) dialogView
				.findViewById(R.id.btn_reduce_mounthId);
		this.tv_show_yearId = (TextView) dialogView
				.findViewById(R.id.tv_show_yearId);
		this.tv_show_mounthId = (TextView) dialogView
				.findViewById(R.id.tv_show_mounthId);
	}

	/**
	 * Must run only after findView has bound the dialog fields. It reads the dialog's texts as
	 * integers, and a non-numeric text would throw NumberFormatException.
	 */
	public void doChange(View v) {

		switch (v.getId()) {
		case R.id.btn_add_yearId: {
			int checkedYear = Integer
					.parseInt((String) tv_show_yearId.getText());
			// Years go up with no upper limit; the check only needs the current value to be
			// positive.
			if (checkedYear > 0) {
				Log.e("info", "checkedYear" + checkedYear);
				checkedYear++;
				tv_show_yearId.setText(checkedYear + "");
			}
			break;
		}
		case R.id.btn_reduce_yearId: {
			int checkedYear = Integer
					.parseInt((String) tv_show_yearId.getText());
			// The floor is 1996. From 1997 a press gives 1996, and at 1996 it does nothing.
			if (checkedYear > 1996) {
				Log.e("info", "checkedYear" + checkedYear);
				checkedYear--;
				tv_show_yearId.setText(checkedYear + "");
			}
			break;
		}
		case R.id.btn_add_mounthId: {
			int checkedMounth = Integer.parseInt((String) tv_show_mounthId
					.getText());
			// Months stay in 1 to 12. At 12 this does nothing and does not roll over into the next
			// year.
			if (checkedMounth > 0 && checkedMounth < 12) {
				Log.e("info", "checkedMounth" + checkedMounth);
				checkedMounth++;
				tv_show_mounthId.setText(checkedMounth + "");
			}
			break;
		}
		case R.id.btn_reduce_mounthId: {
			int checkedMounth = Integer.parseInt((String) tv_show_mounthId
					.getText());
			// At 1 this does nothing. Values from 2 to 12 step down by one.
			if (checkedMounth > 1 && checkedMounth <= 12) {
				Log.e("info", "checkedMounth" + checkedMounth);
				checkedMounth--;
				tv_show_mounthId.setText(checkedMounth + "");
			}
			break;
		}
		// Confirms the choice. It stores year and month, zeroes the header amounts, requests that
		// month, and updates the header date right away, before the response arrives.
		case R.id.btn_reduce_positiveId:{
			Log.e("info", "减法按钮——————》" + btn_reduce_positiveId.getText());
			String years = (String) tv_show_yearId.getText();
			year = Integer.parseInt(years);
			String months = (String) tv_show_mounthId.getText();
			month = Integer.parseInt(months);
			if (year + "" != null && month + "" != null) {
				tv_wdqb_srId.setText("0.0");
				tv_wdqb_yueeId.setText("0.0");
				loadData(year, month);
				tv_wdqb_year_sId.setText(years);
				tv_wdqb_mounthId.setText(months);
			}
			dialog.dismiss();
			break;
		}
		case R.id.btn_reduce_nagtiveId: {
			// Cancel closes the dialog and leaves the header and list on the previously loaded
			// month.
			dialog.dismiss();
			break;
		}
		}
	}

}
