/*
 * Tests OrderFormInfo and InshreOrderInfo against the test backend. detail() opens the detail
 * screen with only an orderid extra, as the order lists do, and row() flattens an address row into
 * place, address, contact and phone joined by bars so whole rows compare as one string. The tests
 * step orders through their state buttons, the call list and the cancel dialog, and check refusals
 * from the server. Failures are forced by pointing a static Contact URL at a 404 path or at a
 * local HttpServer; the URL is always put back in finally because every test shares it.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalsaren.driver.android.bean.PushOrderVo;
import cn.dalsaren.driver.android.utils.Contact;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail screen and the order confirmation page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderDetailTest extends JobSupport {

	@Test
	public void detailShowsTheOrderAndItsButtonMovesItToTheEnd() {
		loggedIn(1, "13800000001", 1);
		// The order's data comes from the server, so nothing below is checked before the customer
		// name appears.
		OrderFormInfo d = detail(2002);
		waitUntil(() -> "郑先生".equals(text(d, R.id.tv_ddxq_UserNameId)));
		assertEquals("13922220002", text(d, R.id.tvCarNumId));
		// The time is checked by pattern only, since its value depends on the server's clock.
		assertTrue(text(d, R.id.tv_ddxq_timeId).matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}时\\d{2}分"));
		ListView stops = d.findViewById(R.id.lv_ddxq_tjdId);
		assertEquals(2, stops.getChildCount());
		assertEquals("王府井百货 (北京市东城区)|王府井大街255号|郑先生|13922220002", row(stops.getChildAt(0)));
		assertEquals("望京SOHO(北京市朝阳区)|阜通东大街1号|郑太太|13922220012", row(stops.getChildAt(1)));
		assertEquals("特殊要求: 需要回程", text(d, R.id.tv_ddxq_tsyqId));
		assertEquals(View.GONE, d.findViewById(R.id.lin_ddxq_yhbzId).getVisibility()); // no remark
		// The shown price 47.8 is the start price 30.0 plus the 17.8 for distance, with the 5.0
		// coupon listed beside them.
		assertEquals("47.8", text(d, R.id.tv_ddxq_pricesId));
		assertEquals("总里程:  10.9km", text(d, R.id.tv_ddxq_yslcId));
		assertEquals("起步价:  ￥30.0", text(d, R.id.tv_ddxq_qbjId));
		assertEquals("续程费:  ￥17.8", text(d, R.id.tv_ddxq_clcfId));
		assertEquals("优惠券:  ￥5.0", text(d, R.id.tv_ddxq_yhdkId));
		// state 2 → arrive → 3 → received → 4 → complete → 6, which hides both buttons
		for (String next : new String[] { "已就位", "已发车", "完 成" }) {
			// Each click waits for the label the previous reply set, so exactly one move is sent
			// per state.
			waitUntil(() -> next.equals(text(d, R.id.btn_ddxq_wcddId)));
			d.findViewById(R.id.btn_ddxq_wcddId).performClick();
		}
		// After the last move both the state button and the cancel link are hidden.
		waitUntil(() -> d.findViewById(R.id.btn_ddxq_wcddId).getVisibility() == View.GONE);
		assertEquals(View.GONE, d.findViewById(R.id.tv_ddxq_cancleId).getVisibility());
		assertEquals("订单状态跟进成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailListsStopsAndCallNumbersInOrderAndHidesWhatIsMissing() {
		loggedIn(1, "13800000001", 1);
		OrderFormInfo d = detail(2001);
		waitUntil(() -> "吴女士".equals(text(d, R.id.tv_ddxq_UserNameId)));
		ListView stops = d.findViewById(R.id.lv_ddxq_tjdId);
		assertEquals("中关村大厦(北京市海淀区)|中关村大街27号|吴先生|13922220011", row(stops.getChildAt(1)));
		assertEquals("特殊要求: 需要搬运", text(d, R.id.tv_ddxq_tsyqId)); // the first of two
		assertEquals("冰箱一台", text(d, R.id.tv_ddxq_yhbzId));
		// the call list: user, start, stop, end; a tap calls that number; the top bar closes it
		d.findViewById(R.id.imgBtn_ddxq_callId).performClick();
		AlertDialog calls = ShadowAlertDialog.getLatestAlertDialog();
		// Idling the main looper lets the dialog's list lay out its rows before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView numbers = calls.findViewById(R.id.lv_call_number_listId);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < numbers.getChildCount(); i++) {
			shown.append(text(numbers.getChildAt(i), R.id.tv_ddxq_phone_list_phoneNumId)).append(' ');
		}
		// The first number appears twice because the user and the start address share one phone.
		assertEquals("13922220001 13922220001 13922220011 13922220021 ", shown.toString());
		// Position 2 is the stop's contact, 13922220011.
		numbers.performItemClick(numbers.getChildAt(2), 2, numbers.getItemIdAtPosition(2));
		// The call is started from the detail activity, so its shadow holds the intent.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13922220011", call.getDataString());
		calls.findViewById(R.id.rel_top_calcleId).performClick();
		assertFalse(calls.isShowing());
		// no requirement: the row is hidden
		OrderFormInfo noCodes = detail(2003);
		waitUntil(() -> "冯女士".equals(text(noCodes, R.id.tv_ddxq_UserNameId)));
		assertEquals(View.GONE, noCodes.findViewById(R.id.rel_ddxq_tsyqId).getVisibility());
		assertEquals("易碎品", text(noCodes, R.id.tv_ddxq_yhbzId));
		// another driver's order is refused: the page keeps its blanks and has no numbers to call
		OrderFormInfo refused = detail(3101);
		// The loading dialog is captured right after opening, before the refused request closes
		// it.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		// The name keeps its placeholder because a refused reply fills in nothing.
		assertEquals("暂无用户名", text(refused, R.id.tv_ddxq_UserNameId));
		refused.findViewById(R.id.imgBtn_ddxq_callId).performClick();
		assertEquals("暂无电话列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelDialogClosesRedispatchesAndReportsRefusals() {
		loggedIn(1, "13800000001", 1);
		OrderFormInfo d = detail(2003);
		OrderFormInfo stale = detail(2003); // a second screen of the same order, left open
		// Both screens show the same label, so both had loaded the order before either acts.
		waitUntil(() -> "已发车".equals(text(d, R.id.btn_ddxq_wcddId)) && "已发车".equals(text(stale, R.id.btn_ddxq_wcddId)));
		d.findViewById(R.id.tv_ddxq_cancleId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The close icon only dismisses; the order stays uncancelled and can be cancelled again.
		dialog.findViewById(R.id.img_ddxt_dialog_closeId).performClick();
		assertFalse(dialog.isShowing());
		d.findViewById(R.id.tv_ddxq_cancleId).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing to redispatch cancels the order for this driver, marks the link and hides the
		// state button.
		again.findViewById(R.id.btn_ddtx_continuePushId).performClick();
		waitUntil(() -> !again.isShowing());
		assertEquals("推单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已取消", text(d, R.id.tv_ddxq_cancleId));
		assertEquals(View.GONE, d.findViewById(R.id.btn_ddxq_wcddId).getVisibility());
		// the order is no longer this driver's: the stale screen's moves and cancel are refused
		stale.findViewById(R.id.btn_ddxq_wcddId).performClick();
		waitUntil(() -> "订单状态跟进失败，请重新跟进！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused move leaves the stale screen's label as it was.
		assertEquals("已发车", text(stale, R.id.btn_ddxq_wcddId));
		stale.findViewById(R.id.tv_ddxq_cancleId).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// The other dialog choice is refused the same way, and the link keeps its original text.
		refused.findViewById(R.id.btn_ddtx_closingId).performClick();
		waitUntil(() -> !refused.isShowing());
		assertEquals("取消失败，请重新操作", ShadowToast.getTextOfLatestToast());
		assertEquals("取消订单", text(stale, R.id.tv_ddxq_cancleId));
	}

	@Test
	public void confirmationPageShowsTheStoredOrderAndCancelsIt() throws Exception {
		// nothing in the app stores a PushOrderVo: store the one the backend pushes for order 2004
		PushOrderVo pushed = JSON.parseObject(JSON.parseObject(get(
				"http://driver.haulage.example/order/getpushorder?driverid=1&phone=13800000001&orderid=2004&source=1"))
				.getString("value"), PushOrderVo.class);
		// Same database file the app opens, so the page sees what is saved here.
		DbUtils db = DbUtils.create(app(), "dalsaren.db");
		// Earlier rows are cleared so the table holds exactly this one pushed order.
		db.deleteAll(PushOrderVo.class);
		db.save(pushed);
		Intent intent = new Intent(app(), InshreOrderInfo.class).putExtra("driverid", 1L)
				.putExtra("phone", "13800000001").putExtra("orderid", 2004L);
		InshreOrderInfo page = Robolectric.buildActivity(InshreOrderInfo.class, intent).setup().get();
		assertEquals("13800000001", text(page, R.id.tv_ddxxqr_phoneNumId));
		// The expected time is formatted from the stored value with the page's pattern, so the
		// run's time zone cannot change the result.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(pushed.getServicetime()),
				text(page, R.id.tv_qrdd_ServiceTime_tId));
		assertEquals("北京市西城区西单大悦城", text(page, R.id.tv_item_qrdd_beginAdressId));
		assertEquals("西单北大街131号", text(page, R.id.tv_item_qrdd_FromId));
		assertEquals("北京市通州区通州万达广场", text(page, R.id.tv_item_qrdd_endAdressId)); // city+district+name
		assertEquals("新华西街58号", text(page, R.id.tv_item_qrdd_endAdress_locId));
		// The trailing space after the requirement is part of the expected text.
		assertEquals("特殊要求: 需要搬运 ", text(page, R.id.tv_qrdd_tsyqInfoId));
		assertEquals("用户备注: ", text(page, R.id.tv_qrdd_yhbzInfoId)); // none
		assertEquals(pushed.getAllprice() + "", text(page, R.id.tv_qrdd_jgInfoId));
		assertEquals("0.0", text(page, R.id.tv_qrdd_jlId));
		assertEquals("1", text(page, R.id.tv_zdtx_fkfsInfoId));
		page.findViewById(R.id.tv_qrdd_cancle_orderId).performClick();
		waitUntil(() -> "取消操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// a second cancel is refused, which the page does not report
		int toasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.tv_qrdd_cancle_orderId).performClick();
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// the call dialog's confirm calls the customer: the start address's phone
		page.findViewById(R.id.img_qrdd_callId).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打给客户", shadowOf(call).getTitle().toString());
		// The positive button dials the start address's phone, 13922220004.
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dial is posted to the main looper, so it runs only after idling.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13922220004", dial.getDataString());
	}

	@Test
	public void failedDetailAndAStateWithNoNextStepCloseTheLoadingDialog() {
		loggedIn(1, "13800000001", 1);
		String url = Contact.ORDER_INFO;
		// Only the detail URL is broken; the loading dialog must still close when the request
		// fails.
		Contact.ORDER_INFO = Contact.HAND_URL + "down"; // 404
		try {
			detail(2001);
			Dialog failed = ShadowDialog.getLatestDialog();
			waitUntil(() -> !failed.isShowing());
		} finally {
			Contact.ORDER_INFO = url;
		}
		// order 2005 waits for payment (state 5): the button has no next step to send
		OrderFormInfo unpaid = detail(2005);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waiting for both the name and the closed dialog ensures no earlier request is still open
		// when the button is tapped.
		waitUntil(() -> "卫女士".equals(text(unpaid, R.id.tv_ddxq_UserNameId)) && !loading.isShowing());
		unpaid.findViewById(R.id.btn_ddxq_wcddId).performClick();
		// The dialog stays closed because state 5 has no next step to send.
		assertFalse(loading.isShowing());
	}

	@Test
	public void oneAddressOrderListsThatPlaceAndAFailedMoveSaysSo() throws Exception {
		loggedIn(1, "13800000001", 1);
		// A hand-built reply holding one address, state 1 and the current time, so the
		// single-address path is taken.
		byte[] reply = ("{\"code\":100,\"value\":{\"orderid\":2001,\"state\":1,\"realname\":\"吴女士\",\"phone\":\"13922220001\","
				+ "\"servicestime\":" + System.currentTimeMillis() + ",\"addrvos\":[{\"city\":\"北京市\",\"district\":\"朝阳区\","
				+ "\"name\":\"国贸大厦\",\"detailaddr\":\"建国门外大街1号\",\"contact\":\"吴女士\",\"phone\":\"13922220001\"}]}}")
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same reply, sent with its exact byte length.
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		// Both static URLs are saved before either is replaced, so finally can restore each.
		String detailUrl = Contact.ORDER_INFO, goUrl = Contact.IS_GOING_URL;
		Contact.ORDER_INFO = "http://127.0.0.1:" + server.getAddress().getPort() + "/order/detail";
		// The detail loads from the local server while the state move fails with a 404.
		Contact.IS_GOING_URL = Contact.HAND_URL + "down"; // 404
		try {
			OrderFormInfo d = detail(2001);
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> "吴女士".equals(text(d, R.id.tv_ddxq_UserNameId)) && !loading.isShowing());
			ListView stops = d.findViewById(R.id.lv_ddxq_tjdId);
			assertEquals(1, stops.getChildCount());
			assertEquals("国贸大厦(北京市朝阳区)|建国门外大街1号|吴女士|13922220001", row(stops.getChildAt(0)));
			d.findViewById(R.id.btn_ddxq_wcddId).performClick();
			// The move's failure must also close the loading dialog before its toast is read.
			waitUntil(() -> !loading.isShowing());
			assertEquals("订单状态跟进失败，请重新跟进！", ShadowToast.getTextOfLatestToast());
		} finally {
			Contact.ORDER_INFO = detailUrl;
			Contact.IS_GOING_URL = goUrl;
			// Stop with no delay so the port is released at once.
			server.stop(0);
		}
	}

	/** OrderFormInfo opened for an order as the order lists open it. */
	private static OrderFormInfo detail(long orderid) {
		// Only the order id is passed; the screen takes the driver from the stored login.
		Intent intent = new Intent(app(), OrderFormInfo.class).putExtra("orderid", orderid);
		return Robolectric.buildActivity(OrderFormInfo.class, intent).setup().get();
	}

	/** An address row: place, detail address, contact and phone. */
	private static String row(View r) {
		int[] ids = { R.id.tv_ddxq_tjdId, R.id.tv_ddxq_tjd_addressId, R.id.tv_ddxq_tjd_UserNameId, R.id.tv_ddxq_tjd_phoneNumId };
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// A bar goes before every field but the first, giving place|address|contact|phone.
			s.append(s.length() > 0 ? "|" : "").append(((TextView) r.findViewById(id)).getText());
		}
		return s.toString();
	}
}
