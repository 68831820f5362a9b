/*
 * Handles push-message broadcasts. For a payload whose JSON field t is 1, it reads the order id
 * from field j, combines it with the driver id and phone stored in the dalsaren preferences, and
 * downloads that order on a background thread. A successful download opens OrderFormRemind with
 * the parsed PushOrderVo, and a failed one shows a toast. The contexts field is written in
 * onReceive and read later by the inner task, so onPostExecute uses whichever context the most
 * recent broadcast supplied.
 */
package cn.dalsaren.driver.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.dalsaren.driver.OrderFormRemind;
import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取透传消息
 * 
 * 
 */
public class TouChuanReceiver extends BroadcastReceiver {

	private Context contexts;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.contexts = context;
		Bundle bundle = intent.getExtras();
		Log.d("info", "onReceive() action=" + bundle.getInt("action"));
		// Only action 10001 carries a payload to process; every other action value falls to the
		// default branch and is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset before JSON parsing.
				String pushString = new String(payload);
				Log.e("info", "接收处理透传（payload）数据--->" + pushString);
				try {
					JSONObject nodeOBJ = new JSONObject(pushString);
					// getInt and getLong throw JSONException when t or j is missing, which is
					// caught below and skips the download.
					int t = nodeOBJ.getInt("t");
					if (t == 1) {
						Log.e("info", "t------>" + t);
						long orderid = nodeOBJ.getLong("j");
						long driverid = SharePreferUtils.getLongSharePref(context,
								"dalsaren", "driverid");
						String phone = SharePreferUtils.getStringSharePref(context,
								"dalsaren", "phone");
						int source = 1;
						// A driver id of 0 or less, a missing phone, or an order id of 0 or less
						// means no request is sent.
						if (driverid > 0 && phone != null&&orderid>0) {
							Log.e("info", "进入下载 透传下载网址");
							// For example driverid 5, phone p and orderid 42 give the base URL
							// followed by ?driverid=5&phone=p&orderid=42&source=1.
							String url = String.format(Contact.GET_PUSH_DD_URL
									+ "?driverid=%d&phone=%s&orderid=%d&source=%d",
									driverid, phone, orderid, source);
							Log.e("info", "透传下载订单" + orderid);
							if (url != null) {
								// 拼接好地址进行推送订单信息的下载
								new MyAsyncTask().execute(url);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 下载推送订单 用户弹出对话框继续抢单
	 * 
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, PushOrderVo> {
		@Override
		protected PushOrderVo doInBackground(String... params) {
			// Returns the order only when the HTTP status is 200, the body's code is 100 and its
			// value object maps to a PushOrderVo; every other outcome, including network and JSON
			// errors, falls through to return null.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			try {
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {// 请求成功
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);
					if (jsonString != null) {
						try {
							JSONObject obj = new JSONObject(jsonString);
							int code = obj.getInt("code");
							if (code == 100) {
								JSONObject valueJsonObject = obj
										.getJSONObject("value");
								PushOrderVo qdInfo = JSON.parseObject(valueJsonObject
										.toString(), PushOrderVo.class);
								if (qdInfo != null) {
									Log.e("info", "推送下载qdInfo" + qdInfo);
									// The connection manager is shut down both here on the success
									// return and on the fall-through path below.
									httpclient.getConnectionManager().shutdown();
									return qdInfo;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();
			return null;
		}

		@Override
		protected void onPostExecute(PushOrderVo result) {
			super.onPostExecute(result);
			// Runs on the main thread, so starting the activity and showing the toast happen
			// there.
			if (result != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("qdInfo", result);
				Intent intents = new Intent();
				intents.setClass(contexts, OrderFormRemind.class);
				intents.putExtras(bundle);
				// The flag is needed because contexts is a receiver context, not an activity.
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 通过广播启动Acivity
																// 需要该设置
				contexts.startActivity(intents);
			}
			if (result == null) { // 下载失败时告诉司机
				Toast.makeText(contexts, "推送订单下载失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
