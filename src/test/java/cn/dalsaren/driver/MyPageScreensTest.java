/*
 * Tests the screens behind the my tab, the map and the app's start, as driver 1 in city 1. Before
 * each test, the backend's init answer is fetched and stored as the only InitVo row, as the main
 * screen does. Helpers count list rows without headers or footers and step the wallet's date
 * dialog with its plus and minus buttons. For the map, a Geocoder shadow returns a fixed list of
 * places and records the last query, so the test knows where the markers stand and can tap them.
 */
package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.dalsaren.driver.android.bean.DriverWalletDetailVo;
import cn.dalsaren.driver.android.bean.InitVo;
import cn.dalsaren.driver.android.bean.IntegralRecordDetailVo;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens behind the my tab, the map and the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MyPageScreensTest extends JobSupport {
	/**
	 * The toast text that each screen here shows when it is offline.
	 */
	private static final String OFFLINE = "网络好像不给力哦，请检查您的网络设置";

	/** Stores driver 1 as MainActivity's init does: the server's init answer as the only InitVo row. */
	@Before
	public void driverOneInitialised() throws Exception {
		loggedIn(1, "13800000001", 1);
		DbUtils db = DbUtils.create(app(), "dalsaren.db");
		// Cleared first so that the server's answer is the only row.
		db.deleteAll(InitVo.class);
		// The init answer holds the driver's data as a JSON string under "value", so it is parsed
		// twice: once for the envelope and once into InitVo.
		db.save(JSON.parseObject(JSON.parseObject(get("http://driver.haulage.example/init?driverid=1&phone=13800000001"))
				.getString("value"), InitVo.class));
	}

	private static int rows(ListView list) {
		// Counts data rows only: 33 adapter items with 2 headers and 1 footer give 30. A list with
		// no adapter counts 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks the button until the number shown stops changing, and answers the last number. */
	private static int stepToBound(Dialog dialog, int button, int shown) {
		// Stops at the first click that leaves the number unchanged and returns the number from
		// before that click, which is the bound itself. At least one click always happens, even
		// when the dialog already shows the bound.
		String before;
		do {
			before = text(dialog, shown);
			dialog.findViewById(button).performClick();
		} while (!before.equals(text(dialog, shown)));
		return Integer.parseInt(before);
	}

	private static void stepTo(Dialog dialog, int add, int reduce, int shown, int target) {
		// The shown number is parsed before each click, and the loop ends only on an exact match,
		// so the target must lie within the dialog's range.
		for (int n; (n = Integer.parseInt(text(dialog, shown))) != target;) {
			dialog.findViewById(n < target ? add : reduce).performClick();
		}
	}

	@Test
	public void walletShowsThisMonthAndTheDateDialogReloadsTheChosenMonth() {
		WoDeQBActivity wallet = Robolectric.buildActivity(WoDeQBActivity.class).setup().get();
		ListView list = wallet.findViewById(R.id.lv_listInfoId);
		// Waits for both adapter rows and laid-out children, because the rows can arrive before
		// the list has drawn any.
		waitUntil(() -> rows(list) >= 4 && list.getChildCount() > 0);
		Calendar now = Calendar.getInstance();
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(wallet, R.id.tv_wdqb_year_sId));
		assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), text(wallet, R.id.tv_wdqb_mounthId));
		assertTrue(Double.parseDouble(text(wallet, R.id.tv_wdqb_srId)) >= 170.7);
		assertTrue(Double.parseDouble(text(wallet, R.id.tv_wdqb_yueeId)) >= 1280);
		assertEquals(View.GONE, wallet.findViewById(R.id.rel_wdqb_bgImgId).getVisibility());
		for (int i = 0; i < rows(list); i++) { // an expense shows as such
			// Rows of the expense kind named here must show their amount with a minus sign.
			if ("提现".equals(((DriverWalletDetailVo) list.getAdapter().getItem(i)).getViewName())) {
				assertEquals("-200.0", text(list.getAdapter().getView(i, null, list), R.id.tv_wdqb_item_ebNumId));
			}
		}

		wallet.findViewById(R.id.rel_check_dateId).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		// The month runs from 1 to 12 and the year stops at 1996. The steps leave the dialog on
		// January 1996, and one click up makes it January 1997.
		assertEquals(12, stepToBound(dates, R.id.btn_add_mounthId, R.id.tv_show_mounthId));
		assertEquals(1, stepToBound(dates, R.id.btn_reduce_mounthId, R.id.tv_show_mounthId));
		assertEquals(1996, stepToBound(dates, R.id.btn_reduce_yearId, R.id.tv_show_yearId));
		dates.findViewById(R.id.btn_add_yearId).performClick();
		// The confirm button closes the dialog and reloads the wallet for the chosen month.
		dates.findViewById(R.id.btn_reduce_positiveId).performClick();
		assertFalse(dates.isShowing());
		assertEquals("1997", text(wallet, R.id.tv_wdqb_year_sId));
		assertEquals("1", text(wallet, R.id.tv_wdqb_mounthId));
		View empty = wallet.findViewById(R.id.rel_wdqb_bgImgId);
		// January 1997 has no records, so the empty view shows, the list draws nothing and the
		// income reads 0.0.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		waitUntil(() -> list.getChildCount() == 0); // no rows of the month shown before
		assertEquals("0.0", text(wallet, R.id.tv_wdqb_srId));

		wallet.findViewById(R.id.rel_check_dateId).performClick();
		Dialog back = ShadowDialog.getLatestDialog();
		// stepTo walks from whatever the new dialog shows to the current year and month.
		stepTo(back, R.id.btn_add_yearId, R.id.btn_reduce_yearId, R.id.tv_show_yearId, now.get(Calendar.YEAR));
		stepTo(back, R.id.btn_add_mounthId, R.id.btn_reduce_mounthId, R.id.tv_show_mounthId, now.get(Calendar.MONTH) + 1);
		back.findViewById(R.id.btn_reduce_positiveId).performClick();
		// Back on the current month, the rows return and the empty view hides again.
		waitUntil(() -> rows(list) >= 4 && list.getChildCount() > 0 && empty.getVisibility() == View.GONE);
	}

	@Test
	public void pointsShowTheTotalAndPullingUpAppendsTheNextPage() {
		WoDeEBActivity points = Robolectric.buildActivity(WoDeEBActivity.class).setup().get();
		PullToRefreshListView pull = points.findViewById(R.id.lv_wdeb_listViewId);
		ListView list = pull.getRefreshableView();
		// The first request loads exactly one page of 30 records.
		waitUntil(() -> rows(list) == 30); // the first page
		int total = Integer.parseInt(text(points, R.id.wdeb_tvId));
		assertTrue(total >= 86);
		// a record without its time shows with the time left blank
		int first = list.getHeaderViewsCount();
		((IntegralRecordDetailVo) list.getAdapter().getItem(first)).setAddTime(null);
		// invalidateViews rebinds the visible rows, and idling lets them lay out again.
		// Subtracting the first visible position turns the adapter position into a child index.
		list.invalidateViews();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", text(list.getChildAt(first - list.getFirstVisiblePosition()), R.id.tv_wdeb_item_timeId));

		// Each upward swipe scrolls toward the end of the list. At most 20 swipes are made,
		// stopping once the view reports it is refreshing, which begins loading the next page.
		for (int drag = 0; drag < 20 && !pull.isRefreshing(); drag++) { // scroll to the end, then pull further
			swipe(pull, pull.getWidth() / 2f, pull.getHeight() - 10, 10);
		}
		waitUntil(() -> rows(list) > 30);
		int sum = 0;
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions are shifted by the header count, unlike the row numbers rows()
			// counts.
			sum += ((IntegralRecordDetailVo) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getIntegral();
		}
		assertEquals(total, sum); // both pages together are all the records
		assertEquals(View.GONE, points.findViewById(R.id.rel_wdeb_bgImgId).getVisibility());
	}

	@Test
	public void offlineScreensShowTheirEmptyStateAndTheToast() {
		online(false);
		// Offline, each screen shows its empty state and toast during setup. The toast is reset
		// between screens so each check sees that screen's own toast.
		WoDeQBActivity wallet = Robolectric.buildActivity(WoDeQBActivity.class).setup().get();
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.rel_wdqb_bgImgId).getVisibility());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		WoDeEBActivity points = Robolectric.buildActivity(WoDeEBActivity.class).setup().get();
		assertEquals(View.VISIBLE, points.findViewById(R.id.rel_wdeb_bgImgId).getVisibility());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ShouFeiBiaoZhunActivity fees = Robolectric.buildActivity(ShouFeiBiaoZhunActivity.class).setup().get();
		// Offline, the fee page hides its web view and does not leave its loading dialog showing.
		assertEquals(View.GONE, fees.findViewById(R.id.webWiewId).getVisibility());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void manualSectionsToggleAndTheHelpPagesClose() {
		CaoZuoShouCeActivity manual = Robolectric.buildActivity(CaoZuoShouCeActivity.class).setup().get();
		// Each entry holds the header, the arrow image and the content view, where 0 means no
		// content view is checked for that section.
		int[][] sections = { { R.id.lin_czsc_ztgfId, R.id.img_czsc_ztgfId, R.id.tv_tv_1Id },
				{ R.id.lin_czsc2Id, R.id.img_czsc2ImgId, 0 }, { R.id.lin_czsc_lin3Id, R.id.img_czsc3ImgId, 0 },
				{ R.id.lin_czsc_lin4Id, R.id.img_czsc4ImgId, R.id.lin_czsc_suCityId } };
		for (int[] s : sections) {
			// Clicked twice: the first click opens the section with the open arrow, and the second
			// closes it with the closed arrow.
			for (int open = 1; open >= 0; open--) {
				manual.findViewById(s[0]).performClick();
				ImageView arrow = manual.findViewById(s[1]);
				assertEquals(open == 1 ? R.drawable.wd_czsc_an : R.drawable.wd_czsc_a,
						shadowOf(arrow.getDrawable()).getCreatedFromResId());
				if (s[2] != 0) {
					assertEquals(open == 1 ? View.VISIBLE : View.GONE, manual.findViewById(s[2]).getVisibility());
				}
			}
		}
		manual.findViewById(R.id.img_czsc_backId).performClick();
		assertTrue(manual.isFinishing());

		SYXYActivity agreement = Robolectric.buildActivity(SYXYActivity.class).setup().get();
		agreement.findViewById(R.id.img_syxy_backId).performClick();
		assertTrue(agreement.isFinishing());

		GywmActivity about = Robolectric.buildActivity(GywmActivity.class).setup().get();
		about.findViewById(R.id.img_gywmBackId).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feePageLoadsTheStoredCitysPageFromTheServer() throws Exception {
		ShouFeiBiaoZhunActivity fees = Robolectric.buildActivity(ShouFeiBiaoZhunActivity.class).setup().get();
		WebView web = fees.findViewById(R.id.webWiewId);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries the stored city id 1, and fetching it from the backend shows that
		// city's fee page.
		assertEquals("http://weixin.haulage.example/explain/fubz/?cityid=1", url);
		assertTrue(get(url).contains("北京收费标准"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		fees.findViewById(R.id.img_sfbz_backId).performClick();
		assertTrue(fees.isFinishing());
	}

	/** Places for Geocoder.getFromLocationName, the call the Baidu search stand-in makes. */
	@Implements(Geocoder.class)
	public static class PlacesGeocoder {
		/**
		 * Static state shared across tests, so each map test clears it before starting the screen.
		 */
		static final List<Address> PLACES = new ArrayList<Address>();
		/**
		 * The last query as name/max. A test sets it to null to tell when the screen searches.
		 */
		static String asked;

		@Implementation
		protected static boolean isPresent() {
			// Makes Geocoder.isPresent() answer true.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			asked = name + "/" + max;
			// Answers at most max places, in list order, as a new list, so a caller that changes
			// it leaves PLACES untouched.
			return new ArrayList<Address>(PLACES.subList(0, Math.min(max, PLACES.size())));
		}
	}

	private static Address place(String name, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	@Test
	@Config(shadows = PlacesGeocoder.class, qualifiers = "w360dp-h640dp-xxhdpi") // a phone: the panel shows above the marker
	public void mapSearchesTheCityPutsMarkersAndShowsTheTappedPlace() {
		// The application must be MyApplication, whose start has already initialised the map SDK
		// with the application context.
		assertTrue(app() instanceof MyApplication);
		assertEquals(app(), SDKInitializer.getContext()); // initialised at the app's start
		PlacesGeocoder.PLACES.clear();
		PlacesGeocoder.PLACES.addAll(Arrays.asList(place("万科城市花园", 39.95, 116.40), place("远洋山水", 39.96, 116.45)));
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		View mapView = map.findViewById(R.id.bmapView);
		View panel = map.findViewById(R.id.poiViewLayoutId);
		// the first place is the centre; 2000 px per degree; a marker's icon stands on its point
		float cx = mapView.getWidth() / 2f;
		float cy = mapView.getHeight() / 2f;
		// Tapping repeats until the panel shows, because the places arrive from a background
		// search after setup. Each tap is a swipe with the same start and end.
		waitUntil(() -> {
			swipe(mapView, cx + 100, cy - 24, cy - 24);
			return panel.getVisibility() == View.VISIBLE;
		});
		// The screen asks for at most 10 places.
		assertEquals("北京楼盘/10", PlacesGeocoder.asked);
		assertEquals("远洋山水", text(map, R.id.nameId));
		// Tapping the panel hides it again.
		panel.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// With the map now on the second place, the first lies 100 px left and 20 px down, and its
		// icon is hit at cy + 16.
		swipe(mapView, cx - 100, cy + 16, cy + 16); // the map is now centred on the tapped place
		assertEquals("万科城市花园", text(map, R.id.nameId));
		assertEquals(View.VISIBLE, panel.getVisibility());

		// The bottom bar only finishes the map, while the back image also starts MainActivity.
		map.findViewById(R.id.rel_map_bottomId).performClick();
		assertTrue(map.isFinishing());
		MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
		again.findViewById(R.id.img_map_backId).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	@Config(shadows = PlacesGeocoder.class)
	public void mapSearchThatFindsNothingLeavesTheMapEmpty() {
		PlacesGeocoder.PLACES.clear();
		PlacesGeocoder.asked = null;
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		waitUntil(() -> PlacesGeocoder.asked != null);
		// No panel is expected, so there is nothing to wait on. A fixed half second lets the empty
		// result reach the screen before the check.
		long end = System.currentTimeMillis() + 500; // the empty result reaches the screen
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, map.findViewById(R.id.poiViewLayoutId).getVisibility());
		assertFalse(map.isFinishing());
	}

	@Test
	public void personalInfoOpensWithItsLayout() {
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("审核中", text(info, R.id.tv_grxx_sfz_shzId));
		assertTrue(info.findViewById(R.id.img_grxx_jszPicId) instanceof ImageView);
		assertEquals("修改资料", text(info, R.id.rel_grxx_xgfd));
		info.findViewById(R.id.rel_grxx_back_Id).performClick();
		assertTrue(info.isFinishing());
	}
}
