/*
 * Rebuilds a text message from the raw PDUs in a broadcast's extras and passes the joined body to
 * one MessageListener. The listener lives in a single field set by setOnReceivedMessageListener.
 * Until it is set, or when no PDU has a body, the broadcast is dropped without any callback.
 */
package cn.dalsaren.driver.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 短信广播接收器 --- registered by RegistActivity for "android.provider.Telephony.SMS_RECEIVED".
 * Joins the bodies of all the PDUs of one SMS and hands the text to the listener, which takes
 * the verification code out of it.
 */
public class SMSReceiver extends BroadcastReceiver {

	/**
	 * Only one listener at a time. Setting a new one replaces the old, and setting null silences
	 * the receiver.
	 */
	private MessageListener mMessageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// The pdus extra holds one byte array per part. A broadcast without it ends here.
		Object[] pdus = (Object[]) bundle.get("pdus");
		String format = bundle.getString("format");
		if (pdus == null) {
			return;
		}
		// A long message arrives as several PDUs in order. Appending their bodies rebuilds the
		// whole text, so the listener gets one string, not one call per part.
		StringBuilder sb = new StringBuilder();
		for (Object pdu : pdus) {
			// Without a format extra the phone's own format is used.
			SmsMessage sms = format != null ? SmsMessage.createFromPdu((byte[]) pdu, format)
					: SmsMessage.createFromPdu((byte[]) pdu);
			if (sms != null && sms.getMessageBody() != null) {
				sb.append(sms.getMessageBody());
			}
		}
		// An empty result means no part had a body, so the listener is never called with an empty
		// string.
		if (mMessageListener != null && sb.length() > 0) {
			mMessageListener.onReceived(sb.toString());
		}
	}

	/** 收到短信的回调 */
	public interface MessageListener {
		void onReceived(String message);
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}

}
