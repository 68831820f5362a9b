/*
 * Backs the phone-number list in an order's call panel and picks each row's icon from its
 * position: 0 is the user, 1 the start point, the last entry the end point, and the entries
 * between are stops. Four flags given at construction decide which of these roles get an icon and
 * text at all. getView checks the roles in that order, so a later match overwrites an earlier one
 * on the same row.
 */
package cn.dalsaren.driver.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsaren.driver.R;

import java.util.List;

/**
 * @ClassName: CallNumAdapter
 * @Description: 任务详情拨号面板适配器
 */
public class CallNumAdapter extends BaseAdapter {
	private Context context;
	private List<String> callNum;
	/**
	 * Each flag turns on one role in getView; a row whose role flag is false keeps the layout's
	 * default icon and text.
	 */
	private boolean userExist;
	private boolean startCall;
	private boolean endCall;
	private boolean tjdCall;
	private String call;

	/**
	 * 列表位置：0--用户，1--起点，Size()-1--终点，中间--停靠点
	 * 
	 * @param context
	 * @param callNum
	 * @param userExist
	 *            :是否有用户电话
	 * @param startCall
	 *            :是否有起点电话
	 * @param endCall
	 *            :是否有终点电话
	 * @param tjdCall
	 *            :是否有停靠点电话
	 */
	public CallNumAdapter(Context context, List<String> callNum,
			boolean userExist, boolean startCall, boolean endCall,
			boolean tjdCall) {
		this.context = context;
		this.callNum = callNum;
		this.userExist = userExist;
		this.startCall = startCall;
		this.endCall = endCall;
		this.tjdCall = tjdCall;
	}

	@Override
	public int getCount() {
		Log.e("info", "callNUm_____>" + callNum);
		return callNum.size();
	}

	@Override
	public Object getItem(int position) {
		return callNum.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The number itself serves as the row id; Long.parseLong throws NumberFormatException for
		// an entry containing spaces, dashes or other non-digits.
		long phone = Long.parseLong(callNum.get(position));
		Log.e("info", "phone---->" + phone);
		return phone;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_ddxq_phone_number, null);

		ImageView img_ddtx_phone_list_ImgId = (ImageView) view
				.findViewById(R.id.img_ddtx_phone_list_ImgId);

		TextView call_phoneNumId = (TextView) view
				.findViewById(R.id.tv_ddxq_phone_list_phoneNumId);

		if (userExist) {
			if (position == 0) {// 设置用户及图像0--用户，1--起点，Size()-1--终点，中间--停靠点
				img_ddtx_phone_list_ImgId
						.setImageResource(R.drawable.wd_tx_ddtx_list);
				call_phoneNumId.setText(callNum.get(0));
			}
		}

		if (startCall) {
			if (position == 1) {// 设置起始地
				img_ddtx_phone_list_ImgId.setImageResource(R.drawable.qid);
				call_phoneNumId.setText(callNum.get(1));
			}
		}

		// With two entries, position 1 is both start and end, and this check wins because it runs
		// later; with a single entry, position 0 likewise ends up with the end icon instead of the
		// user icon.
		if (endCall) {
			if (position == callNum.size() - 1) {// 终点
				img_ddtx_phone_list_ImgId.setImageResource(R.drawable.zd);
				call_phoneNumId.setText(callNum.get(callNum.size() - 1));
			}
		}
		if (tjdCall) {
			// Stops are only the strictly interior positions: with five entries, positions 2 and
			// 3.
			if (1 < position && position < callNum.size() - 1) {// 停靠点
				// 设置图像
				img_ddtx_phone_list_ImgId.setImageResource(R.drawable.ddxq_jg);
				call_phoneNumId.setText(callNum.get(position));

			}
		}

		return view;
	}
}
