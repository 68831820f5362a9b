/*
 * Lists orders in progress and lets the driver advance each one a step. Each row shows service
 * time, origin, destination, a status label and a button naming the next step; tapping it sends a
 * GET request to the endpoint picked from the button text, with order id, driver id and phone. On
 * a reply with code 100, the reply's value becomes the order's new state, and the row's texts are
 * updated through the holder kept in vHolders. State 6 marks the order done and triggers
 * JXZFragment.autoRefresh. The fields vHolder, btnText, url and nextStatus are shared by all rows
 * and rewritten by each getView call or click.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.R;
import cn.dalsaren.driver.android.bean.OrderVo;
import cn.dalsaren.driver.android.fragment.JXZFragment;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.view.MyDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JXZAdapter
 * @Description: 进行中订单
 */
public class JXZAdapter extends BaseAdapter {

	public static boolean flush = false;
	private Context context;
	private List<OrderVo> datas;
	private SimpleDateFormat df;
	private HttpUtils hUtils;
	private RequestParams params;
	private long orderid;
	private long driverid;
	private String phone;
	private String btnText;
	private int nextStatus;
	private String url;
	/**
	 * Grows by one holder each time a row view is inflated and is never trimmed, so its size
	 * equals the number of row views created.
	 */
	private List<ViewHolder> vHolders = new ArrayList<ViewHolder>();
	/**
	 * Holder for the getView call in progress; the click listener does not read this field and
	 * captures holderIndex instead.
	 */
	ViewHolder vHolder = null;

	/**
	 * 
	 * @param context
	 *            上下文环境
	 * @param datas
	 *            订单实体列表
	 * @param driverid
	 *            司机id
	 * @param phone
	 *            司机注册号码
	 * 
	 */
	public JXZAdapter(Context context, List<OrderVo> datas, long driverid,
			String phone) {
		super();
		this.context = context;
		this.datas = datas;
		this.driverid = driverid;
		this.phone = phone;
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		hUtils = new HttpUtils();
		params = new RequestParams();
		params.addQueryStringParameter("driverid", driverid + "");
		Log.e("info", "订单状态提交--driverid--" + driverid);
		params.addQueryStringParameter("phone", phone);
		Log.e("info", "订单状态提交--phone--" + phone);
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
		// The row id is the state's digits followed by the order id's digits, so it changes with
		// the state: state 3 and order 1205 give "31205", i.e. 31205. parseLong throws
		// NumberFormatException if the joined digits exceed the range of long.
		long ddid = datas.get(position).getOrderid();
		long zt = datas.get(position).getState();
		String back = zt + "" + ddid;
		return Long.parseLong(back);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ddgl, null);

			ViewUtils.inject(vHolder, convertView);// XUtils框架注入控件
			convertView.setTag(vHolder);
			// vHolders gets one holder per inflated row, in inflation order; onSuccess looks a
			// holder up by its index there, which getView keeps for the clicked row.
			vHolders.add(vHolder);
			Log.e("info", "_________________--------vHolders.add(vHolder)-->"
					+ vHolders.size());
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.tv_item_ddgl_timeId.setText(df.format(datas.get(position)
				.getServicestime()));

		// Origin is the first address and destination the last; a district shows only alongside
		// its city and when it is not the placeholder text, and an empty address list throws here.
		String district = datas.get(position).getAddrvos().get(0).getDistrict();
		String name = datas.get(position).getAddrvos().get(0).getName();
		String city = datas.get(position).getAddrvos().get(0).getCity();
		if (district != null && !district.equals("暂无详细地址")
				&& city != null) {
			vHolder.tv_item_ddgl_FromId.setText(name + " (" + city + district
					+ ")");
		} else {
			vHolder.tv_item_ddgl_FromId.setText(name);
		}

		String districtTo = datas.get(position).getAddrvos()
				.get(datas.get(position).getAddrvos().size() - 1).getDistrict();
		String nameTo = datas.get(position).getAddrvos()
				.get(datas.get(position).getAddrvos().size() - 1).getName();
		String cityTo = datas.get(position).getAddrvos()
				.get(datas.get(position).getAddrvos().size() - 1).getCity();
		if (districtTo != null
				&& !districtTo.equals("暂无详细地址") && cityTo != null) {
			vHolder.tv_item_ddgl_ToId
					.setText(nameTo + " (" + cityTo + districtTo + ")");
		} else {
			vHolder.tv_item_ddgl_ToId.setText(nameTo);
		}

