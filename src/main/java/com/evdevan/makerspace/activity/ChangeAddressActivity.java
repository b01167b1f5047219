/*
 * Lets the user pick a location on a Baidu map and hand it back to the caller as a PoiInfo. Once
 * the permissions are granted, a location client takes one fix, centers the map on it and fills
 * the city label. Every finished map move reverse-geocodes the new center into a list of nearby
 * POIs in lv_address. A keyword search in the labelled city shows its results in an overlay list,
 * and choosing one recenters the map. Save returns the POI the address adapter reports after list
 * taps set its index, while pb_address marks a map-move lookup in flight.
 */
package com.evdevan.makerspace.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.AddressAdapter;
import com.evdevan.makerspace.adapter.SearchAddressAdapter;
import com.evdevan.makerspace.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 地图定位页面
 */

public class ChangeAddressActivity extends BaseActivity {

    private EditText et_search_city;

    private MapView mapView;
    private BaiduMap baiduMap;

    private ListView lv_address;
    private TextView tv_city;
    private LocationClient locClient;

    private AddressAdapter addressAdapter;
    private GeoCoder geoCoder;
    private PoiSearch poiSearch;//Poi检索对象
    /**
     * True while the search-result overlay is visible; the back button then hides the overlay
     * instead of finishing the activity.
     */
    private boolean isSearch;

    private ListView lv_search_address;
    private SearchAddressAdapter searchAddressAdapter;
    private LinearLayout ll_search_address;
    /**
     * City name from the location fix; it is written into the city field of every POI from search
     * or reverse geocoding, and it does not change when the user picks another city for tv_city.
     */
    private String city;

