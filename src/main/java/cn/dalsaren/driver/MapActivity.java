/*
 * Shows a Baidu map and, once at creation, searches one fixed city for places matching a fixed
 * keyword. Each result is drawn twice: through a PoiOverlay, and as its own marker that carries
 * the place's name, uid and hasCaterDetails in a Bundle. Tapping a marker reads the name back from
 * that Bundle, centres the map on the marker and shows a small name panel just above it. A
 * successful detail result opens its web page in another app. The activity's resume, pause and
 * destroy steps are passed on to the MapView.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*
 * 地图Activity
 * */
public class MapActivity extends Activity {
	
	/**
	 * Map controller taken from mapView. The overlay, the markers, the projection and the
	 * marker-click listener all go through it.
	 */
	private BaiduMap bdMap;
	private MapView mapView;
	//POI检索
	private PoiSearch pSearch;
	//POI详情视图
	private View poiView;
	//POI布局参数
	private LinearLayout.LayoutParams params;
	//地点名称
	private TextView nameTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ViewUtils.inject(this);
		mapView = (MapView)findViewById(R.id.bmapView);
		bdMap = mapView.getMap();
		
		// Name panel for the tapped place. Tapping the panel hides it until the next marker tap
		// shows it again.
		poiView = findViewById(R.id.poiViewLayoutId);
		poiView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		
		// Kept so that each marker click can change topMargin. The cast only works if the panel's
		// parent is a LinearLayout.
		params = (LinearLayout.LayoutParams) poiView.getLayoutParams();
		
		nameTv = (TextView) poiView.findViewById(R.id.nameId);
		//POI检索
		pSearch = PoiSearch.newInstance();
		// The listener is set before searchInCity() runs at the end of onCreate, so the first
		// result reaches it.
		pSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			/**
			 * POI检索结果回调
			 */
			@Override
			public void onGetPoiResult(PoiResult result) {
				// Nothing found or the search failed: there are no places to show.
				if(result.error != SearchResult.ERRORNO.NO_ERROR){
					return;
				}
				//将检索结果封装到覆盖物,并在地图展示
				PoiOverlay overlay = new PoiOverlay(bdMap);
				overlay.setData(result);
				overlay.addToMap();
				
				for(PoiInfo pInfo : result.getAllPoi()){
					// Only "name" is read back, in initPoiView; "uid" and "hasCaterDetails" just
					// travel with the marker.
					Bundle extra = new Bundle();
					extra.putString("name", pInfo.name);
					extra.putString("uid", pInfo.uid);
					extra.putBoolean("hasCaterDetails", pInfo.hasCaterDetails);
					// A descriptor is built for each place from the same drawable.
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_locate_city);
					OverlayOptions marker = new MarkerOptions().position(pInfo.location)
							.title(pInfo.name)
							.extraInfo(extra)
							.icon(icon);
					bdMap.addOverlay(marker);
				}
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				if(result.error == SearchResult.ERRORNO.NO_ERROR){
					//获取Web详情页地址，若Web详情页异常，则地址为null
					Log.i("info", "url-->"+result.getDetailUrl());
					// ACTION_VIEW hands the detail URL to whichever installed app handles it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(result.getDetailUrl()));
					startActivity(intent);
				}
			}
		});
		
		bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The name is filled in before the panel is moved and shown.
				initPoiView(marker);
				//将经纬度转换为点坐标
				Point point = bdMap.getProjection().toScreenLocation(marker.getPosition());
				// newLatLng moves the map centre to the marker and keeps the current zoom.
				bdMap.setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
				// Taken again after the move, so the panel sits above the marker where it now is.
				point = bdMap.getProjection().toScreenLocation(marker.getPosition());
				// Puts the panel 380 pixels above the marker's screen y. For example, a marker at
				// y = 900 gives a top margin of 520; a marker higher than y = 380 gives a negative
				// margin.
				params.topMargin = point.y - 380;
				poiView.setLayoutParams(params);
				poiView.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		searchInCity();
	}

	/**
	 * 城市内POI检索
	 */
	private void searchInCity(){
		// Asks for page number 1, with at most 10 results per page; the answer arrives in
		// onGetPoiResult.
		pSearch.searchInCity(new PoiCitySearchOption()
		.city("北京")
		.keyword("楼盘")
		.pageCapacity(10)
		.pageNum(1));
	}
	
	/**
	 * 初始化Poi视图
	 */
	private void initPoiView(Marker marker){
		// Reads the Bundle attached to the marker when it was added in onGetPoiResult.
		Bundle extraInfo = marker.getExtraInfo();
		nameTv.setText(extraInfo.getString("name"));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity's resume and pause, as the map SDK expects.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The search and the map release what they hold.
		pSearch.destroy();
		mapView.onDestroy();
	}

	/**
	 * Closes the map and returns to the screen beneath it.
	 */
	@OnClick(R.id.rel_map_bottomId)
	public void backList(View view){
		finish();
	}
	
	@OnClick(R.id.img_map_backId)
	public void back(View view){
		// Starts MainActivity fresh rather than returning to the previous screen, then closes the
		// map.
		Intent intent = new Intent(MapActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
