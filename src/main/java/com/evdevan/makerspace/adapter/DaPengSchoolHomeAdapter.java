/*
 * Renders a market home page with two kinds of rows, picked by each MarketBean's getType: type 0
 * is a shop header with banner images, name, main business, logo, notice and a phone icon, and
 * type 1 is a titled category with a nested three-column grid of goods. onCreateViewHolder and
 * onBindViewHolder must agree on the mapping 0 to ViewHolder1 and 1 to ViewHolder2. Tapping the
 * phone icon opens a confirm dialog that starts a dial intent. Tapping a goods item checks
 * connectivity, posts the uid and item id to ApiConfig.DAPENG_ORDER_BROWING_HISTORY on an IO
 * thread, and opens DaPengGoodsDetailAct with the id as "orderid". The header's address text is
 * read from the static DapengMarketActivity.shopName.
 */
package com.evdevan.makerspace.adapter;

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
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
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

public class DaPengSchoolHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the uid sent with each browsing-history post.
     */
    private final PreferenceConfig preferenceConfig;
    private Context context;
    /**
     * Held by reference, so the caller's list and this adapter share the same data; getItemCount
     * treats null as empty.
     */
    private List<MarketBean> lists;
    private LayoutInflater layoutInflater;

    public DaPengSchoolHomeAdapter(Context context, ArrayList<MarketBean> marketBeans) {
        this.context = context;
        this.lists = marketBeans;
        layoutInflater = LayoutInflater.from(context);
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the shop header layout and type 1 inflates the category layout.
        return viewType == 0 ? new ViewHolder1(layoutInflater.inflate(R.layout.item_list_categoryhome, parent, false))
                : viewType == 1 ? new ViewHolder2(layoutInflater.inflate(R.layout.item_school_home, parent, false)) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the bean, so every bean must carry 0 or 1 to get a matching
        // holder.
        return lists.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final MarketBean homeBean1 = lists.get(position);
                ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                viewHolder1.banner.setImages(homeBean1.getUrls());
                // start runs after setImages so the banner is built from this item's URLs.
                viewHolder1.banner.start();
                viewHolder1.tv_address.setText(DapengMarketActivity.shopName);
                viewHolder1.tv_name.setText(homeBean1.getAbbreviation());
                viewHolder1.tv_main_business.setText("主营：" + homeBean1.getMainbusiness());
                Glide.with(App.getAppContext()).load("http://" + homeBean1.getLogo()).error(R.drawable.dp_defaut_bg).placeholder(R.drawable.dp_defaut_bg).into(viewHolder1.iv_icon);
                // A null or empty notice is replaced by a fixed fallback text.
                if (!TextUtils.isEmpty(homeBean1.getNotice())) {
                    viewHolder1.tv_notice_detail.setText(homeBean1.getNotice());
                } else {
                    viewHolder1.tv_notice_detail.setText("商家很懒，什么也没有写");
                }
                // The listener is set again on every bind, so a recycled holder dials the current
                // bean's tel2; an empty tel2 does nothing.
                viewHolder1.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(homeBean1.getTel2())) {
                            alertMoileDialog(homeBean1.getTel2());
                        }
                    }
                });
                break;
            case 1:
                final ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                // Each bind builds a new DaPengHomeGoodsAdapter for the nested grid from this
                // bean's SchoolHomeListVo.
                SchoolHomeListVo schoolHomeListVo = lists.get(position).getSchoolHomeListVo();
                viewHolder2.tv_typeName_itemSchoolHomea.setText(schoolHomeListVo.getDmnr());
                ArrayList<SchoolHomeItemBean> list = schoolHomeListVo.getList();
                DaPengHomeGoodsAdapter goodsAdapter = new DaPengHomeGoodsAdapter(context, list);
                viewHolder2.yrv_itemSchoolHome.setAdapter(goodsAdapter);
                goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object o) {
                        // When offline nothing is opened and no history is posted.
                        if (!checkNet()) {
                            T.showShort(App.getAppContext(),"网络不可用,请检查网络!");
                        } else {
                            // The clicked object is cast to SchoolHomeItemBean, so the nested
                            // adapter must hand out that type.
                            SchoolHomeItemBean itemBean = (SchoolHomeItemBean) o;
                            Intent intent = new Intent(context, DaPengGoodsDetailAct.class);
                            intent.putExtra("orderid", itemBean.getId());
                            // The history post runs asynchronously, so it does not delay starting
                            // the detail screen.
                            addBrowingHostory(itemBean.getId());
                            context.startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        private final Banner banner;
        private final TextView tv_address;
        private final TextView tv_name;
        private final TextView tv_notice_detail;
        private final TextView tv_main_business;
        private final ImageView iv_icon;
        private final ImageView iv_phone;

        public ViewHolder1(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            banner.setImageLoader(new GlideImageLoader());

            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_notice_detail = (TextView) itemView.findViewById(R.id.tv_notice_detail);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            // The main-business text goes into the view with id tv_devliver_money.
            tv_main_business = (TextView) itemView.findViewById(R.id.tv_devliver_money);
        }
    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {

        private TextView tv_typeName_itemSchoolHomea;
        private YfListRecyclerView yrv_itemSchoolHome;

        public ViewHolder2(View itemView) {
            super(itemView);
            tv_typeName_itemSchoolHomea = (TextView) itemView.findViewById(R.id.tv_typeName_itemSchoolHomea);
            yrv_itemSchoolHome = ((YfListRecyclerView) itemView.findViewById(R.id.yrv_itemSchoolHome));
            // The fixed size and the three-column grid are set once per holder; rebinding only
            // swaps the nested adapter.
            yrv_itemSchoolHome.setHasFixedSize(true);
            yrv_itemSchoolHome.setLayoutManager(new GridLayoutManager(App.getAppContext(), 3));
        }
    }

    /**
     * An empty number shows a short notice instead of a dialog. Otherwise the negative button only
     * dismisses, and the positive button starts ACTION_DIAL with a tel: URI, which opens the
     * dialer with the number filled in rather than placing the call.
     */
    private void alertMoileDialog(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("拨打电话")
                    .setMessage("是否拨打商家电话？")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            "android.intent.action.DIAL");
                                    intent.setData(Uri.parse("tel:" + mobile));
                                    context.startActivity(intent);
                                }
                            }).show();
        }
    }

    private void addBrowingHostory(final String goodId) {
        // observeOn(Schedulers.io()) moves the map step, and so the blocking
        // OkHttpClientManager.post, off the main thread.
        Observable.just(ApiConfig.DAPENG_ORDER_BROWING_HISTORY).observeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                // post stays null when the request throws; the exception is only printed.
                String post = null;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("retailid", goodId);
                    post = OkHttpClientManager.post(s, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return post;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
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
     * Returns NetworkUtils.isConnected, showing the net_not_use string when it is false.
     */
    private boolean checkNet() {
        boolean flag = true;
        if (!NetworkUtils.isConnected()) {
            flag = false;
            T.show(context, context.getString(R.string.net_not_use), Toast.LENGTH_SHORT);
        }
        return flag;
    }


}
