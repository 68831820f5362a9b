/*
 * Robolectric tests that drive MainActivity's order management tab: the in-progress list with each
 * row's status button, the finished list with its paging, the order detail screen, and the empty,
 * offline and failed-load states. Each test builds the screen with ordersTab, finds rows through
 * list, position and row, and waits for background requests with the inherited waitUntil before it
 * asserts. Row ids carry the order state as a leading digit before a four-digit order id, and
 * position and row rely on that. Tests that repoint the static Contact URLs put them back in
 * finally, because those fields are shared with every later test in the same JVM.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.dalsaren.driver.android.utils.Contact;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The order management tab with its in-progress and finished lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so rows take their real height (3 rows on this screen)
public class OrdersJobsTest extends JobSupport {

	@Test
	@Config(qualifiers = "h200dp") // one row shows, so rows scrolled in reuse the views of others
	public void inProgressRowMovesItsOrderOnUntilItLeavesAndTapOpensDetail() {
		// Driver 1's in-progress list holds order 2001 and several others, enough that at this
		// height every row() call scrolls and rebinds a reused view.
		ActivityController<MainActivity> c = ordersTab(1, "13800000001");
		MainActivity main = c.get();
		ListView lv = list(main);
		// back from the end of the list, 2001's row is on a view first inflated for another row
		lv.setSelection(lv.getCount() - 1);
		// Lets the scroll's layout pass run, so the row is bound before its texts are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("已派单", text(row(lv, 2001), R.id.tv_item_lv_ddgl_shStateId));
		assertEquals("已出发", text(row(lv, 2001), R.id.btn_ddgl_statusId));
		// proceed, arrive, received: each answer relabels the row with the new state and the next step
		String[][] steps = { { "已出发", "已就位" }, { "已就位", "已发车" }, { "已发车", "完   成" } };
		// Each pair is the state the row should show after a click and the label its button should
		// then offer; the first click, for example, should leave 已出发 on the row and 已就位 on the
		// button.
		for (String[] step : steps) {
			row(lv, 2001).findViewById(R.id.btn_ddgl_statusId).performClick();
			// The status request answers off the main thread, so the test polls for the new state
			// text instead of asserting straight after the click; row() is looked up again each
			// time because the view may now belong to another order.
			waitUntil(() -> step[0].equals(text(row(lv, 2001), R.id.tv_item_lv_ddgl_shStateId)));
			assertEquals(step[1], text(row(lv, 2001), R.id.btn_ddgl_statusId));
			assertEquals("订单状态已更改", ShadowToast.getTextOfLatestToast());
			lv.invalidateViews(); // bound again from the adapter's orders, the row keeps its new state
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(step[0], text(row(lv, 2001), R.id.tv_item_lv_ddgl_shStateId));
		}
		// complete: the list reloads without the order, and every row shows its own state and next step
		// (the click used to hand the clicked button to the last bound row's holder, so the reload
		// wrote another row's step on it)
		row(lv, 2001).findViewById(R.id.btn_ddgl_statusId).performClick();
		// position gives -1 once no row id ends in 2001, that is, once the reloaded list has left
		// the order out.
		waitUntil(() -> position(lv, 2001) < 0);
		// Indexed by a row id's state digit: row id 12003 has state 1, so it should read 已派单 and
		// its button 已出发; states 5 and above are not checked.
		String[] labels = { "", "已派单/已出发", "已出发/已就位", "已就位/已发车", "已发车/完  成" };
		// Positions 0 and getCount() - 1 are the pull header and footer, so only the order rows
		// between them are checked.
		for (int pos = 1; pos < lv.getCount() - 1; pos++) {
			long id = lv.getItemIdAtPosition(pos);
			int state = (int) (id / 10000);
			// row() scrolls each order into view, because at this height only one row has a view
			// at a time.
			View r = row(lv, id % 10000);
			if (state < 5) {
				assertEquals(labels[state], text(r, R.id.tv_item_lv_ddgl_shStateId) + "/" + text(r, R.id.btn_ddgl_statusId));
			}
		}
		// a tap opens the detail of that order (the row id is the state digit before the order id)
		tap(lv, 2005);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderFormInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(2005L, detail.getLongExtra("orderid", 0));
		// A missing or false finish extra marks the order as still in progress.
		assertFalse(detail.getBooleanExtra("finish", false));
		c.pause().stop().destroy();
	}

	@Test
	public void statusChangeTheServerCannotTakeClosesTheDialogAndSaysSo() {
		ActivityController<MainActivity> c = ordersTab(1, "13800000001");
		ListView lv = list(c.get());
		// The four status URLs are saved so the finally block can restore them whatever the
		// asserts do.
		String[] urls = { Contact.IS_GOING_URL, Contact.ARIVE_URL, Contact.IS_CAR_GOING_URL, Contact.ORDER_FORM_FINISH_URL };
		// Every status step now posts to one address the test expects to fail, so the first row's
		// step fails whatever state that row is in.
		Contact.IS_GOING_URL = Contact.ARIVE_URL = Contact.IS_CAR_GOING_URL = Contact.ORDER_FORM_FINISH_URL = Contact.HAND_URL + "order/gone";
		try {
			// Position 1 is the first order row after the pull header, and its id modulo 10000 is
			// the order id that row() looks up.
			row(lv, lv.getItemIdAtPosition(1) % 10000).findViewById(R.id.btn_ddgl_statusId).performClick();
			waitUntil(() -> "提交状态失败，请重新提交".equals(ShadowToast.getTextOfLatestToast()));
			// The dialog shown while the request ran must be closed after a failure as well.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Contact.IS_GOING_URL = urls[0];
			Contact.ARIVE_URL = urls[1];
			Contact.IS_CAR_GOING_URL = urls[2];
			Contact.ORDER_FORM_FINISH_URL = urls[3];
		}
		c.pause().stop().destroy();
	}

	@Test
	public void emptyOrOfflineListShowsEmptyViewAndTabBarSlidesUnderChosenTab() {
		// Driver 3 has no in-progress orders, so the empty view shows and the list is gone, but
		// order 3201 is among driver 3's finished orders.
		ActivityController<MainActivity> c = ordersTab(3, "13900000003");
		MainActivity main = c.get();
		waitUntil(() -> main.findViewById(R.id.ddgl_no_valueId).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.lv_jxz_finishId).getVisibility());
		View bar = main.findViewById(R.id.tv_ddgl_gundongTiaoId);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
		// The bar is half the screen wide, with a left margin of 0 under the in-progress tab and
		// half the width under the finished tab; on a 320 px screen that is width 160 and margin 0
		// or 160.
		int half = main.getResources().getDisplayMetrics().widthPixels / 2;
		assertEquals(half, lp.width);
		assertEquals(0, lp.leftMargin);
		main.findViewById(R.id.tv_ddgl_finishId).performClick();
		assertEquals(half, ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin);
		assertTrue(main.findViewById(R.id.tv_ddgl_finishId).isSelected());
		assertFalse(main.findViewById(R.id.tv_ddgl_jxzId).isSelected());
		assertTrue(position(list(main), 3201) >= 0);
		// back to the in-progress tab, now offline: no request, the empty view and a toast
		online(false);
		main.findViewById(R.id.tv_ddgl_jxzId).performClick();
		// Runs the work the tab switch posted, so the empty view and the toast are set before the
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin);
		assertTrue(main.findViewById(R.id.tv_ddgl_jxzId).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ddgl_no_valueId).getVisibility());
		assertEquals("网络好像不给力哦，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	@Test
	public void finishedTabListsFinishedOrdersAndOpensThemAsFinished() {
		ActivityController<MainActivity> c = ordersTab(1, "13800000001");
		MainActivity main = c.get();
		// Waits for the in-progress list to load first; both tabs use the id lv_jxz_finishId, so
		// list() after the click returns the finished tab's list.
		list(main);
		main.findViewById(R.id.tv_ddgl_finishId).performClick();
		ListView lv = list(main);
		assertEquals("已完成", text(row(lv, 3004), R.id.tv_item_lv_ddgl_wc_shStateId));
		assertEquals("已结束", text(row(lv, 3003), R.id.tv_item_lv_ddgl_wc_shStateId));
		assertEquals("通州万达广场 (北京市通州区)", text(row(lv, 3003), R.id.tv_item_ddgl_wc_FromId));
		assertEquals("国贸大厦 (北京市朝阳区)", text(row(lv, 3003), R.id.tv_item_ddgl_wc_ToId));
		tap(lv, 3003);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(3003L, intent.getLongExtra("orderid", 0));
		assertTrue(intent.getBooleanExtra("finish", false));
		// Replays the intent the list started into a real OrderFormInfo, to check that the finish
		// extra hides both the cancel and the complete controls.
		OrderFormInfo detail = Robolectric.buildActivity(OrderFormInfo.class, intent).setup().get();
		// The user name showing up means the detail request has been answered.
		waitUntil(() -> "韩先生".equals(text(detail.getWindow().getDecorView(), R.id.tv_ddxq_UserNameId)));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_ddxq_cancleId).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_ddxq_wcddId).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void finishedListPullsUpNextPageAndPullsDownFirstPageAgain() {
		ActivityController<MainActivity> c = ordersTab(2, "13800000002");
		MainActivity main = c.get();
		list(main);
		main.findViewById(R.id.tv_ddgl_finishId).performClick();
		ListView lv = list(main);
		PullToRefreshListView ptr = main.findViewById(R.id.lv_jxz_finishId);
		// The adapter count less the header and footer is the number of order rows: two on driver
		// 2's first finished page.
		assertEquals(2, lv.getAdapter().getCount() - 2);
		// page 2 is empty (code 110): the rows stay and the empty view does not show
		swipe(ptr, ptr.getWidth() / 2f, ptr.getHeight() * 0.8f, 0);
		assertTrue(ptr.isRefreshing());
		waitUntil(() -> !ptr.isRefreshing());
		assertEquals(2, lv.getAdapter().getCount() - 2);
		assertEquals(View.GONE, main.findViewById(R.id.ddgl_no_valueId).getVisibility());
		// meanwhile the driver sets off with his order 2101 in its detail screen, then cancels it
		OrderFormInfo detail = Robolectric.buildActivity(OrderFormInfo.class,
				new Intent(app(), OrderFormInfo.class).putExtra("orderid", 2101L)).setup().get();
		// 已出发 on the button means the order is at the dispatched state; each click moves it one
		// step, so 已就位 follows.
		waitUntil(() -> "已出发".equals(text(detail.getWindow().getDecorView(), R.id.btn_ddxq_wcddId)));
		detail.findViewById(R.id.btn_ddxq_wcddId).performClick();
		waitUntil(() -> "已就位".equals(text(detail.getWindow().getDecorView(), R.id.btn_ddxq_wcddId)));
		detail.findViewById(R.id.tv_ddxq_cancleId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_ddtx_closingId).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertEquals("订单取消成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已取消", text(detail.getWindow().getDecorView(), R.id.tv_ddxq_cancleId));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_ddxq_wcddId).getVisibility());
		// pulling down loads page 1 again, now with the cancelled order
		swipe(ptr, ptr.getWidth() / 2f, 10, ptr.getHeight() * 0.8f);
		// Both conditions are needed: the cancelled row has arrived and the pull has ended, before
		// the row and the count are read.
		waitUntil(() -> position(lv, 2101) >= 0 && !ptr.isRefreshing());
		assertEquals("已结束", text(row(lv, 2101), R.id.tv_item_lv_ddgl_wc_shStateId));
		// Three order rows: the first page's two and the cancelled 2101.
		assertEquals(3, lv.getAdapter().getCount() - 2);
		c.pause().stop().destroy();
	}

	@Test
	public void withoutDriverOrAfterAFailedLoadTheListsShowTheEmptyViewNotTheSpinner() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		loggedIn(0, "null", 1); // what logging out leaves
		ActivityController<MainActivity> out = Robolectric.buildActivity(MainActivity.class).setup();
		out.get().findViewById(R.id.btnDdManageId).performClick();
		// The empty view exists only once the tab's fragment is in, hence the null check;
		// spinning() must also be false, since the test rules out the spinner.
		waitUntil(() -> out.get().findViewById(R.id.ddgl_no_valueId) != null
				&& out.get().findViewById(R.id.ddgl_no_valueId).getVisibility() == View.VISIBLE && !spinning());
		out.get().findViewById(R.id.tv_ddgl_finishId).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, out.get().findViewById(R.id.ddgl_no_valueId).getVisibility());
		assertFalse(spinning());
		assertTrue(ShadowLog.getLogsForTag("info").stream().noneMatch(l -> l.msg.startsWith("提交前：driverid"))); // no list asked for driver 0
		out.pause().stop().destroy();

		String url = Contact.ORDER_FORM_LIST_URL;
		Contact.ORDER_FORM_LIST_URL = Contact.HAND_URL + "down"; // 404
		try {
			ActivityController<MainActivity> c = ordersTab(1, "13800000001");
			MainActivity main = c.get();
			waitUntil(() -> main.findViewById(R.id.ddgl_no_valueId).getVisibility() == View.VISIBLE && !spinning());
			main.findViewById(R.id.tv_ddgl_finishId).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The finished tab must reach the same state after its own failed load.
			waitUntil(() -> main.findViewById(R.id.ddgl_no_valueId).getVisibility() == View.VISIBLE && !spinning());
			c.pause().stop().destroy();
		} finally {
			Contact.ORDER_FORM_LIST_URL = url;
		}
	}

	@Test
	public void leavingTheListRightAfterAPullCrashesNothing() throws Exception {
		// A thread-safe list, because crashes may be added from background threads while the main
		// thread reads it.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run, so a crash
		// in the pull's late callback shows as a failed assert.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			ActivityController<MainActivity> c = ordersTab(1, "13800000001");
			list(c.get());
			PullToRefreshListView ptr = c.get().findViewById(R.id.lv_jxz_finishId);
			swipe(ptr, ptr.getWidth() / 2f, 10, ptr.getHeight() * 0.8f);
			assertTrue(ptr.isRefreshing());
			c.get().findViewById(R.id.tv_ddgl_finishId).performClick(); // within the pull's 3 s
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Wall time passes beyond the pull's 3 s, so its delayed completion runs after the tab
			// switch, and the idle that follows delivers anything it posted.
			Thread.sleep(4000);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Compared as a string, so a failure prints the collected exceptions.
			assertEquals("[]", crashes.toString());
			c.pause().stop().destroy();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** MainActivity after login, once its first tab is up, with the order management tab chosen. */
	private static ActivityController<MainActivity> ordersTab(long driverid, String phone) {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		loggedIn(driverid, phone, 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for the first tab's list lv_qdId, so the click on the orders tab button lands on a
		// screen that is fully set up; the idle then runs the tab switch.
		waitUntil(() -> c.get().findViewById(R.id.lv_qdId) != null);
		c.get().findViewById(R.id.btnDdManageId).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return c;
	}

	/** The shown order list once its rows have come (the adapter also holds the pull header and footer). */
	private static ListView list(Activity a) {
		shadowOf(android.os.Looper.getMainLooper()).idle(); // a tab's fragment comes in on the next loop
		waitUntil(() -> a.findViewById(R.id.lv_jxz_finishId) != null);
		PullToRefreshListView ptr = a.findViewById(R.id.lv_jxz_finishId);
		// More than two items means at least one order row besides the header and footer, and a
		// child count above 0 means the list has laid out, so row() can read its children.
		waitUntil(() -> ptr.getRefreshableView().getAdapter() != null && ptr.getRefreshableView().getCount() > 2
				&& ptr.getRefreshableView().getChildCount() > 0);
		return ptr.getRefreshableView();
	}

	/**
	 * Matches on the end of the row id, so order 2001 is found in row id 12001 whatever its state
	 * digit; returns the first match, or -1 when none matches.
	 */
	private static int position(ListView lv, long orderid) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (String.valueOf(lv.getItemIdAtPosition(i)).endsWith(String.valueOf(orderid))) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the order, scrolled into view. */
	private static View row(ListView lv, long orderid) {
		// An off-screen row is scrolled to the top with setSelection, and the idle lets the list
		// lay it out before its child is read.
		int pos = position(lv, orderid);
		if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
			lv.setSelection(pos);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// Child views are counted from the first visible position, so position 4 with 3 first
		// visible is child 1.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void tap(ListView lv, long orderid) {
		View row = row(lv, orderid);
		// The position is read back from the row's view and passed with that position's row id, as
		// a real tap would pass them.
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}
}
