/*
 * Builds a mixed list for a school shop page from MarketBean entries, where each entry's getType
 * value picks the row kind. Type 0 is a shop header with a banner, logo, name, main business,
 * notice and phone button. Type 1 is a titled section whose goods fill a nested three-column grid
 * driven by SchoolHomeGoodsAdapter. The phone button asks for confirmation before opening the
 * dialer. Tapping a goods cell checks the network, then opens GoodsDetailAct with the goods id and
 * posts a browsing-history record in the background, whose reply is ignored.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.vo.MarketBean;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.market.vo.SchoolHomeListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.youth.banner.Banner;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 校园周边的首页的适配器
 */

public class SchoolHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<MarketBean> lists;
    /**
     * Supplies the uid sent with each browsing-history record.
     */
    private final PreferenceConfig preferenceConfig;

    public SchoolHomeAdapter(Context context, ArrayList<MarketBean> marketBeans) {
        this.context = context;
        this.lists = marketBeans;
        layoutInflater = LayoutInflater.from(context);
        preferenceConfig = new PreferenceConfig(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view types 0 and 1 get a holder; both layouts are inflated with no parent view.
        if (viewType == 0) {
            return new ViewHolder1(layoutInflater.inflate(R.layout
                    .item_list_categoryhome, null, false));
        } else if (viewType == 1) {
            return new ViewHolder2(layoutInflater.inflate(R.layout
                    .item_school_home, null, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each MarketBean carries its own row type, so the order and mix of headers and sections
        // come entirely from the list contents.
        return lists.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final MarketBean homeBean1 = lists.get(position);
                ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                // The banner's image loader is set once in ViewHolder1, so each bind only replaces
                // the image list and restarts the banner.
                viewHolder1.banner.setImages(homeBean1.getUrls());
                viewHolder1.banner.start();
                viewHolder1.tv_name.setText(homeBean1.getAbbreviation());
                viewHolder1.tv_main_business.setText("主营：" + homeBean1.getMainbusiness());
                Glide.with(App.getAppContext()).load("http://" + homeBean1.getLogo()).dontAnimate().error(R
                        .drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder1.iv_icon);

                // A null or empty notice is replaced by a fixed placeholder sentence, so the text
                // is always set and a recycled row never keeps an old notice.
                if (!TextUtils.isEmpty(homeBean1.getNotice())) {
                    viewHolder1.tv_notice_detail.setText(homeBean1.getNotice());
                } else {
                    viewHolder1.tv_notice_detail.setText("商家很懒，什么也没有写");
                }

                viewHolder1.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only tel2 is offered for dialling. With no tel2 the tap is ignored here,
                        // before alertMoileDialog's own empty check is reached.
                        if (!TextUtils.isEmpty(homeBean1.getTel2())) {
                            alertMoileDialog(homeBean1.getTel2());
                        }
                    }
                });

                break;
            case 1:
                ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                final SchoolHomeListVo schoolHomeListVo = lists.get(position)
                        .getSchoolHomeListVo();
                viewHolder2.tv_typeName_itemSchoolHomea.setText(schoolHomeListVo
                        .getDmnr());
                ArrayList<SchoolHomeItemBean> list = schoolHomeListVo.getList();
                // A new goods adapter, with its own loading dialog, is built on every bind of a
                // section row and replaces whatever adapter the recycled grid held.
                SchoolHomeGoodsAdapter goodsAdapter = new
                        SchoolHomeGoodsAdapter(context, list);
                viewHolder2.yrv_itemSchoolHome.setAdapter(goodsAdapter);

                goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object data) {
                        // When offline, checkNet shows the net_not_use toast and this branch then
                        // shows its own message as well.
                        if (!checkNet()) {

                            T.showShort(App.getAppContext(), "网络不可用,请检查网络!");
                        } else {
                            final SchoolHomeItemBean itemBean = (SchoolHomeItemBean) data;
                            Intent intent = new Intent(context, GoodsDetailAct.class);
                            // The goods id is passed under the extra key "orderid". The history
                            // record is posted before the detail screen starts, and its outcome
                            // has no effect on navigation.
                            intent.putExtra("orderid", itemBean.getId());
                            addBrowingHostory(itemBean.getId());
                            context.startActivity(intent);
                        }
                    }
                });

                break;
        }
    }

    /**
     * 弹出提示拨打电话
     */
    private void alertMoileDialog(final String mobile) {
        // Guards direct callers; the phone click already filters out empty numbers.
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
            return;
        }
        // The negative button's empty handler adds nothing, so the dialog simply closes as
        // AlertDialog buttons do by default.
        new AlertDialog.Builder(context).setTitle("拨打电话").setMessage("是否拨打商家电话？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL only fills the number into the dialer, so the user still places the
                // call there and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL); //直接进入拨号界面
                intent.setData(Uri.parse("tel:" + mobile));
                context.startActivity(intent);

            }
        }).show();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data exists.
        return lists == null ? 0 : lists.size();

    }


    private class ViewHolder1 extends RecyclerView.ViewHolder {

        private final Banner banner;
        private final TextView tv_address;
        private final TextView tv_notice_detail;
        private final ImageView iv_icon;
        private final ImageView iv_phone;
        private final TextView tv_name;
        private final TextView tv_main_business;

        public ViewHolder1(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            // The image loader is attached once per holder, so binds never need to set it again.
            banner.setImageLoader(new GlideImageLoader());

            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_notice_detail = (TextView) itemView.findViewById(R.id.tv_notice_detail);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            // The "主营：" main-business text is shown in the view with id tv_devliver_money.
            tv_main_business = (TextView) itemView.findViewById(R.id.tv_devliver_money);
        }
    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {

        private YfListRecyclerView yrv_itemSchoolHome;
        private TextView tv_typeName_itemSchoolHomea;

        ViewHolder2(View itemView) {
            super(itemView);
            tv_typeName_itemSchoolHomea = (TextView) itemView.findViewById
                    (R.id.tv_typeName_itemSchoolHomea);
            yrv_itemSchoolHome = (YfListRecyclerView) itemView.findViewById
                    (R.id.yrv_itemSchoolHome);
            // The nested grid has three columns; setHasFixedSize tells it that changes to its
            // items do not change its own size, so it can skip a full relayout.
            yrv_itemSchoolHome.setHasFixedSize(true);
            yrv_itemSchoolHome.setLayoutManager(new GridLayoutManager(App
                    .getAppContext(), 3));
        }
    }


    private void addBrowingHostory(String goodId) {
        // Observable.just emits the history URL, and observeOn(Schedulers.io()) placed before map
        // moves the blocking post onto an IO thread. The post sends uid and retailid; any
        // exception is printed and null passed on instead. The subscriber ignores every outcome,
        // so the record is fire-and-forget and a failure is never shown to the user.
        Observable.just(ApiConfig.ORDER_BROWING_HISTORY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String url) {
                        String result = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("retailid", goodId);
                            result = OkHttpClientManager.post(url, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });

    }

    /**
     * Returns NetworkUtils.isConnected(), and shows the net_not_use string as a short toast when
     * it is false.
     */
    private boolean checkNet() {
        boolean isConnectSucceed = false;
        if (NetworkUtils.isConnected()) {
            isConnectSucceed = true;
        } else {
            T.show(context, context.getString(R.string.net_not_use), Toast
                    .LENGTH_SHORT);
        }
        return isConnectSucceed;
    }

}
