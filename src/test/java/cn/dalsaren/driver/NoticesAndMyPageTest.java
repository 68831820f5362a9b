/*
 * Drives MainActivity's notices tab and my tab under Robolectric as driver 1, and checks what they
 * show against the test server's replies and the app's local xUtils database. Each test stores a
 * login and then calls openMain, which builds the activity to the resumed state and, when init can
 * succeed, polls until the grab list exists. closeMain resets DataSource and tears down whatever
 * activity the field still holds, so the next test starts with none running. Tests that point a
 * static Contact URL at a failing path restore it in finally, because every later test in the run
 * reads the same field.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.dalsaren.driver.android.bean.GongGaoClicked;
import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.VersionInfo;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The notices tab and the my tab of MainActivity, as a logged-in driver uses them. */
@RunWith(RobolectricTestRunner.class)
public class NoticesAndMyPageTest extends JobSupport {
	/**
	 * Expected toast whenever a request is attempted without a network; the notices and upgrade
	 * tests both compare against it.
	 */
	private static final String OFFLINE = "网络好像不给力哦，请检查您的网络设置";

	/**
	 * Holds the current controller so closeMain can tear it down; a test that destroys it itself
	 * either reopens into it or sets it to null.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void driverOne() {
		// Granted before any test builds MainActivity, so every test sees the permission already
		// held.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Driver 1 with this phone is the pair the server fixtures know; distance() queries with
		// the same values.
		loggedIn(1, "13800000001", 1);
	}

	@After
	public void closeMain() {
		// Clears Robolectric's registered media data sources so sources set up by one test cannot
		// reach the next.
		DataSource.reset();
		// Null when the test already destroyed the activity and cleared the field.
		if (main != null) {
			main.pause().stop().destroy(); // QdFragment's timer
		}
	}

	/** Starts the main screen and, unless offline, waits for init (the grab tab shows once it is stored). */
	private MainActivity openMain(boolean waitForInit) {
		// setup() runs create, start, postCreate, resume and makes the activity visible in one
		// call.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Offline or refused runs never show the grab list, so waiting on it there would only time
		// out.
		if (waitForInit) {
			waitUntil(() -> main.get().findViewById(R.id.lv_qdId) != null);
		}
		return main.get();
	}

	private static DbUtils db() {
		return DbUtils.create(app(), "dalsaren.db");
	}

