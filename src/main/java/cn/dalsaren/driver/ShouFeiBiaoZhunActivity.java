/*
 * Shows the fee schedule for the driver's city in a web view. onCreate first shows a loading
 * dialog. If a network is available and the cityid saved at registration is positive, it formats
 * Contact.FWBZ_URL with that id and loads the page. With no network it hides the web view and
 * shows a toast.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 收费标准
 * 
 */
public class ShouFeiBiaoZhunActivity extends Activity {

	@ViewInject(R.id.webWiewId)
	private WebView webWiewId;

	private String cityNm;
	private int cityid;
	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfbz);
		ViewUtils.inject(this);
		dialog = new MyDialog(this, R.style.Translucent_NoTitle);
		dialog.show();
		if (isNetworkConnected()) {
			cityid = SharePreferUtils.getIntSharePref(this, "dalsaren", "cityid");
			// With a cityid of 0 or less nothing is loaded, and the dialog stays up until
			// onDestroy dismisses it.
			if (cityid > 0) {
				String url = String.format(Contact.FWBZ_URL, cityid);
				Log.e("info", "cityid---->" + url);
				webWiewId.loadUrl(url);
				dialog.dismiss();
			}

		} else {
			dialog.dismiss();
			webWiewId.setVisibility(View.GONE);
			Toast.makeText(this, "网络好像不给力哦，请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick({ R.id.img_sfbz_backId })
	public void onClick(View view) {
		finish();
		Log.e("info", "收费标准————finish()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected; otherwise the network's
		// availability decides.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

}
