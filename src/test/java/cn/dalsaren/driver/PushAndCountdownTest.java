/*
 * Robolectric tests of how a driver hears of and takes an order: a push broadcast opens the grab
 * reminder, a won grab leads to the countdown that polls for the result, and another kind of push
 * starts CommitLocationService, which reports the driver's position. push() sends the push SDK's
 * message intent and drains the main looper; the tests then read started activities, toasts and
 * the "info" log tag. Each test first grants the phone and location permissions and records
 * sounds, and the media data sources are reset after it.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.service.CommitLocationService;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The push reminder, the countdown's polling and time-out, the location report service. */
@RunWith(RobolectricTestRunner.class)
public class PushAndCountdownTest extends JobSupport {

	@Before
	public void phone() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		recordSounds();
	}

	/** Before JobSupport closes the screens. */
	@After
	public void soundsBack() {
		DataSource.reset();
	}

	@Test
	public void pushedOrderRingsAndItsGrabButtonGrabsOnce() throws Exception {
		loggedIn(3, "13900000003", 2);
		gps(39.9836, 116.3162); // where order 1002 starts
		push("{\"t\":1,\"j\":1002}");
		Intent pushed = next(OrderFormRemind.class);
		assertEquals(1002, ((PushOrderVo) pushed.getSerializableExtra("qdInfo")).getOrderid());
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.matches("(?s).*(13900000003|driverid\\W*3).*"))); // the phone and id stay out of the log
		OrderFormRemind reminder = open(OrderFormRemind.class, pushed);
		assertTrue(played("push.mp3"));
		assertEquals("抢单提醒", text(reminder, R.id.title_ddxt_activityId));
		assertEquals(View.GONE, reminder.findViewById(R.id.img_item_ddgl_imgbackId).getVisibility());
		assertEquals("中关村大厦 (北京市海淀区)", text(reminder, R.id.tv_item_ddtx_FromId));
		assertEquals("北京站 (北京市东城区)", text(reminder, R.id.tv_item_ddtx_ToId));
		assertEquals(1, ((ListView) reminder.findViewById(R.id.lv_ddtx_tjd_Id)).getAdapter().getCount());
		assertEquals("特殊要求: 大件物品 需要搬运 ", text(reminder, R.id.tv_ddtx_tsyqInfoId));
		assertEquals("沙发一套，三楼无电梯", text(reminder, R.id.tv_ddtx_yhbzInfoId));

		// a second tap is refused at once; the one grab wins the free order
		reminder.findViewById(R.id.btn_ddtx_qd).performClick();
		reminder.findViewById(R.id.btn_ddtx_qd).performClick();
		assertEquals("数据已提交，不可以重复提交哦。。。^_^", ShadowToast.getTextOfLatestToast());
		// The won grab opens the countdown for the same order id and closes the reminder.
		assertEquals(1002, next(Count_DownActivity.class).getLongExtra("orderid", 0));
		assertTrue(reminder.isFinishing());

		// pushed again, it is taken now; the grab told the server where the driver is
		push("{\"t\":1,\"j\":1002}");
		OrderFormRemind again = open(OrderFormRemind.class, next(OrderFormRemind.class));
		// 0.0Km because the grab sent the driver's position, which gps() set to the order's start
		// point.
		assertEquals("0.0Km", text(again, R.id.tv_ddtx_distanceId));
		again.findViewById(R.id.btn_ddtx_qd).performClick();
		// An order that is already taken leads to FailToQDRemind instead of the countdown.
		next(FailToQDRemind.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aGrabThatCannotReachTheServerSaysSoAndCanBeTriedAgain() {
		loggedIn(3, "13900000003", 2);
		gps(39.9836, 116.3162);
		OrderFormRemind reminder = open(OrderFormRemind.class, new Intent());
		String url = Contact.QD_URL;
		Contact.QD_URL = Contact.HAND_URL + "down"; // 404
		try {
			for (int tap = 0; tap < 2; tap++) {
				// Counting toasts tells a new toast apart from the one the first tap left, which
				// has the same text.
				int toasts = ShadowToast.shownToastCount();
				reminder.findViewById(R.id.btn_ddtx_qd).performClick();
				waitUntil(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals("抢单失败，请重新抢单！", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			Contact.QD_URL = url;
		}
		// A failed grab leaves the reminder open, so the driver can tap again.
		assertFalse(reminder.isFinishing());
	}

	@Test
	public void onlyAnOrderPushForALoggedInDriverOpensAReminder() throws Exception {
		// Sent before any login; then a push of type 2, and an order push with order id 0: none of
		// the three may start an activity.
		push("{\"t\":1,\"j\":1003}");
		loggedIn(3, "13900000003", 2);
		push("{\"t\":2,\"j\":1003}");
		push("{\"t\":1,\"j\":0}");
		Thread.sleep(1000); // a reminder would need one request
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void unansweredCountdownPollsEveryFiveSecondsAndGivesUpAfterSixty() {
		loggedIn(99, "13800000099", 1); // a driver the server does not answer for
		Count_DownActivity countdown = open(Count_DownActivity.class, new Intent().putExtra("orderid", 1003L));
		// The first poll comes within 5 s; the wall-clock gap to the second must be near five
		// seconds, with 4 to 7 s allowed for scheduling.
		waitUpTo(5, () -> polls() == 1);
		long first = System.currentTimeMillis();
		waitUpTo(8, () -> polls() == 2);
		long gap = System.currentTimeMillis() - first;
		assertTrue("second poll after " + gap + " ms", gap > 4000 && gap < 7000);
		assertFalse(countdown.isFinishing());
		assertEquals("系统正在为您处理，请稍候", text(countdown, R.id.tv_order_resul_statetId));

		// The countdown must close on its own within 60 s, with its count at 0 and 12 polls, one
		// every 5 s.
		waitUpTo(60, countdown::isFinishing);
		next(FailToQDRemind.class);
		assertEquals("0", text(countdown, R.id.tv_countId));
		assertEquals(12, polls());
	}

	@Test
	public void pushStartsTheServiceWhichReportsAtOnceAndThePositionEvery30s() throws Exception {
		loggedIn(2, "13800000002", 1);
		gps(39.9965, 116.4804); // where order 1003 starts
		// Type 2 with order 0 starts the location service instead of opening a reminder.
		push("{\"t\":2,\"j\":0}");
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(CommitLocationService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the start, so the recorded intent is handed to the service by
		// hand.
		Robolectric.buildService(CommitLocationService.class, start).create().startCommand(0, 1);
		// the report at once goes out before the first fix arrives; the next one, 30 s on, carries it
		waitUntil(() -> ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.equals("上报司机位置成功！")));
		// A distance of 0.0 shows that a later report carried the position set at order 1003's
		// start; 35 s leaves room for one 30 s period.
		waitUpTo(35, () -> distanceTo1003() == 0.0);
	}

	@Test
	public void aSecondStartAddsNoReportsAndDestroyStopsLocating() throws Exception {
		loggedIn(3, "13900000003", 2);
		gps(39.9965, 116.4804);
		ServiceController<CommitLocationService> service = Robolectric.buildService(CommitLocationService.class).create();
		service.get().onStartCommand(null, 0, 1); // not the controller's startCommand, which runs the main looper
		service.get().onStartCommand(null, 0, 2);
		Thread.sleep(1000); // the report at once; the fix waits on the main looper
		// Two starts log one 服务------ line, so the second start adds no second reporting loop.
		assertEquals(1, ShadowLog.getLogsForTag("info").stream().filter(l -> l.msg.startsWith("服务------")).count());
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.matches("(?s).*(13900000003|driverid\\W*3).*")));
		service.get().onDestroy(); // the controller's destroy() would first deliver the fix that waits
		shadowOf(Looper.getMainLooper()).idle();
		// No stored x after destroy means the location that was waiting was never saved.
		assertNull(SharePreferUtils.getLoc(app()).get("x"));
	}

	// ---------------------------------------------------------------- helpers

	private static void push(String payload) {
		// Action 10001 with the payload as UTF-8 bytes; draining the main looper delivers the
		// broadcast before the test goes on.
		app().sendBroadcast(new Intent("com.igexin.sdk.action.pushmessage").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Driver 2's distance to order 1003 as the server sees it. */
	private static double distanceTo1003() {
		try (InputStream in = new URL("http://driver.haulage.example/order/getpushorder?driverid=2&orderid=1003").openStream()) {
			// The \A delimiter matches only at the start of the input, so one next() reads the
			// whole response.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			return JSON.parseObject(json).getJSONObject("value").getDoubleValue("driverdistance");
		} catch (java.io.IOException e) {
			// The IOException is rethrown unchecked, so callers such as the waitUpTo lambda need
			// no throws clause.
			throw new AssertionError(e);
		}
	}

	/** The countdown's status answers so far. */
	private static long polls() {
		return ShadowLog.getLogsForTag("info").stream().filter(l -> l.msg.startsWith("倒计时--下载成功")).count();
	}
}
