/*
 * On each received broadcast, checks whether any network is active and, if none is, shows a dialog
 * offering to open the wireless settings screen or to dismiss it.
 */
package cn.dalsaren.driver.android.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.dalsaren.driver.R;

public class NetConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field so the dialog's click listener can still reach it later
		// to start the settings activity.
		this.contexts = context;
		getNetState();
	}
	private Context contexts;
	private void getNetState(){
		ConnectivityManager conManager=(ConnectivityManager) contexts.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo ninfo=conManager.getActiveNetworkInfo();
        // Only a null active network triggers the dialog; an active network that reports itself as
        // not connected shows nothing.
        if(ninfo==null){
        	 new AlertDialog.Builder(contexts,R.style.myDialogTheme)
				.setTitle("温馨提示")
				.setMessage("当前未连接任何网络哦，为了不影响您的工作，建议您选择合适的网络连接")
				.setPositiveButton("马上连接",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								contexts.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).setNegativeButton("不连接", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
        }
	}
}