		int state = datas.get(position).getState();
		Log.e("info", "订单状态state---》" + state);
		// Each of states 1 to 4 shows its own label while the button names the next step; for
		// example, state 2 shows 已出发 with the button 已就位. Any other state sets neither text.
		if (state == 1) {
			vHolder.tv_item_lv_ddgl_shStateId.setText("已派单");
			vHolder.btn_ddgl_statusId.setText("已出发");
		} else if (state == 2) {
			vHolder.tv_item_lv_ddgl_shStateId.setText("已出发");
			vHolder.btn_ddgl_statusId.setText("已就位");
		} else if (state == 3) {
			vHolder.tv_item_lv_ddgl_shStateId.setText("已就位");
			vHolder.btn_ddgl_statusId.setText("已发车");
		} else if (state == 4) {
			vHolder.tv_item_lv_ddgl_shStateId.setText("已发车");
			vHolder.btn_ddgl_statusId.setText("完  成");
		}

		// The clicked row's holder, found by its index in vHolders: holders are per inflated view,
		// so the adapter position can be past the end of vHolders or name another row's holder.
		final int holderIndex = vHolders.indexOf(vHolder);
		// A new listener is attached on every bind and replaces the one from the view's previous
		// position, so a click always acts on the position bound last.
		vHolder.btn_ddgl_statusId.setOnClickListener(new View.OnClickListener() {
			private MyDialog dialog;

			@Override
			public void onClick(View v) { // 判断订单状态

				// The dialog shown on click is dismissed once the request fails or a body
				// arrives.
				dialog = new MyDialog(context, R.style.Translucent_NoTitle);
				dialog.show();

				Button clicked = (Button) v
						.findViewById(R.id.btn_ddgl_statusId);
				// The button's current text, not the order's state, decides which endpoint is
				// called.
				btnText = clicked.getText().toString().trim();
				Log.i("info", "btnText-->" + btnText);
				final long mOrderid = datas.get(position).getOrderid();
				// The order itself takes the new state, so a rebind of the row shows it.
				final OrderVo mOrder = datas.get(position);

				if (btnText.equals("已出发")) {
					url = Contact.IS_GOING_URL;
					Log.e("info", "已出发url--->" + url);
				} else if (btnText.equals("已就位")) {
					url = Contact.ARIVE_URL;
					Log.e("info", "已就位url--->" + url);
				} else if (btnText.equals("已发车")) {
					url = Contact.IS_CAR_GOING_URL;
					Log.e("info", "已发车url--->" + url);
				} else if (btnText.trim().replace(" ", "").equals("完成")
						|| btnText.contains("完")) {
					// Matches the finish label whatever its spacing: getView writes it with two
					// spaces and onSuccess with three, and stripping the spaces turns both into
					// 完成.
					url = Contact.ORDER_FORM_FINISH_URL;
					Log.e("info", "完成url--->" + url);
				}
				Log.e("info", "提交网址————》" + url);

				if (String.valueOf(mOrderid) != null
						&& String.valueOf(driverid) != null
						&& phone != null) {
					RequestParams mParams = new RequestParams();
					mParams.addQueryStringParameter("orderid",
							mOrderid + "");
					mParams.addQueryStringParameter("driverid",
							driverid + "");
					mParams.addQueryStringParameter("phone", phone);
					// A current-time parameter makes each request's query string differ from the
					// one before.
					mParams.addQueryStringParameter("flu",
							System.currentTimeMillis() + "");
					Log.e("info", "订单状态提交--orderid--" + mOrderid);
					// send returns at once; the result arrives through the callback below.
					hUtils.send(HttpRequest.HttpMethod.GET, url, mParams,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {// 失败
									// On a network failure the order's state and the row stay
									// unchanged, so the driver can tap again.
									Log.e("info", "下载失败！" + error.getMessage());
									dialog.dismiss();
									Toast.makeText(context, "提交状态失败，请重新提交",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									if (arg0.result != null) {
										Log.e("info", "下载！" + arg0.result);
										try {
											JSONObject obj = new JSONObject(
													arg0.result);

											// 请求成功处理
											if (obj.getInt("code") == 100) {

												// The reply's value is taken as the new state; the
												// branches below repeat getView's mapping from state
												// to texts, so the row changes without a rebind.
												nextStatus = obj.getInt("value");
												mOrder.setState(nextStatus);
												Log.e("info",
														"nextStatus_________*********_____________>"
																+ nextStatus);
												// The holder is looked up by the index captured at
												// bind time, so the texts land on the view that
												// showed this row when the listener was attached.
												ViewHolder mViewHolder = vHolders
														.get(holderIndex);
												if (nextStatus == 1) {
													mViewHolder.btn_ddgl_statusId
															.setText("已出发");
													Log.e("info", "按钮设为：已出发+");
													mViewHolder.tv_item_lv_ddgl_shStateId
															.setText("已派单");

													// 刷新视图
													mViewHolder.btn_ddgl_statusId
															.invalidate();
													mViewHolder.tv_item_lv_ddgl_shStateId
															.invalidate();
												} else if (nextStatus == 2) {
													mViewHolder.btn_ddgl_statusId
															.setText("已就位");
													Log.e("info", "按钮设为：已就位+");
													mViewHolder.tv_item_lv_ddgl_shStateId
															.setText("已出发");
													mViewHolder.btn_ddgl_statusId
															.invalidate();
													mViewHolder.tv_item_lv_ddgl_shStateId
															.invalidate();

												} else if (nextStatus == 3) {
													mViewHolder.btn_ddgl_statusId
															.setText("已发车");
													Log.e("info", "按钮设为：已发车+");
													mViewHolder.tv_item_lv_ddgl_shStateId
															.setText("已就位");
													mViewHolder.btn_ddgl_statusId
															.invalidate();
													mViewHolder.tv_item_lv_ddgl_shStateId
															.invalidate();
												} else if (nextStatus == 4) {
													mViewHolder.btn_ddgl_statusId
															.setText("完   成");
													Log.e("info", "按钮设为：完成+");
													mViewHolder.tv_item_lv_ddgl_shStateId
															.setText("已发车");
													mViewHolder.btn_ddgl_statusId
															.invalidate();
													mViewHolder.tv_item_lv_ddgl_shStateId
															.invalidate();
												} else if (nextStatus == 6) {// 已完成
													// State 6 is final: the label and the button both
													// show completed, and the order list is reloaded
													// through JXZFragment.
													mViewHolder.tv_item_lv_ddgl_shStateId
															.setText("已完成");
													mViewHolder.btn_ddgl_statusId
															.setText("已完成");
													// Once the order is done, this view's button no
													// longer responds, so no further step can be sent
													// from it.
													mViewHolder.btn_ddgl_statusId
															.setClickable(false);
													mViewHolder.btn_ddgl_statusId
															.invalidate();
													mViewHolder.tv_item_lv_ddgl_shStateId
															.invalidate();
													dialog.show();
													// 刷新订单列表
													JXZFragment.autoRefresh();
													dialog.dismiss();
												}

												dialog.dismiss();
												Toast toast = Toast.makeText(
														context,
														"订单状态已更改",
														Toast.LENGTH_SHORT);
												// The success toast is centred; failure toasts keep
												// the default position.
												toast.setGravity(
														Gravity.CENTER, 0, 0);
												toast.show();

											} else {
												// Any code other than 100 counts as a failure and
												// leaves the order's state unchanged.
												dialog.dismiss();
												Toast.makeText(
														context,
														"提交状态失败，请重新提交",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											// A body that is not JSON, or that lacks code or, with
											// code 100, lacks value, lands here with the same
											// message as a network failure, and the order's state
											// is not changed.
											e.printStackTrace();
											dialog.dismiss();
											Toast.makeText(context, "提交状态失败，请重新提交",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the five row views xUtils injects by id; there is one instance per inflated row, kept
	 * both in the view's tag and in vHolders.
	 */
	class ViewHolder {
		// 时间
		@ViewInject(R.id.tv_item_ddgl_timeId)
		TextView tv_item_ddgl_timeId;
		// 起始
		@ViewInject(R.id.tv_item_ddgl_FromId)
		TextView tv_item_ddgl_FromId;
		// 终点
		@ViewInject(R.id.tv_item_ddgl_ToId)
		TextView tv_item_ddgl_ToId;
		// 订单状态
		@ViewInject(R.id.tv_item_lv_ddgl_shStateId)
		TextView tv_item_lv_ddgl_shStateId;
		// 进行中状态
		@ViewInject(R.id.btn_ddgl_statusId)
		Button btn_ddgl_statusId;
	}

}
