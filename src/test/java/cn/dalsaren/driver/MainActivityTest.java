/*
 * Tests the main screen for a stored login as driver 3. The tests cover what its start sends and
 * stores, the offline start, the four tab buttons, leaving by pressing back twice, and the dialog
 * shown when the network goes away. Each test first grants phone-state permission and stores the
 * login. It then opens the screen through open(), so JobSupport destroys the screen afterwards,
 * and networkBack gives the network back before that happens.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;

import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.fragment.DdglFragment;
import cn.dalsaren.driver.android.fragment.GgFragment;
import cn.dalsaren.driver.android.fragment.QdFragment;
import cn.dalsaren.driver.android.fragment.WdFragment;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen after login (driver 3, whom the grab and order tests leave alone). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends JobSupport {

	@Before
	public void logIn() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		loggedIn(3, "13900000003", 2);
	}

	/** Before JobSupport closes the screen, whose grab tab runs a refresh timer (online only). */
	@After
	public void networkBack() {
		online(true);
	}

	@Test
	public void mainScreenSendsInitShowsTheGrabTabAndOffersTheUpdate() throws Exception {
		// A stale row is saved first. Finding only the server's row afterwards shows that init
		// replaces the table rather than adding to it.
		InitVo stale = new InitVo();
		stale.setName("旧数据");
		DbUtils.create(app(), "dalsaren.db").save(stale);
		MainActivity main = open(MainActivity.class, null);
		// The stored client id must be the one the push manager reports, and that same id must
		// reach the backend with init.
		String clientid = PushManager.getInstance().getClientid(app());
		assertEquals(clientid, SharePreferUtils.getStringSharePref(app(), "dalsaren", "clientid"));
		waitUntil(() -> main.findViewById(R.id.btnQdId).isSelected());
		assertTrue(tab(main) instanceof QdFragment);
		List<InitVo> stored = DbUtils.create(app(), "dalsaren.db").findAll(InitVo.class);
		assertEquals(1, stored.size());
		assertEquals("王师傅", stored.get(0).getName());
		// The init request carries the OS release as its version.
		assertEquals(Build.VERSION.RELEASE, backend.Backend.lastInit(3, "version"));
		assertEquals(clientid, backend.Backend.lastInit(3, "clientid"));

		// The update offer appears only after init answers, so the test waits for it. Its text
		// view shows version 1.1 as served by the backend.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Dialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("1.1", text(update, R.id.tv_version_update_dialog_versitonId));
	}

	@Test
	public void offlineShowsTheToastAndTheGrabTab() {
		online(false);
		MainActivity main = open(MainActivity.class, null);
		// Offline, the toast and the grab tab both appear during setup, so they are checked
		// without waiting.
		assertTrue(ShadowToast.showedToast("网络好像不给力哦,请检查您的网络"));
		assertTrue(main.findViewById(R.id.btnQdId).isSelected());
		assertTrue(tab(main) instanceof QdFragment);
	}

	@Test
	public void eachTabButtonPutsItsFragmentInPlaceAndIsTheOnlyOneSelected() {
		MainActivity main = open(MainActivity.class, null);
		waitUntil(() -> main.findViewById(R.id.btnQdId).isSelected());
		int[] buttons = {R.id.btnDdManageId, R.id.btnGgId, R.id.btnWdId, R.id.btnQdId};
		Class<?>[] fragments = {DdglFragment.class, GgFragment.class, WdFragment.class, QdFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Idling runs the pending fragment transaction, so the frame holds the new fragment
			// before it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(fragments[i].isInstance(tab(main)));
			// Only the clicked button may be selected. Ending on the grab tab also checks the way
			// back to the first tab.
			for (int b : buttons) {
				assertEquals(b == buttons[i], main.findViewById(b).isSelected());
			}
		}
	}

	@Test
	public void backOnceShowsTheToastAndTwiceFinishes() {
		MainActivity main = open(MainActivity.class, null);
		// The first back press only warns with a toast, and a second press right after finishes
		// the screen.
		back(main);
		assertEquals("再按一次退出e速运", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void losingTheNetworkShowsTheDialog() {
		open(MainActivity.class, null);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the start's update offer comes first
		online(false);
		// The broadcast is sent by hand because removing the shadow's network does not send it.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Read after idling, so the latest dialog is the one the network change created and not
		// the update offer.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前未连接任何网络哦，为了不影响您的工作，建议您选择合适的网络连接",
				shadowOf(dialog).getMessage().toString());
	}

	private static Object tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_fragmentId);
	}

	private static void back(MainActivity main) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and a down event alone is enough for each back press in this
		// test.
		main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
	}
}
