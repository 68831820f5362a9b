package cn.dalsaren.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.dalsaren.driver.android.utils.SharePreferUtils;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * What the job tests share: the backend stand-in, a driver who has logged in, and running the
 * main looper while the app's requests answer on their background threads.
 */
public abstract class JobSupport {

	@BeforeClass
	public static void startBackend() {
		backend.Backend.start();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores what a successful login stores. */
	protected static void loggedIn(long driverid, String phone, int cityid) {
		SharePreferUtils.setSharePref(app(), "dalsaren", "cityid", cityid);
		SharePreferUtils.setSharePref(app(), "dalsaren", "driverid", driverid);
		SharePreferUtils.setSharePref(app(), "dalsaren", "phone", phone);
		SharePreferUtils.setSharePref(app(), "dalsaren", "loginState", true);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
