/*
 * Robolectric tests for MainActivity's order-grab list. They use helpers inherited from JobSupport
 * to open activities, wait on background requests with waitUntil and pick up the intents the
 * screens start with next. Each flow runs as a user meets it: list rows, the grab countdown, the
 * won and lost notices, and the order detail. Some tests point static Contact URLs at failing
 * paths and restore them in finally, because those fields are shared by every later test.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.utils.Contact;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The grab list, grabbing from a row, viewing a row's order, the won/lost screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp", shadows = GrabOrdersTest.PhoneGeocoder.class)
public class GrabOrdersTest extends JobSupport {

	/**
	 * Runs before each test. Grants phone-state and fine-location permissions, starts recording
	 * played sounds for played(), and calls loggedIn before any screen opens.
	 */
	@Before
	public void phone() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		recordSounds();
		loggedIn(3, "13900000003", 2);
	}

	/** Before JobSupport closes the screens. */
	@After
	public void soundsAndNetworkBack() {
		// Clears Robolectric's registered media data sources and turns the network back on, since
		// several tests end offline.
		DataSource.reset();
		online(true);
	}

	@Test
	public void listShowsTheOpenOrdersAndWhereTheDriverIs() {
		// Sets the location fix and the address the geocoder will give there. The location line
		// checked below shows that address.
		gps(31.2304, 121.4737, "上海市黄浦区人民大道200号");
		online(false); // started offline the list stays empty, without its timer
		MainActivity main = open(MainActivity.class, null);
		// The offline start shows the network toast and the empty-list background.
		assertEquals("网络好像不给力哦，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertTrue(emptyBackground(main));
		online(true);
		// A real pull gesture starts the load. The list must report refreshing right after the
		// gesture, before any response arrives.
		pullDown(main);
		assertTrue(((PullToRefreshListView) main.findViewById(R.id.lv_qdId)).isRefreshing());
		// rows() idles the main looper on each call, so polling it lets the response reach the
		// adapter and the layout.
		waitUntil(() -> rows(main).keySet().containsAll(ids(1003, 1004, 1005)));
		View row = rows(main).get(1004L);
		// The time uses yyyy-MM-dd HH:mm, and the distance has exactly one decimal.
		assertTrue(text(row, R.id.tv_qd_item_timeInfoId).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Start and destination use the same "name (city district)" form as the stops in
		// DDXQ_TJD_Adapter.
		assertEquals("亦庄经济开发区 (北京市大兴区)", text(row, R.id.tv_qd_item_qdId));
		assertEquals("国贸大厦 (北京市朝阳区)", text(row, R.id.tv_qd_item_zdId));
		assertEquals("需要回程", text(row, R.id.tv_qd_item_tsyqInfoId));
		assertTrue(text(row, R.id.tv_qd_item_distanceInfofoId).matches("\\d+\\.\\d"));
		assertEquals("35.0", text(rows(main).get(1005L), R.id.tv_qd_item_pricesId));
		// Order 1003 has no special requirement, so its requirement text is GONE rather than
		// empty.
		assertEquals(View.GONE, rows(main).get(1003L).findViewById(R.id.tv_qd_item_tsyqInfoId).getVisibility());
		assertFalse(emptyBackground(main));
		waitUntil(() -> !((PullToRefreshListView) main.findViewById(R.id.lv_qdId)).isRefreshing());
		// The location line carries the geocoded address and an update time starting with the
		// year.
		waitUntil(() -> text(main, R.id.tvLocationInfo).startsWith("当前位置:上海市黄浦区人民大道200号 \n更新时间: 20"));

		gps(31.2353, 121.5055, "上海市浦东新区世纪大道100号");
		// Tapping refresh shows the "fetching" text at once, before the new fix resolves to the
		// new address.
		main.findViewById(R.id.rel_qd_shuaxinId).performClick();
		assertEquals("当前位置: 正在获取... \n更新时间: 正在获取...", text(main, R.id.tvLocationInfo));
		waitUntil(() -> text(main, R.id.tvLocationInfo).startsWith("当前位置:上海市浦东新区世纪大道100号 \n更新时间: 20"));

		// a fix without an address: the refresh ends saying so
		gps(31.2353, 121.5055, null);
		main.findViewById(R.id.rel_qd_shuaxinId).performClick();
		// An empty geocoder result gives the "cannot get" text for both the address and the time.
		waitUntil(() -> "当前位置: 无法获取 \n更新时间: 无法获取".equals(text(main, R.id.tvLocationInfo)));
		// The refresh icon's animation is cleared when the refresh ends, even when no address was
		// found.
		assertNull(main.findViewById(R.id.flashImgId).getAnimation());
	}

	@Test
	public void failedRequestsEndTheSpinnerAndKeepTheWorkState() {
		// Both URLs are kept so finally can restore them. Contact's fields are static and shared
		// with later tests.
		String list = Contact.QD_LIST_URL, report = Contact.COMMIT_DRIVER_LOCATION_URL;
		Contact.QD_LIST_URL = Contact.COMMIT_DRIVER_LOCATION_URL = Contact.HAND_URL + "down"; // 404
		try {
			MainActivity main = open(MainActivity.class, null);
			// Waits until the list's progress bar exists and is GONE and nothing spins, so both
			// failed requests have finished.
			waitUntil(() -> main.findViewById(R.id.progressbar_qdId) != null
					&& main.findViewById(R.id.progressbar_qdId).getVisibility() == View.GONE && !spinning());
			assertTrue(emptyBackground(main));
			// the status the server did not take is not shown
			String button = text(main, R.id.btnIsWorkId), state = text(main, R.id.tv_workStatesId);
			main.findViewById(R.id.btnIsWorkId).performClick();
			// When the failed report returns, the button must show its text from before the click,
			// and the state label is checked next.
			waitUntil(() -> button.equals(text(main, R.id.btnIsWorkId)) && !spinning());
			assertEquals(state, text(main, R.id.tv_workStatesId));
		} finally {
			Contact.QD_LIST_URL = list;
			Contact.COMMIT_DRIVER_LOCATION_URL = report;
		}
	}

	@Test
	public void aRowWhoseOrderDoesNotComeEndsTheSpinner() {
		online(false); // no timer, whose reloads would end it too
		MainActivity main = open(MainActivity.class, null);
		online(true);
		pullDown(main);
		// The row is on screen and nothing spins before the order URL is broken, so any spinner
		// seen later comes from the tap.
		waitUntil(() -> rows(main).containsKey(1004L) && !spinning());
		String order = Contact.GET_PUSH_DD_URL;
		Contact.GET_PUSH_DD_URL = Contact.HAND_URL + "down"; // 404
		try {
			View row = rows(main).get(1004L);
			// performItemClick takes the position among all list items, headers included, so it is
			// taken from the row view itself.
			int position = list(main).getPositionForView(row);
			list(main).performItemClick(row, position, list(main).getItemIdAtPosition(position));
			// The tap shows a loading spinner at once. The failing fetch must end it and start no
			// activity.
			assertTrue(spinning());
			waitUntil(() -> !spinning());
			assertNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			Contact.GET_PUSH_DD_URL = order;
		}
	}

	@Test
	public void leavingTheTabOfflineStopsItsTimer() {
		// Timer threads already running are recorded so that only the ones this screen starts are
		// watched.
		Set<Thread> before = timers();
		MainActivity main = open(MainActivity.class, null);
		waitUntil(() -> rows(main).containsKey(1003L));
		Set<Thread> ours = timers();
		ours.removeAll(before);
		assertFalse(ours.isEmpty());
		online(false);
		main.findViewById(R.id.btnGgId).performClick();
		// Switching to the notice tab while offline must cancel the list's timer. A cancelled
		// java.util.Timer lets its thread end, so none stays alive.
		waitUntil(() -> ours.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void workButtonReportsTheStatusAndKeepsIt() throws Exception {
		gps(31.2304, 121.4737, "上海市黄浦区人民大道200号");
		MainActivity main = open(MainActivity.class, null);
		waitUntil(() -> main.findViewById(R.id.btnIsWorkId) != null);
		// The starting state is read from the button, so the test works whichever state earlier
		// data left behind.
		boolean wasOn = "下  班".equals(text(main, R.id.btnIsWorkId));
		// The stored work status expected after the click: 0 when the driver was on, 1 when off.
		int now = wasOn ? 0 : 1;
		main.findViewById(R.id.btnIsWorkId).performClick();
		assertEquals(wasOn ? "开始上班" : "下  班", text(main, R.id.btnIsWorkId));
		assertEquals(wasOn ? "已下班" : "已上班", text(main, R.id.tv_workStatesId));
		waitUntil(() -> "工作状态提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Each direction plays its own sound file.
		assertTrue(played(wasOn ? "xiaban.mp3" : "shangban.mp3"));
		// The new status is also written to the single InitVo row of dalsaren.db.
		assertEquals(now, DbUtils.create(app(), "dalsaren.db").findAll(InitVo.class).get(0).getWorkstatus());

		// the server keeps it: a new start shows the same state, and switching back restores it
		MainActivity again = open(MainActivity.class, null);
		waitUntil(() -> again.findViewById(R.id.btnIsWorkId) != null);
		assertEquals(wasOn ? "开始上班" : "下  班", text(again, R.id.btnIsWorkId));
		again.findViewById(R.id.btnIsWorkId).performClick();
		waitUntil(() -> played(wasOn ? "shangban.mp3" : "xiaban.mp3"));
		// Switching back stores the opposite value. With now = 0 the row must then hold 1.
		assertEquals(1 - now, DbUtils.create(app(), "dalsaren.db").findAll(InitVo.class).get(0).getWorkstatus());
	}

	@Test
	public void grabbingFromARowWinsAFreeOrderAndFailsATakenOne() {
		gps(31.2304, 121.4737, "上海市黄浦区人民大道200号");
		MainActivity main = open(MainActivity.class, null);
		waitUntil(() -> rows(main).containsKey(1001L));
		rows(main).get(1001L).findViewById(R.id.btn_qd_qdqdsId).performClick();
		// next() returns the intent the grab started. The countdown receives the order id and a
		// flag saying it came from the list.
		Intent countdown = next(Count_DownActivity.class);
		assertEquals(1001, countdown.getLongExtra("orderid", 0));
		assertTrue(countdown.getBooleanExtra("isFromQdActivity", false));

		// the order was free: the countdown's first poll finds it ours, and the notice opens it
		open(Count_DownActivity.class, countdown);
		Intent won = next(ZhongDanRemind.class);
		ZhongDanRemind notice = open(ZhongDanRemind.class, won);
		// Tapping the notice text opens the detail of order 1001 with finish false and finishes
		// the notice.
		notice.findViewById(R.id.text_value).performClick();
		Intent info = next(OrderFormInfo.class);
		assertEquals(1001, info.getLongExtra("orderid", 0));
		assertFalse(info.getBooleanExtra("finish", true));
		assertTrue(notice.isFinishing());
		OrderFormInfo detail = open(OrderFormInfo.class, info);
		// The detail loads the order in the background. The remark field shows once the load has
		// finished.
		waitUntil(() -> "两箱文件".equals(text(detail, R.id.tv_ddxq_yhbzId)));

		// the row still on screen is taken now
		rows(main).get(1001L).findViewById(R.id.btn_qd_qdqdsId).performClick();
		// Grabbing the same row again now yields the lost notice, not a countdown.
		next(FailToQDRemind.class);

		// the 10 s timer reloads the list without it
		waitUntil(() -> !rows(main).containsKey(1001L) && rows(main).containsKey(1003L));
		// The reloaded list holds no order twice: the set of ids is as large as the list.
		assertEquals(new HashSet<>(adapterIds(main)).size(), adapterIds(main).size());
	}

	@Test
	public void aGrabTheServerCannotTakeClosesTheDialogAndSaysSo() {
		MainActivity main = open(MainActivity.class, null);
		waitUntil(() -> rows(main).containsKey(1004L));
		String url = Contact.QD_URL;
		// A path that does not answer the grab as the app expects makes the grab request fail.
		Contact.QD_URL = Contact.HAND_URL + "order/gone";
		try {
			rows(main).get(1004L).findViewById(R.id.btn_qd_qdqdsId).performClick();
			// The loading dialog is the most recent one shown after the click. It must be closed
			// by the time the failure toast appears.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> "网络好像不给力哦，请检查您的网络设置".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(loading.isShowing());
		} finally {
			Contact.QD_URL = url;
		}
	}

	@Test
	public void tappingARowShowsItsOrder() {
		MainActivity main = open(MainActivity.class, null);
		waitUntil(() -> rows(main).containsKey(1004L));
		View row = rows(main).get(1004L);
		ListView list = list(main);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The row tap opens the order view with the came-from-list flag and the row's PushOrderVo
		// as a Serializable extra.
		Intent view = next(OrderFormRemind.class);
		assertTrue(view.getBooleanExtra("qdActivity", false));
		assertEquals(1004, ((PushOrderVo) view.getSerializableExtra("qdInfo")).getOrderid());

		OrderFormRemind order = open(OrderFormRemind.class, view);
		assertEquals("订单信息", text(order, R.id.title_ddxt_activityId));
		assertEquals(View.GONE, order.findViewById(R.id.tv_ddxt_hlbdId).getVisibility());
		assertEquals("亦庄经济开发区 (北京市大兴区)", text(order, R.id.tv_item_ddtx_FromId));
		assertEquals("国贸大厦 (北京市朝阳区)", text(order, R.id.tv_item_ddtx_ToId));
		// Order 1004 has two stops between start and destination.
		assertEquals(2, ((ListView) order.findViewById(R.id.lv_ddtx_tjd_Id)).getAdapter().getCount());
		// Each requirement name is followed by a space, which leaves the trailing space seen here.
		assertEquals("特殊要求: 需要回程 ", text(order, R.id.tv_ddtx_tsyqInfoId));
		assertEquals("四个地点，按顺序送", text(order, R.id.tv_ddtx_yhbzInfoId));
		// Viewing an order from the list plays no sound.
		assertTrue(played.isEmpty());
		order.findViewById(R.id.img_item_ddgl_imgbackId).performClick();
		// The back arrow finishes the order screen.
		assertTrue(order.isFinishing());
	}

	@Test
	public void lostNoticeClosesAndRefreshesTheListOnlyWhenItCameFromIt() {
		online(false); // no orders shown and no timer to reload them
		MainActivity main = open(MainActivity.class, null);
		online(true);

		// a lost notice from elsewhere closes on back and leaves the list alone
		FailToQDRemind other = open(FailToQDRemind.class, new Intent());
		// onKeyDown returns true for back, so the notice handles the key itself and finishes.
		assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(other.isFinishing());
		// a countdown started from the list for an order that is not ours ends lost at its first poll
		open(Count_DownActivity.class, new Intent().putExtra("orderid", 1003L).putExtra("isFromQdActivity", true));
		Intent lost = next(FailToQDRemind.class);
		// The offline start left the adapter empty, and nothing has reloaded it yet.
		assertTrue(adapterIds(main).isEmpty());
		FailToQDRemind notice = open(FailToQDRemind.class, lost);
		// Confirming a notice that came from the list closes it and makes the list reload, which
		// then holds 1003 to 1005.
		notice.findViewById(R.id.img_sureId).performClick();
		assertTrue(notice.isFinishing());
		waitUntil(() -> adapterIds(main).containsAll(ids(1003, 1004, 1005)));
		assertFalse(emptyBackground(main));
	}

	// ---------------------------------------------------------------- helpers

	/** The phone's geocoding service. Robolectric's ShadowGeocoder keeps its addresses per Geocoder
	 * object, and the location stand-in asks a new Geocoder for every fix. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Static, so every Geocoder instance gives the same answer. null means no address at that
		 * spot.
		 */
		static String address;

		/**
		 * Reports a geocoder as present, so code that checks isPresent goes on to ask for
		 * addresses.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address found = new Address(Locale.CHINA);
			found.setAddressLine(0, address);
			// A null address yields an empty list, the case the list screen shows as "cannot get".
			return address == null ? Collections.<Address>emptyList() : Collections.singletonList(found);
		}
	}

	/** Where the phone's GPS last was, and the address its geocoder gives there. */
	private static void gps(double latitude, double longitude, String address) {
		// The fix goes through the inherited two-argument gps first. The address only changes what
		// the geocoder answers next.
		gps(latitude, longitude);
		PhoneGeocoder.address = address;
	}

	/** The java.util.Timer threads alive now. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its thread "Timer-" plus a serial number unless it is given a
			// name.
			if (t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		return timers;
	}

	private static ListView list(Activity main) {
		// PullToRefreshListView wraps the real ListView. Rows, positions and the adapter are
		// reached through getRefreshableView.
		return ((PullToRefreshListView) main.findViewById(R.id.lv_qdId)).getRefreshableView();
	}

	/** The order rows laid out on screen, by order id. */
	private static Map<Long, View> rows(Activity main) {
		Map<Long, View> rows = new LinkedHashMap<>();
		// Before the list is inflated its id is not found. The empty map lets waitUntil keep
		// polling.
		if (main.findViewById(R.id.lv_qdId) == null) {
			return rows;
		}
		ListView list = list(main);
		// Idling first lets posted adapter updates and layout run, so the children reflect the
		// latest data.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only views holding a grab button are counted, so views of the pull-to-refresh list
			// without one are left out.
			if (row.findViewById(R.id.btn_qd_qdqdsId) != null) {
				// Keyed by getItemIdAtPosition, which for this list is the order id that the tests
				// look rows up by.
				rows.put(list.getItemIdAtPosition(list.getPositionForView(row)), row);
			}
		}
		return rows;
	}

	/** The order ids the list holds, in order. */
	private static List<Long> adapterIds(Activity main) {
		List<Long> ids = new ArrayList<>();
		// The pull-to-refresh header makes the list's adapter a HeaderViewListAdapter. The wrapped
		// adapter holds only the orders, including those not laid out.
		android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getItemId(i));
		}
		return ids;
	}

	private static List<Long> ids(long... ids) {
		List<Long> list = new ArrayList<>();
		for (long id : ids) {
			list.add(id);
		}
		return list;
	}

	private static boolean emptyBackground(Activity main) {
		View box = main.findViewById(R.id.lin_qd_ddxxId);
		// The empty state is told apart by the resource the background was created from, which
		// Robolectric's drawable shadow records.
		return shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.qd_no_data_pic;
	}

	/** A finger drags the list down from its top and lets go (in 30 px steps: JobSupport.swipe's gesture leaves this list not refreshing). */
	private static void pullDown(Activity main) {
		View view = main.findViewById(R.id.lv_qdId);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Every event shares one timestamp. The finger goes down 10 px from the list's top, at its
		// horizontal centre.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// 23 moves at y = 40, 70, … 700, since (700 − 40) / 30 = 22 steps, for a total drag of 690
		// px before the release.
		for (int y = 40; y <= 700; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 700, 0));
	}
}
