/*
 * Tests the login, registration and agreement screens against the backend. The tests check which
 * screen starts next, what ends up in the stored preferences, which toasts and field errors
 * appear, and that no requested URL holds the password. Before each test a process-wide cookie
 * handler is installed, and its get() notes every URI the HTTP stack asks cookies for, giving a
 * log of the URLs sent. The registration test also plays the radio's part: it builds an
 * SMS-DELIVER PDU from the message the backend sent and broadcasts it, so the screen can fill in
 * the code itself.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import cn.dalsaren.driver.android.utils.SharePreferUtils;

import java.io.ByteArrayOutputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, signing agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobSupport {

	/**
	 * Grants READ_PHONE_STATE before every test, ahead of any screen being built.
	 */
	@Before
	public void grantPhoneState() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** The URLs requested, as HttpURLConnection shows each to the cookie handler. */
	private final List<String> urls = new CopyOnWriteArrayList<String>();

	@Before
	public void recordUrls() {
		// The handler is global, so it also sees requests made on the app's background threads.
		// Returning an empty map adds no cookie headers, and put drops whatever cookies the server
		// sets.
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
	}

	@After
	public void stopRecordingUrls() {
		// Removing the handler stops later tests from recording into this instance's list.
		CookieHandler.setDefault(null);
	}

	/**
	 * Fails first if nothing was recorded, so the check cannot pass just because no request was
	 * made. It then searches each full URL, query string included, for the plain password.
	 */
	private void assertNoUrlHolds(String password) {
		assertFalse(urls.isEmpty());
		for (String url : urls) {
			assertFalse(url, url.contains(password));
		}
	}

	@Test
	public void logInOpensTheMainScreenWithTheDriverStored() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.etUNameId, "13900000003");
		text(login, R.id.etPswId, "abc123");
		login.findViewById(R.id.btnLoginId).performClick();
		// The screen finishes itself only once the login answer is back, so waiting on isFinishing
		// waits for the request.
		waitUntil(login::isFinishing);
		// Read from this activity's shadow, because the login screen itself started the main
		// screen.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Driver 3 in city 2 is what the backend answers for this phone and password.
		assertStored(3, "13900000003", 2);
		assertNoUrlHolds("abc123");
	}

	@Test
	public void logInRefusesWrongOrEmptyInputAndOffline() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.etUNameId, "13800000002");
		text(login, R.id.etPswId, "654321");
		login.findViewById(R.id.btnLoginId).performClick();
		// A wrong password reaches the server, and the refusal shows as a toast. The test waits
		// for it because the answer comes back on a background thread.
		waitUntil(() -> "用户名或密码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));

		text(login, R.id.etUNameId, "");
		login.findViewById(R.id.btnLoginId).performClick();
		// Empty fields are caught on the click itself, before any request, so the error is already
		// set without waiting.
		assertEquals("用户名不能为空！", error(login, R.id.etUNameId));
		text(login, R.id.etUNameId, "13800000002");
		text(login, R.id.etPswId, "");
		login.findViewById(R.id.btnLoginId).performClick();
		assertEquals("密码不能为空！", error(login, R.id.etPswId));
		// The toast count taken after the two empty-field clicks must not grow during the
		// half-second settle, which shows that neither click sent a request.
		int toasts = ShadowToast.shownToastCount();
		settle();
		assertEquals("nothing sent, so no answer's toast", toasts, ShadowToast.shownToastCount());

		text(login, R.id.etPswId, "123456");
		// With no active network, the click is refused at once with a toast. The settle that
		// follows shows the screen stays open and no login is stored.
		online(false);
		login.findViewById(R.id.btnLoginId).performClick();
		assertEquals("登录失败！请检查您的网络。。。", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(login.isFinishing());
		assertFalse(SharePreferUtils.getBooleanSharePref(app(), "dalsaren", "loginState"));
	}

	@Test
	public void aStoredLoginForwardsStraightToTheMainScreen() {
		// With loginState already stored, the screen forwards and finishes during setup, with no
		// click and no wait.
		loggedIn(2, "13800000002", 1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerFillsTheSmsCodeAndOpensTheMainScreen() {
		String phone = "17704040001";
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Button getCode = regist.findViewById(R.id.btn_regist_get_verification_codeId);
		text(regist, R.id.et_regist_phoneId, phone);
		getCode.performClick();
		// Requesting a code turns the button into a countdown that starts at 59 seconds, and the
		// button cannot be clicked while it runs.
		waitUntil(() -> "59秒".equals(getCode.getText().toString()));
		assertFalse(getCode.isClickable());
		// The backend keeps the last SMS it sent to each phone. The test waits because the request
		// runs in the background.
		waitUntil(() -> backend.Backend.lastSms(phone) != null);
		String sms = backend.Backend.lastSms(phone);

		// Built like the system's incoming-SMS broadcast: an ordered broadcast with an array of
		// PDUs under "pdus" and the "3gpp" format.
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		received.putExtra("pdus", new Object[] {smsDeliverPdu("1069012345", sms)});
		received.putExtra("format", "3gpp");
		app().sendOrderedBroadcast(received, null);
		waitUntil(() -> "获取成功".equals(getCode.getText().toString()));
		// The code field must hold exactly the four characters at indexes 9 to 12 of the message.
		assertEquals(sms.substring(9, 13), ((EditText) regist.findViewById(R.id.et_regist_verification_codeId)).getText().toString());

		text(regist, R.id.et_regist_passwordId, "pw0401");
		regist.findViewById(R.id.btn_registId).performClick();
		waitUntil(regist::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		// A newly registered driver gets an id above 3, so it is none of the drivers the other
		// tests log in as. City 1 is stored with it.
		assertTrue(SharePreferUtils.getLongSharePref(app(), "dalsaren", "driverid") > 3);
		assertStored(SharePreferUtils.getLongSharePref(app(), "dalsaren", "driverid"), phone, 1);
		assertNoUrlHolds("pw0401");
	}

	@Test
	public void registerChecksThePhoneAndTheEmptyFields() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Button getCode = regist.findViewById(R.id.btn_regist_get_verification_codeId);
		getCode.performClick();
		// Requesting a code checks the phone before sending anything: an empty number and a
		// ten-digit number each set an error. After the settle, the button still shows its first
		// label, so no countdown started.
		assertEquals("请输入手机号", error(regist, R.id.et_regist_phoneId));
		text(regist, R.id.et_regist_phoneId, "1770404000");
		getCode.performClick();
		assertEquals("请输入11位有效手机号", error(regist, R.id.et_regist_phoneId));
		settle();
		assertEquals("获取验证码", getCode.getText().toString());

		// Registering reports only the first empty field, in the order phone, code, password, so
		// the fields are filled one at a time to reach each error.
		text(regist, R.id.et_regist_phoneId, "");
		regist.findViewById(R.id.btn_registId).performClick();
		assertEquals("手机号不能为空！", error(regist, R.id.et_regist_phoneId));
		text(regist, R.id.et_regist_phoneId, "17704040002");
		regist.findViewById(R.id.btn_registId).performClick();
		assertEquals("验证码不能为空！", error(regist, R.id.et_regist_verification_codeId));
		text(regist, R.id.et_regist_verification_codeId, "1234");
		regist.findViewById(R.id.btn_registId).performClick();
		assertEquals("密码不能为空！", error(regist, R.id.et_regist_passwordId));
	}

	@Test
	public void registerOfAKnownPhoneShowsTheToastAndAWrongCodeStays() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		text(regist, R.id.et_regist_phoneId, "13800000002");
		text(regist, R.id.et_regist_verification_codeId, "1234");
		text(regist, R.id.et_regist_passwordId, "pw0402");
		regist.findViewById(R.id.btn_registId).performClick();
		// 13800000002 is already registered, so the server refuses it and the refusal arrives as a
		// toast.
		waitUntil(() -> "此手机用户已经注册过了哦。。。".equals(ShadowToast.getTextOfLatestToast()));

		// A new phone with a code the backend never sent: no second toast may appear, the screen
		// stays open and no login is stored.
		text(regist, R.id.et_regist_phoneId, "17704040003");
		regist.findViewById(R.id.btn_registId).performClick();
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(regist.isFinishing());
		assertFalse(SharePreferUtils.getBooleanSharePref(app(), "dalsaren", "loginState"));
	}

	@Test
	public void agreementOpensFromLoginAndRegisterAndClosesFromBothBackViews() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The agreement screen is built by hand from the intent the login screen fired, because
		// starting an activity does not create it under Robolectric.
		login.findViewById(R.id.rel_login_show_qyStepId).performClick();
		QianYueDoc doc = Robolectric.buildActivity(QianYueDoc.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(doc.findViewById(R.id.tv_qyId).isShown());
		// The login path closes through img_back_Id and the register path below through
		// tv_qy_bak_Id, so both back views are exercised.
		doc.findViewById(R.id.img_back_Id).performClick();
		assertTrue(doc.isFinishing());

		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.lin_sjxy_docId).performClick();
		doc = Robolectric.buildActivity(QianYueDoc.class, shadowOf(regist).getNextStartedActivity()).setup().get();
		doc.findViewById(R.id.tv_qy_bak_Id).performClick();
		assertTrue(doc.isFinishing());
	}

	/**
	 * Reads back with the same keys and types that loggedIn writes: a long driverid, a String
	 * phone, an int cityid and the loginState flag.
	 */
	private static void assertStored(long driverid, String phone, int cityid) {
		assertEquals(driverid, SharePreferUtils.getLongSharePref(app(), "dalsaren", "driverid"));
		assertEquals(phone, SharePreferUtils.getStringSharePref(app(), "dalsaren", "phone"));
		assertEquals(cityid, SharePreferUtils.getIntSharePref(app(), "dalsaren", "cityid"));
		assertTrue(SharePreferUtils.getBooleanSharePref(app(), "dalsaren", "loginState"));
	}

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		CharSequence error = ((EditText) a.findViewById(id)).getError();
		// A field without an error fails here with an assertion rather than a
		// NullPointerException.
		assertNotNull(error);
		return error.toString();
	}

	/** Gives a request that should not have gone out the time to answer. */
	private static void settle() {
		// Spends half a second of wall-clock time idling the main looper, so the toast for any
		// answer that should not exist would appear before the next assertion.
		long end = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** A GSM SMS-DELIVER PDU as the radio hands it over: no SMSC, UCS2 text. */
	private static byte[] smsDeliverPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages waiting
		// The address length counts digits, not bytes. The ten-digit sender gives 10 here,
		// followed by five semi-octet bytes after the type byte.
		pdu.write(sender.length());
		pdu.write(0x81); // unknown type of number, ISDN numbering plan
		semiOctets(pdu, sender);
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // data coding: UCS2
		semiOctets(pdu, "26121509300000"); // service centre time stamp, zone 0
		// UTF-16BE gives the UCS2 byte order, and the length byte for UCS2 counts bytes, so a
		// 20-character text gives 40.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	private static void semiOctets(ByteArrayOutputStream out, String digits) {
		// A digit string of odd length is padded with F so that the last byte still has a high
		// nibble. A ten-digit sender needs no padding.
		String d = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < d.length(); i += 2) {
			// Each pair is written with its digits swapped: "10" becomes 0x01 and "69" becomes
			// 0x96.
			out.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
		}
	}
}
