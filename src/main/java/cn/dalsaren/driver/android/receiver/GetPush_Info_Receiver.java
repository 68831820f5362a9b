/*
 * Reacts to any broadcast it is registered for by starting CommitLocationService; repeated
 * broadcasts only re-deliver onStartCommand, which that service ignores once reporting is already
 * running.
 */
package cn.dalsaren.driver.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dalsaren.driver.android.service.CommitLocationService;

/**
 * 收到广播后启动上报司机位置的服务
 * 
 */
public class GetPush_Info_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context,CommitLocationService.class);
		context.startService(service);
	}

}