	@Test
	public void noticeTapHidesMarkerRecordsItAndOpensThatNotice() throws Exception {
		MainActivity activity = openMain(true);
		activity.findViewById(R.id.btnGgId).performClick();
		// The rows attach only after the notice request answers, so the test polls for all three
		// before touching any.
		waitUntil(() -> activity.findViewById(R.id.lv_GgId) != null
				&& ((ListView) activity.findViewById(R.id.lv_GgId)).getChildCount() == 3);
		ListView list = activity.findViewById(R.id.lv_GgId);
		assertEquals(View.GONE, activity.findViewById(R.id.gg_no_valueId).getVisibility());
		// Row 1 is a notice not yet read, shown by its marker being visible.
		View row = list.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivNewId).getVisibility());
		// Counted before the tap so the later check proves exactly one new record, whatever
		// earlier tests left in the table.
		int recorded = db().findAll(GongGaoClicked.class).size();

		// Passing the adapter's own id hands the listener the same arguments a real tap would.
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));

		assertEquals(View.GONE, row.findViewById(R.id.ivNewId).getVisibility());
		assertEquals(recorded + 1, db().findAll(GongGaoClicked.class).size());
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(GongGaoInfo.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is built into a real GongGaoInfo so its views show the extras the
		// list passed along.
		GongGaoInfo info = Robolectric.buildActivity(GongGaoInfo.class, intent).setup().get();
		assertEquals("司机安全驾驶须知", text(info, R.id.tv_ggxq_titleId));
		// The time is compared with what the row showed rather than a literal, since its value
		// comes from the server.
		assertEquals(text(row, R.id.tvGgTimeId), text(info, R.id.tv_ggxq_timeId));
		assertEquals("      请遵守交通规则，严禁疲劳驾驶，装卸货物注意安全。", text(info, R.id.tv_ggxq_infoId));
		info.findViewById(R.id.img_ggxq_bId).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void noticesShowTheEmptyViewWhenRefusedFailedOrOffline() {
		loggedIn(99, "13800000099", 1); // unknown to the server: code 300
		MainActivity activity = openMain(false);
		activity.findViewById(R.id.btnGgId).performClick();
		waitUntil(() -> activity.findViewById(R.id.gg_no_valueId) != null
				&& activity.findViewById(R.id.gg_no_valueId).getVisibility() == View.VISIBLE);
		// The loading dialog must close even when the server refuses the request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Destroyed before reopening so only one MainActivity, and one timer, runs at a time; the
		// next openMain replaces the field.
		main.pause().stop().destroy();

		loggedIn(1, "13800000001", 1);
		// Saved so the finally block can put the shared static back for later tests.
		String url = Contact.GG_URL;
		Contact.GG_URL = Contact.HAND_URL + "down"; // 404
		try {
			// Init still answers here because only the notices URL is broken, so waiting for the
			// grab list is valid.
			MainActivity failed = openMain(true);
			failed.findViewById(R.id.btnGgId).performClick();
			waitUntil(() -> failed.findViewById(R.id.gg_no_valueId) != null
					&& failed.findViewById(R.id.gg_no_valueId).getVisibility() == View.VISIBLE && !spinning());
		} finally {
			Contact.GG_URL = url;
		}
		main.pause().stop().destroy();
		online(false);
		// Offline, init never arrives, so the activity is opened without waiting for it.
		MainActivity off = openMain(false);
		off.findViewById(R.id.btnGgId).performClick();
		waitUntil(() -> off.findViewById(R.id.gg_no_valueId) != null);
		assertEquals(View.VISIBLE, off.findViewById(R.id.gg_no_valueId).getVisibility());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// Nothing was loaded, so the list has no entries behind the empty view.
		assertEquals(0, ((ListView) off.findViewById(R.id.lv_GgId)).getCount());
	}

	@Test
	public void myPageShowsTheStoredDriverAndItsLinksOpenTheirScreens() throws Exception {
		MainActivity activity = openMain(true);
		activity.findViewById(R.id.btnWdId).performClick();
		waitUntil(() -> activity.findViewById(R.id.tv_mine_UserNameId) != null);
		// The expected counts below are built from the InitVo stored by init, not from literals,
		// so they follow whatever the server returns.
		InitVo stored = db().findAll(InitVo.class).get(0);
		assertEquals("张师傅", text(activity, R.id.tv_mine_UserNameId));
		assertEquals("13800000001", text(activity, R.id.tv_wd_EvaluateId));
		ImageView stars = activity.findViewById(R.id.imv_wd_EvaluateImgId);
		// The star image is identified by the resource it was created from.
		assertEquals(R.drawable.x5, shadowOf(stars.getDrawable()).getCreatedFromResId());
		assertEquals("金杯面包车     京A12345", text(activity, R.id.tv_mine_CarNumId));
		assertEquals(stored.getMonthordercou() + "次", text(activity, R.id.tv_wd_fragment_fwcsId));
		assertEquals("第" + stored.getMonthranking() + "名", text(activity, R.id.grzx_phId));
		assertEquals(stored.getMonthsuccessratio() + "%", text(activity, R.id.grzx_wclId));
		assertEquals(stored.getBalance() + "元", text(activity, R.id.tv_mine_moneyId));
		assertEquals(String.valueOf(stored.getIntegral()), text(activity, R.id.tv_mine_ebNumId));
		ImageView photo = activity.findViewById(R.id.img_wd_uPicId);
		// The photo is loaded after the text fields, so the test polls until the bitmap is
		// replaced.
		waitUntil(() -> {
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96; // the server's photo
		});

		// Rows and screens pair by index; getNextStartedActivity consumes each intent, so every
		// iteration sees only the one its own click started.
		int[] rows = { R.id.rltv_wdqbId, R.id.rltv_wdebId, R.id.rltv_czscId, R.id.rltv_sfbzId, R.id.rltv_syxyId, R.id.rltv_gywmId };
		Class<?>[] screens = { WoDeQBActivity.class, WoDeEBActivity.class, CaoZuoShouCeActivity.class,
				ShouFeiBiaoZhunActivity.class, SYXYActivity.class, GywmActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void contactPlacesTheCallAndLogOutAsksResetsReportsAndOpensLogin() throws Exception {
		// Called before the activity opens so sounds played later can be checked with played.
		recordSounds();
		MainActivity activity = openMain(true);
		gps(40.0123, 116.5432); // where the driver is when the my tab opens
		activity.findViewById(R.id.btnWdId).performClick();
		// The longitude landing in the loc preferences under x shows that the fix set by gps
		// reached the app.
		waitUntil(() -> activity.findViewById(R.id.rltv_lxkfId) != null
				&& "116.5432".equals(app().getSharedPreferences("loc", 0).getString("x", null)));
		// Baseline taken before logout, so the final check can show that the logout report moved
		// the driver.
		double distance = distance();
		activity.findViewById(R.id.rltv_lxkfId).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		call.findViewById(R.id.btn_lxkf_positiveId).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000-000-000", dial.getDataString());
		assertFalse(call.isShowing());

		activity.findViewById(R.id.btn_wd_tcdlId).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The negative button only dismisses, so driver 1 stays stored.
		ask.findViewById(R.id.btn_wo_nagtiveId).performClick();
		assertFalse(ask.isShowing());
		assertEquals(1L, SharePreferUtils.getLongSharePref(app(), "dalsaren", "driverid"));

		activity.findViewById(R.id.btn_wd_tcdlId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_wd_positiveId).performClick();
		assertEquals(0L, SharePreferUtils.getLongSharePref(app(), "dalsaren", "driverid"));
		// After logout the phone preference holds the literal text null, not a missing value.
		assertEquals("null", SharePreferUtils.getStringSharePref(app(), "dalsaren", "phone"));
		assertFalse(app().getSharedPreferences("dalsaren", 0).getBoolean("loginState", true));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Destroying now leaves the report's reply to arrive with no live activity, which the
		// toast wait below depends on.
		main.pause().stop().destroy(); // as the system does after finish(), before the report's answer
		// Cleared so closeMain does not destroy the activity a second time.
		main = null;
		waitUntil(() -> "工作状态提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(played("xiaban.mp3"));
		assertNotEquals(distance, distance(), 0); // the report carried the fix
	}

	/** How far the server has driver 1 from the first open order. */
	private static double distance() throws Exception {
		// Reads value[0].driverdistance from the order list reply; the result changes only when
		// the server has received a new position for driver 1.
		return JSON.parseObject(get(Contact.QD_LIST_URL + "?driverid=1&phone=13800000001"))
				.getJSONArray("value").getJSONObject(0).getDoubleValue("driverdistance");
	}

	@Test
	public void upgradeRowOffersTheNewVersionDownloadsItAndHandsItToTheInstaller() throws Exception {
		MainActivity activity = openMain(true);
		// MainActivity runs its own update check on start; that dialog must be dismissed first so
		// it is not taken for the row's dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_letterUpdateId) != null);
		Dialog atStart = ShadowDialog.getLatestDialog(); // MainActivity's own check: optional
		atStart.findViewById(R.id.btn_dialog_letterUpdateId).performClick();
		assertFalse(atStart.isShowing());

		activity.findViewById(R.id.btnWdId).performClick();
		waitUntil(() -> activity.findViewById(R.id.rltv_bbsjId) != null);
		// Counted before the tap so the check after it proves one VersionInfo row was stored.
		int stored = db().findAll(VersionInfo.class).size();
		activity.findViewById(R.id.rltv_bbsjId).performClick();
		// Polls until a dialog other than the startup one is the latest, which means the row's own
		// check has answered.
		waitUntil(() -> ShadowDialog.getLatestDialog() != atStart);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(stored + 1, db().findAll(VersionInfo.class).size());
		assertEquals("1.1", text(offer, R.id.tv_version_update_dialog_versitonId));
		assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_dialog_letterUpdateId).getVisibility());
		// The size the dialog shows is kept so it can be compared with the downloaded file's
		// length.
		long size = Long.parseLong(text(offer, R.id.tv_version_update_dialog_fileSizeId));

		offer.findViewById(R.id.btn_dialog_UpdateNowId).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		ProgressBar bar = download.findViewById(R.id.update_progress);
		assertTrue(download.isShowing());
		// peek leaves the intent queued so getNextStartedActivity can take it on the next line.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(size, new File(install.getData().getPath()).length());
		// Progress reads 100 and the dialog closes before the installer intent is checked against
		// it.
		assertEquals(100, bar.getProgress());
		assertEquals("100%", text(download, R.id.tv_finish_percentId));
		assertFalse(download.isShowing());
	}

	@Test
	public void upgradeRowForcedLatestAndOffline() {
		// The installed version is set to 1.1, the one the server offers, so the check answers
		// with the up-to-date toast.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
		MainActivity activity = openMain(true);
		activity.findViewById(R.id.btnWdId).performClick();
		waitUntil(() -> activity.findViewById(R.id.rltv_bbsjId) != null);
		activity.findViewById(R.id.rltv_bbsjId).performClick();
		waitUntil(() -> "当前已是最新版本了哦...".equals(ShadowToast.getTextOfLatestToast()));
		Dialog none = ShadowDialog.getLatestDialog();
		// Either no dialog was ever shown or the latest one has no update button.
		assertTrue(none == null || none.findViewById(R.id.btn_dialog_UpdateNowId) == null);

		// With 0.9 installed, the dialog that opens hides the later button and cannot be
		// cancelled.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		activity.findViewById(R.id.rltv_bbsjId).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_UpdateNowId) != null);
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, forced.findViewById(R.id.btn_dialog_letterUpdateId).getVisibility());
		assertFalse(shadowOf(forced).isCancelable());
		// Dismissed by hand because the forced dialog offers no way to close it.
		forced.dismiss();

		online(false);
		activity.findViewById(R.id.rltv_bbsjId).performClick();
		// The offline toast is checked with no wait, so it is shown during the click itself.
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}
}
