/*
 * Shows one location on a Baidu map: latitude, longitude and an address label arrive as string
 * extras on the starting intent, and the map is centred on a marker at that point. The MapView's
 * resume, pause and destroy calls follow the activity's own lifecycle, as the map SDK requires.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

public class MapActivity extends BaseActivity {

    /**
     * Each stays null when the starting intent lacks that extra.
     */
    private String latitude,longitude,address;
    private MapView mMapView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding onResume, onPause and onDestroy keeps the map view's rendering and resources
        // in step with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void initIntent() {
        latitude=getIntent().getStringExtra("latitude");
        longitude=getIntent().getStringExtra("longitude");
        address=getIntent().getStringExtra("address");
    }

    @Override
    protected void initView() {
        setMiddleTitle("地图");
        setBackEnable();
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mv_location);
        BaiduMap mBaiduMap = mMapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // A missing or non-numeric coordinate makes parseDouble throw; the catch then leaves a
        // plain map with no marker and the default camera.
        try {
            //定义Maker坐标点
            LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.maplocateiocnredn);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .title(address)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            // Moves the camera onto the marker at zoom level 18, a close view around the point.
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(point, 18);
            mBaiduMap.setMapStatus(mapStatus);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