    /**
     * POI handed in by the caller under the "poiInfo" extra; while it is non-null, location fixes
     * neither move the map nor start a reverse geocode.
     */
    private PoiInfo mPoiInfo;
    /**
     * Visible while a reverse geocode started by a map move is pending; the fix handler and the
     * search-list click skip their own lookup while it is shown.
     */
    private ProgressBar pb_address;

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy.
     */
    MyLocationListenner myLocationListenner = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
    }

    @Override
    protected void initIntent() {
        mPoiInfo = getIntent().getParcelableExtra("poiInfo");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("地图定位");

        lv_search_address = (ListView) findViewById(R.id.lv_search_address);
        ll_search_address = (LinearLayout) findViewById(R.id.ll_search_address);
        searchAddressAdapter = new SearchAddressAdapter(this);
        lv_search_address.setAdapter(searchAddressAdapter);
        pb_address = (ProgressBar) findViewById(R.id.pb_address);
        setRight("保存");
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_search_city = (EditText) findViewById(R.id.et_search_city);
        mapView = (MapView) findViewById(R.id.bmapView);
        lv_address = (ListView) findViewById(R.id.lv_address);
        addressAdapter = new AddressAdapter(this);
        lv_address.setAdapter(addressAdapter);

        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // A finished map move calls geoCoder.reverseGeoCode, so the geocoder and its listener are
        // set up in this same pass before any lookup is needed.
        baiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoListener);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        // Location starts at once when hasPermission accepts this whole set; otherwise it starts
        // only from the granted callback.
        String[] pers = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionsUtil.hasPermission(this, pers)) {
            initLocation();
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    initLocation();
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    // On denial initLocation never runs and locClient stays null, which the null
                    // check in onDestroy allows for.
                    dismissDialog();
                }
            }, pers, false, null);
        }
        // The dialog is dismissed when a location fix or a POI search result arrives. If no fix
        // ever comes because permission is denied, the denial callback closes it.
        showLoadDialog();
        // A POI passed in by the caller is drawn after location has started; the first fix then
        // leaves the map on it.
        if (mPoiInfo != null) {
            setLocal(mPoiInfo);
        }
    }

    /**
     * Runs only after permission: the listener is registered and the options applied before
     * start() begins requesting fixes.
     */
    private void initLocation() {
        locClient = new LocationClient(this);
        locClient.registerLocationListener(myLocationListenner);
        setLocationOption();
        locClient.start();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开Gps
        option.setAddrType("all"); //返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        // Results use Baidu lat/long, and the fix handler passes them straight into marker and
        // camera positions without conversion.
        option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
        // A fix is requested every 2000 ms, but the listener stops the client after the first
        // non-null result.
        option.setScanSpan(2000); //设置发起定位请求的时间间隔，单位毫秒
        option.setIsNeedAddress(true); //返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true); //返回的定位结果包含手机机头的方向
        locClient.setLocOption(option);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                if (isSearch) {
                    isSearch = false;
                    ll_search_address.setVisibility(View.GONE);
                } else {
                    finish();
                }

            }
        });

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent data = new Intent();
                // When the adapter reports no choice, the result is still RESULT_OK but has no
                // "poiInfo" extra, so the caller must check for it.
                PoiInfo poiInfo = addressAdapter.getPoiInfo();
                if (poiInfo != null) {
                    data.putExtra("poiInfo", poiInfo);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Handled in onClick, which opens the city picker.
        tv_city.setOnClickListener(this);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only marks the tapped row in the adapter; save reads the choice back with
                // getPoiInfo.
                addressAdapter.setIndex(position);
            }
        });
        // Returning "" marks a handled search key and null marks any other action, which the
        // subscriber uses to decide on the empty-input toast.
        RxTextView.editorActions(et_search_city).map(new Func1<Integer, Object>() {
            @Override
            public Object call(Integer integer) {
                if (integer == EditorInfo.IME_ACTION_SEARCH) {
                    if (poiSearch != null && !TextUtils.isEmpty(et_search_city.getText().toString())) {
                        // Searches the city currently shown in tv_city, which may be one chosen in
                        // the picker rather than the located one. Results arrive in poiListener,
                        // which closes the load dialog: for example, page 0 with up to 50 matches.
                        poiSearch.searchInCity(new PoiCitySearchOption()
                                .city(tv_city.getText().toString())
                                .keyword(et_search_city.getText().toString())
                                .pageCapacity(50).pageNum(0));
                        showLoadDialog();
                    }

                    return "";
                }
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A search key press on an empty field returns "" and so shows no toast; only
                // other editor actions on an empty field reach it.
                if (o == null && TextUtils.isEmpty(et_search_city.getText().toString())) {
                    showToast("搜索内容不能为空!");
                }
            }
        });
        lv_search_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hiding the overlay and clearing isSearch makes back finish the activity again
                // before the map moves to the chosen result.
                ll_search_address.setVisibility(View.GONE);
                isSearch = false;
                PoiInfo item =(PoiInfo) searchAddressAdapter.getItem(position);
                LatLng point = setLocal(item);
                // Skipped while a map-move lookup is pending; that lookup's result fills the
                // nearby list instead.
                if (!pb_address.isShown()) {
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                }
            }
        });
    }

    @NonNull
    private LatLng setLocal(PoiInfo poiInfo) {
        // Each call adds a new marker without removing earlier ones. Zoom 18 shows the point
        // closely, and the point is returned so callers can reverse-geocode it.
        LatLng point = new LatLng(poiInfo.location.latitude, poiInfo.location.longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.point);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        baiduMap.addOverlay(option);
        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(point, 18.0f);
        baiduMap.setMapStatus(mapStatus);
        return point;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is guarded for objects that were never created, such as locClient after a
        // permission denial.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (locClient != null) {
            locClient.unregisterLocationListener(myLocationListenner);
            locClient.stop();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is driven by these forwarded resume, pause and destroy calls.
        if (mapView != null) {
            mapView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 接受回传数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data replaces the label whatever the request code; only the search city
        // changes, not the city stamped onto POIs.
        if (data != null) {
            String cityName = data.getStringExtra("city");
            tv_city.setText(cityName);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_city:
                Intent intent = new Intent(this, SelectCityActivity.class);
                startActivityForResult(intent, 12);
                break;
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null) {
                return;
            }
            // Stored before the mPoiInfo check, so search and geocode results get the city even
            // when a caller-supplied POI controls the map.
            ChangeAddressActivity.this.city = location.getCity();
            if (mPoiInfo == null) {
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.point);
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).animateType(MarkerOptions.MarkerAnimateType.grow);
                baiduMap.addOverlay(option);
                MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(point, 18.0f);
                baiduMap.setMapStatus(mapStatus);
                if (!pb_address.isShown()) {
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                }
            }
            tv_city.setText(ChangeAddressActivity.this.city);
            // Stopping here ends repeat fixes, so the marker and camera move happen once; the load
            // dialog opened in initView is closed here.
            locClient.stop();
            dismissDialog();
        }

    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            // When getAllPoi() returns null, the overlay stays hidden and the previous list is
            // kept; the dialog closes either way.
            if (allPoi != null) {
                for (PoiInfo poiInfo : allPoi) {
                    poiInfo.city = ChangeAddressActivity.this.city;
                }
                searchAddressAdapter.setLists(allPoi);
                ll_search_address.setVisibility(View.VISIBLE);
                isSearch = true;
            }
            dismissDialog();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            // This screen only issues city searches, so the detail and indoor callbacks just close
            // the dialog.
            dismissDialog();

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            dismissDialog();
        }
    };


    private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            pb_address.setVisibility(View.GONE);
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            pb_address.setVisibility(View.GONE);
            // The progress bar is hidden first, even on failure, so the isShown checks do not
            // block later lookups; a failed or null result leaves the previous list in place.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                //反地理编码：通过经纬度获取地址信息
                ArrayList<PoiInfo> temps = new ArrayList<>();
                if (reverseGeoCodeResult.getPoiList() != null) {

                    // Copying into a fresh list gives the adapter an empty list, not null, when
                    // the result carries no POIs.
                    temps.addAll(reverseGeoCodeResult.getPoiList());
                }
                for (PoiInfo poiInfo : temps) {
                    poiInfo.city = ChangeAddressActivity.this.city;
                }
                addressAdapter.setLists(temps);

            }
        }
    };

    BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        //地图操作的各种状态
        public void onMapStatusChangeStart(MapStatus status) {

        }

        public void onMapStatusChange(MapStatus status) {

        }

        // Unlike the other callers, this does not skip when a lookup is pending, so the newest
        // center always gets a request.
        public void onMapStatusChangeFinish(MapStatus status) {
            if (!pb_address.isShown()) {
                pb_address.setVisibility(View.VISIBLE);
            }
            LatLng ptCenter = new LatLng(status.target.latitude, status.target.longitude);
            //反地理编码：通过经纬度获取地址信息
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }
    };

}
