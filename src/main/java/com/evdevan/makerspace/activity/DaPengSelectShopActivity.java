/*
 * Lets the user pick one shop from the server's shop list and returns it to the calling screen.
 * getShopLists loads the list into a SuperAdapter and then asks for the device location. When the
 * location arrives, the stored latitude and longitude are set and every row is rebound to show its
 * distance. Tapping a row stores its position in index and its bean in shopListBean, and the
 * select button sends that bean back with result code 100 and finishes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.jessewu.library.SuperAdapter;
import com.jessewu.library.view.ViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.vo.BaseShopListBean;
import com.evdevan.makerspace.vo.ShopListBean;

import java.util.List;

public class DaPengSelectShopActivity extends BaseActivity {
    private RecyclerView rv_shoplists;
    private SuperAdapter<ShopListBean> superAdapter;
    /**
     * -1 means nothing chosen; after the first row tap it never returns to -1.
     */
    private int index = -1;      //选择店铺角标
    private  TextView tv_select;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dapeng_select_shop);

    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("选择门店");
        tv_select=(TextView)findViewById(R.id.tv_select);
        rv_shoplists = (RecyclerView) findViewById(R.id.rv_shoplists);
        rv_shoplists.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached to the RecyclerView only in getShopLists, after its data is set.
        superAdapter = new SuperAdapter<ShopListBean>(R.layout.item_shop_list) {
            @Override
            public void bindView(ViewHolder viewHolder, final ShopListBean shopListBean, final int position) {
                Glide.with(App.getAppContext())
                        .load("http://" + shopListBean.getLogo())
                        .error(R.drawable.defaut_bg)
                        .placeholder(R.drawable.defaut_bg)
                        .into((ImageView) viewHolder.itemView.findViewById(R.id.iv_icon));
                ((TextView) viewHolder.itemView.findViewById(R.id.tv_name)).setText(shopListBean.getMarket());
                ((TextView) viewHolder.itemView.findViewById(R.id.tv_address)).setText(shopListBean.getPlace());
                // Views are recycled, so every row resets its icon and only the row at index shows
                // the checked one.
                if (index==position){
                    ((ImageView) viewHolder.itemView.findViewById(R.id.iv_check)).setImageResource(R.mipmap.infor_check_choosed);
                }else{
                    ((ImageView) viewHolder.itemView.findViewById(R.id.iv_check)).setImageResource(R.mipmap.infor_uncheck_choosed);
                }

                try {
                    // Both coordinates stay 0 until the location callback fills them, so distances
                    // are hidden on the first bind.
                    if (latitude != 0 && longitude != 0) {
                        // DistanceUtil gives metres, so 1234.5 becomes "1.23km" after dividing by
                        // 1000 and keeping two decimals.
                        double distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(shopListBean.getLatitude()), Double.parseDouble(shopListBean.getLongitude())), new LatLng(latitude, longitude));
                        ((TextView) viewHolder.itemView.findViewById(R.id.tv_distance)).setText(String.format("%skm", String.format("%.2f", (distance) / 1000)));
                        viewHolder.itemView.findViewById(R.id.tv_distance).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.itemView.findViewById(R.id.tv_distance).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A shop coordinate that is missing or not a number throws here and only hides
                    // that row's distance.
                    viewHolder.itemView.findViewById(R.id.tv_distance).setVisibility(View.GONE);
                    e.printStackTrace();
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged rebinds every row so the previously checked row
                        // loses its check icon.
                        index=position;
                         notifyDataSetChanged();
                        // Kept for onClick, which returns it as the result.
                        DaPengSelectShopActivity.this.shopListBean=shopListBean;
                        if (index!=-1){
                            tv_select.setBackgroundResource(R.drawable.bt_theme_bg);
                        }
                    }
                });
            }
        };
        getShopLists();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_select.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_select:
                // With no tapped row a toast is shown and the screen stays open.
                if (index==-1){
                    showToast("您还未选择店铺");
                    return;
                }else{
                    //返回所选店铺
                    Intent intent=new Intent();
                    intent.putExtra("shopListBean",shopListBean);
                    // The caller receives code 100 with the chosen bean under the shopListBean
                    // extra.
                    setResult(100,intent);
                    finish();
                }
                break;
        }
    }
    /**
     * Filled by the location callback; 0 means no location yet.
     */
    private double latitude, longitude;
    private ShopListBean shopListBean;
    private void getShopLists() {
        HttpMethods.getInstance().getShopLists(new ProgressSubscriber<>(new SubscriberOnNextErrorListener<BaseShopListBean>() {
            @Override
            public void onNext(BaseShopListBean o) {
                BaseShopListBean shopListBean = o;
                List<ShopListBean> list = shopListBean.getList();
                superAdapter.setData(list);
                rv_shoplists.setAdapter(superAdapter);
                // Location is requested only after the list arrives, and its callback just rebinds
                // the rows so they show distances.
                getLocation(new OnLocaltionCallBackLisener() {
                    @Override
                    public void onLocation(BDLocation bdLocation) {
                        longitude = bdLocation.getLongitude();
                        latitude = bdLocation.getLatitude();
                        superAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Object error) {
                showToast(error.toString());
            }
        }, this, true), getUid());
    }


}
