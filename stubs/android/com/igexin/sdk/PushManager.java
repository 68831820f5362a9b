// Stand-in for the Getui SDK's PushManager, written from this app's calls: getInstance(), initialize(context),
// getClientid(context). No push service here: the client id is random hex made once and kept in preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public boolean initialize(Context context) {
		return true;
	}

	/** The same id for the life of the install (stored in the "getui" preferences file). */
	public synchronized String getClientid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			clientId = sb.toString();
			prefs.edit().putString("clientid", clientId).commit();
		}
		return clientId;
	}
}
