/*
 * Gives the Robolectric job tests a common base. It starts the backend once per test class, stores
 * a logged-in driver, and drives the main looper while requests answer on background threads. It
 * also fakes the network, GPS, sounds and touch. Screens started through open() go into a shared
 * static list, and closeOpenedScreens destroys them after every test. waitUntil and waitUpTo are
 * the common polling loop: each pass idles the main looper and then sleeps briefly. online() keeps
 * the last active network so it can give it back, and recordSounds() must run before played() can
 * answer.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.dalsaren.driver.android.utils.SharePreferUtils;
import cn.dalsaren.driver.android.view.MyDialog;
import java.io.InputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the job tests share: the backend stand-in, a driver who has logged in, and running the
 * main looper while the app's requests answer on their background threads.
 */
public abstract class JobSupport {

	/**
	 * Controllers started by open(), in start order. The list is static so the static open() can
	 * add to it, and it is emptied after each test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * The active network that online() last saw. It stays null until online() has once found an
	 * active network, and in that case online(true) also leaves the phone without one.
	 */
	private static NetworkInfo network;

	/** The sounds played since recordSounds(). */
	protected static final List<DataSource> played = new ArrayList<>();

	/**
	 * Runs once per test class, before its first test, and every subclass inherits it.
	 */
	@BeforeClass
	public static void startBackend() {
		backend.Backend.start();
	}

	/** Destroys the screens open() started (their timers run until then), after the test's own @After. */
	@After
	public void closeOpenedScreens() {
		// Each controller is taken through pause, stop and destroy, the order a resumed activity
		// has to leave in.
		for (ActivityController<?> screen : opened) {
			screen.pause().stop().destroy();
		}
		// Cleared so that a later test does not destroy these controllers a second time.
		opened.clear();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores what a successful login stores. */
	protected static void loggedIn(long driverid, String phone, int cityid) {
		// All four values go to the same preferences file under the keys that assertStored in
		// LoginJobsTest reads back. Setting loginState to true is what lets the login screen
		// forward straight to the main screen.
		SharePreferUtils.setSharePref(app(), "dalsaren", "cityid", cityid);
		SharePreferUtils.setSharePref(app(), "dalsaren", "driverid", driverid);
		SharePreferUtils.setSharePref(app(), "dalsaren", "phone", phone);
		SharePreferUtils.setSharePref(app(), "dalsaren", "loginState", true);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		waitUpTo(10, condition);
	}

	/** Like waitUntil, for waits longer than its ten seconds. */
	protected static void waitUpTo(int seconds, BooleanSupplier condition) {
		// The deadline uses wall-clock time rather than the looper's clock, so idling does not use
		// up the wait. For example, waitUpTo(10, c) gives up 10 000 ms after the call.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition is checked before any idle, so a condition that already holds returns at
		// once without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + seconds + " s");
			}
			// Running the queued main-thread messages delivers the results that background threads
			// have posted. The 10 ms sleep then gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the screen with this intent (may be null); it is destroyed after the test. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start, resume and becoming visible before the
		// screen is returned.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The next screen the app started, which must be of this class. */
	protected static Intent next(Class<? extends Activity> screen) {
		Intent[] started = new Intent[1];
		// The lambda both polls and keeps the intent, because getNextStartedActivity removes what
		// it returns. The one-element array lets the lambda write the value out.
		waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		// Class names are compared, so a screen of another class started first fails here rather
		// than being passed over.
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Takes the phone's network away, or gives back the one it had. */
	protected static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a non-null network is kept, so calling online(false) twice in a row still restores
		// the first network.
		if (manager.getActiveNetworkInfo() != null) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(on ? network : null);
	}

	/** Where the phone's GPS last was. */
	protected static void gps(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Lets the app play its asset sounds and notes each in played; the test's @After calls DataSource.reset(). */
	protected static void recordSounds() {
		played.clear();
		// Asset sounds are opened through file descriptors. Keying each one by its offset inside
		// the package gives every asset a distinct, repeatable key, the same key that
		// played(String) builds.
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		// Every data source the media player is prepared with is recorded, and each is reported as
		// lasting 1000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/** Whether the app has played this asset since recordSounds(). */
	protected static boolean played(String asset) {
		try {
			// Builds the same "apk@" plus offset key for the asset, so a sound counts only if it
			// was opened at that offset. An asset that does not exist fails the test through the
			// AssertionError below.
			return played.contains(DataSource.toDataSource("apk@" + app().getAssets().openFd(asset).getStartOffset()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether one of the app's loading spinners (MyDialog) is showing. */
	protected static boolean spinning() {
		// Dialogs that were shown and later dismissed stay in the shown list, which is why
		// isShowing is checked as well.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MyDialog && d.isShowing());
	}

	/** A finger put down, moved in ten steps and lifted (a tap when the two points are the same). */
	protected static void swipe(View view, float x, float fromY, float toY) {
		// All events share one down time and their event times step by 10 ms: the fifth move is at
		// t+50 and the lift at t+110.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			// Move i lies i tenths of the way along. From y 600 to y 10, the third move is at 600
			// + (10 - 600) * 3 / 10 = 423.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * step / 10, 0));
			// Idling after each move lets the view act on it, for example by scrolling, before the
			// next move arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** The body of the backend's answer to a GET of this url. */
	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body. An empty body makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The text of the TextView with this id. */
	protected static String text(View root, int id) {
		// Throws a NullPointerException if no view has the id, and a ClassCastException if the
		// view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the screen's TextView with this id. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the dialog's TextView with this id. */
	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
