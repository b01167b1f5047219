/*
 * Renders a shop page as a RecyclerView whose rows come from a list of NewShopDetailBean, and each
 * row's getType() picks one of three layouts. Type 0 is the shop header, type 1 is an ad banner
 * with a layout toggle, and type 2 holds a nested list of retail goods. The wstoreinfo field is
 * state shared between rows: the toggle in the type-1 row flips it between "1" and "2" and redraws
 * everything, and the type-2 row then binds its goods either as a two-column grid or as a vertical
 * list. Taps that leave the page go through checkNet first, except ad banner links and the phone
 * button, which confirms in a dialog before opening the dialer.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.SearchGroupGoodResultActivity;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewShopDetailBean;
import com.evdevan.makerspace.vo.ShopHeadDetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewShopDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Shop id sent as the "business_uid" extra when the group-buy "more" button opens the search
     * screen.
     */
    private final String microshopid;
    /**
     * Layout mode for the type-2 row: "1" binds a two-column grid and "2" a vertical list. With
     * any other value that row's bind does nothing. The toggle in the type-1 row changes this
     * field.
     */
    private String wstoreinfo;
    private ArrayList<NewShopDetailBean> lists;


    /**
     * Keeps the caller's list itself rather than a copy and redraws every row. Each row's type is
     * read from this list again on the next layout.
     */
    public void setLists(ArrayList<NewShopDetailBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * The context is kept for inflating rows, building dialogs and starting activities, and
     * wstoreinfo sets the starting layout mode of the goods row.
     */
    public NewShopDetailAdapter(Context context, ArrayList<NewShopDetailBean> lists,String wstoreinfo,String microshopid) {
        layoutInflater = LayoutInflater.from(context);
        this.lists = lists;
        this.microshopid=microshopid;
        this.wstoreinfo=wstoreinfo;
        this.context=context;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps view type 0, 1 and 2 to the three holder classes, and any other type yields null.
        // Inflating with a null parent means the layout_ attributes on each item root are not
        // applied.
        return viewType==0?new ViewHolder1(layoutInflater.inflate(R.layout.item_shopdetail_category1, null,false)):
                viewType==1?new ViewHolder2(layoutInflater.inflate(R.layout.item_shopdetail_category2, null,false)):
                        viewType==2?new ViewHolder3(layoutInflater.inflate(R.layout.item_shopdetail_category3, null,false)):null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The type comes from the same bean field that onCreateViewHolder used, so each cast below
        // matches the holder that was created for that row.
        switch (getItemViewType(position)) {
            case 0:
                NewShopDetailBean newShopDetailBean=lists.get(position);
                final ViewHolder1 viewHolder1= (ViewHolder1) holder;

                final ShopHeadDetailBean shopHeadDetailBean = newShopDetailBean.getShopHeadDetailBean();
                // Photo URLs are built from the comma-separated dpxc string, each with an empty
                // link. A null or empty dpxc leaves the list empty, so the banner gets no images.
                ArrayList<UrlVo> urls=new ArrayList<>() ;

                if (!TextUtils.isEmpty(shopHeadDetailBean.getDpxc())){
                    String[] split = shopHeadDetailBean.getDpxc().split(",");
                    for (String str:split) {
                        UrlVo urlVo=new UrlVo();
                        urlVo.setContent(str);
                        urlVo.setLinkaddress("");
                        urls.add(urlVo);
                    }
                }


                if (!TextUtils.isEmpty(shopHeadDetailBean.getNotices())) {
                    viewHolder1.tv_notice_detail.setText(shopHeadDetailBean.getNotices());
                    // length() is the character count of the notice text, so the expand arrow
                    // appears only when the notice is over 40 characters (41 shows it, 40 hides
                    // it). Both the text and the arrow open the full notice in a dialog.
                    if (viewHolder1.tv_notice_detail.length()>40){
                        viewHolder1.iv_down.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder1.iv_down.setVisibility(View.GONE);
                    }
                    viewHolder1.tv_notice_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context).setTitle("公告").setMessage(shopHeadDetailBean.getNotices())
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });
                    viewHolder1.iv_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context).setTitle("公告").setMessage(shopHeadDetailBean.getNotices())
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });
                } else {
                    // A recycled holder may still carry an older shop's arrow and notice click
                    // listeners, so they are cleared for this placeholder.
                    viewHolder1.tv_notice_detail.setText("商家很懒，什么也没有写");
                    viewHolder1.iv_down.setVisibility(View.GONE);
                    viewHolder1.tv_notice_detail.setOnClickListener(null);
                    viewHolder1.iv_down.setOnClickListener(null);
                }

                List<String> urlsLists1=new ArrayList<>();
                for (UrlVo url:urls){
                    urlsLists1.add("http://"+url.getContent());
                }

                 // The banner is given the current list and restarted on every bind, so a recycled
                 // holder shows this shop's photos.
                 viewHolder1.banner.setImages(urlsLists1);
                 viewHolder1.banner.start();

                viewHolder1.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty tel2 makes the tap do nothing. alertMoileDialog also rejects an
                        // empty number on its own.
                        if (!TextUtils.isEmpty(shopHeadDetailBean.getTel2())) {
                            alertMoileDialog(shopHeadDetailBean.getTel2());
                        }
                    }
                });

                viewHolder1.tv_name.setText(shopHeadDetailBean.getAbbreviation());
                // Glide loads the logo with the application context, and the default background is
                // shown while loading and on failure.
                Glide.with(App.getAppContext()).load("http://" + shopHeadDetailBean.getLogo()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder1.iv_icon);
                try {
                    // getExpress() is expected as two parts split on a literal '|' (the brackets
                    // make it a character class), for example "fee|5" shows "fee 5". A null value
                    // or one without a '|' throws, and the catch hides the delivery row.
                    String[] express = shopHeadDetailBean.getExpress().split("[|]");
                    viewHolder1.tv_devliver_money.setText(String.format("%s %s", express[0], express[1]));
                    viewHolder1.rr_devliver_money.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder1.rr_devliver_money.setVisibility(View.GONE);

                }
                // topNewServices must not be null. Only its first six entries are copied into
                // temps, so the horizontal strip never shows more than six.
                ArrayList<GroupOrderBean> topNewServices = newShopDetailBean.getTopNewServices();
                ArrayList<GroupOrderBean> temps =new ArrayList<>();
                for (int i = 0; i <topNewServices.size() ; i++) {
                    if (i<6){
                       temps.add(topNewServices.get(i));
                    }
                }
                // The search screen gets this shop's id and, as its hint, whatever text the
                // group-activity label currently shows.
                viewHolder1.tv_group_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            Intent intent=new Intent(context,SearchGroupGoodResultActivity.class);
                            intent.putExtra("business_uid",microshopid);
                            intent.putExtra("hint", viewHolder1.tv_group_activity.getText());
                            context.startActivity(intent);
                        }
                    }
                });

                // A new nested adapter and horizontal layout manager are set on every bind,
                // replacing whatever the recycled holder had.
                ThirdGroupAdapter thirdGroupAdapter=new ThirdGroupAdapter(context,temps);

                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                viewHolder1.rv_newservice.setLayoutManager(linearLayoutManager);
                viewHolder1.rv_newservice.setAdapter(thirdGroupAdapter);

                // The whole new-service section is hidden when there are no items, and shown again
                // otherwise because the holder may be recycled.
                if(temps.size()==0){
                    viewHolder1.rr_new_service.setVisibility(View.GONE);
                }else{
                    viewHolder1.rr_new_service.setVisibility(View.VISIBLE);
                }

                break;
            case 1:
                final ViewHolder2  viewHolder2 = (ViewHolder2 ) holder;



                viewHolder2.iv_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any value other than "1" switches to "1". notifyDataSetChanged rebinds
                        // every row, so the type-2 row reads the new wstoreinfo and swaps between
                        // grid and list.
                        if ("1".equals(wstoreinfo)){
                            wstoreinfo="2";
                            viewHolder2.iv_change.setImageResource(R.mipmap.change_less);

                        }else{
                            wstoreinfo="1";
                            viewHolder2.iv_change.setImageResource(R.mipmap.change_more);

                        }
                        notifyDataSetChanged();
                    }
                });

                NewShopDetailBean shopDetailBean=lists.get(position);

                boolean temp=false;

                // The sell header is shown only if some row in the list has type 2. The whole list
                // is scanned on each bind of this row.
                for (int i=0;i<lists.size();i++){
                    if (lists.get(i).getType()==2){
                        temp=true;
                        break;
                    }
                }

                if(temp){
                    viewHolder2.rr_sell.setVisibility(View.VISIBLE );
                }else{
                    viewHolder2.rr_sell.setVisibility(View.GONE );
                }


                // getNewShopAdPics() must not be null. urlsLists is built in the same order, so
                // the banner's click position indexes straight back into adUrls.
                final ArrayList<UrlVo> adUrls = shopDetailBean.getNewShopAdPics();
                ArrayList<String> urlsLists = new ArrayList<>();
                for (UrlVo adUrl:adUrls){
                    urlsLists.add("http://"+adUrl.getContent());
                }

                // When there are no ads the banner is hidden; otherwise it is shown again, since a
                // recycled holder may have hidden it.
                if (urlsLists.size()==0){
                    viewHolder2.banner1.setVisibility(View.GONE);
                }else{
                    viewHolder2.banner1.setVisibility(View.VISIBLE);

                    viewHolder2.banner1.setImages(urlsLists);
                    viewHolder2.banner1.start();
                    viewHolder2.banner1.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            UrlVo urlVo = adUrls.get(position);

                            // Ads without a link do nothing when tapped; others open the link in
                            // WebActivity.
                            if (!TextUtils.isEmpty(urlVo.getLinkaddress())) {
                                Intent intent=new Intent(context, WebActivity.class);
                                intent.putExtra("url",urlVo.getLinkaddress());
                                context.startActivity(intent);
                            }

                        }
                    });
                }

                break;
            case 2:

                final ViewHolder3  viewHolder3= (ViewHolder3) holder;
                final NewShopDetailBean shopDetailBean1=lists.get(position);
                // Mode "2" shows goods as a vertical list with ThirdHomeGoodsAdapter2, and mode
                // "1" shows them as a two-column grid with ThirdHomeGoodsAdapter. Either way, this
                // replaces the three-column grid set in ViewHolder3's constructor.
                if ("2".equals(wstoreinfo)) {
                    ThirdHomeGoodsAdapter2 goodsAdapter2=new ThirdHomeGoodsAdapter2(context,shopDetailBean1.getRetails());
                    viewHolder3.swipe_target.setLayoutManager(new LinearLayoutManager(context));
                    viewHolder3.swipe_target.setAdapter(goodsAdapter2);
                    goodsAdapter2.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, Object object) {
                            if (checkNet()) {
                                // The clicked object is cast to SchoolHomeItemBean, and its id is
                                // passed as "orderid" to the goods detail screen.
                                SchoolHomeItemBean itemBean= (SchoolHomeItemBean) object;
                                Intent intent =new Intent(context,ThirdGoodsDetailAct.class);
                                intent.putExtra("orderid",itemBean.getId());
                                context.startActivity(intent);
                            }else{
                                T.showShort(App.getAppContext(),"网络不可用,请检查网络!");
                            }
                        }
                    });
                }else if ("1".equals(wstoreinfo)){
                    ThirdHomeGoodsAdapter goodsAdapter=new ThirdHomeGoodsAdapter(context,shopDetailBean1.getRetails());

                    viewHolder3.swipe_target.setHasFixedSize(true);
                    viewHolder3.swipe_target.setLayoutManager(new GridLayoutManager(App.getAppContext(), 2));
                    viewHolder3.swipe_target.setAdapter(goodsAdapter);
                    goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, Object object) {
                            if (checkNet()) {
                                SchoolHomeItemBean itemBean= (SchoolHomeItemBean) object;
                                Intent intent =new Intent(context,ThirdGoodsDetailAct.class);
                                intent.putExtra("orderid",itemBean.getId());
                                context.startActivity(intent);
                            }else{
                                T.showShort(App.getAppContext(),"网络不可用,请检查网络!");
                            }
                        }
                    });
                }


                break;
        }



    }


    /**
     * Returns the connectivity state. When offline it shows the net_not_use message itself, so a
     * caller can just return on false.
     */
    private boolean  checkNet(){
        if (NetworkUtils.isConnected()) {
            return true;
        } else {
            T.show(context, context.getString(R.string.net_not_use), Toast.LENGTH_SHORT);
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and onBindViewHolder are never reached
        // with it.
        return lists==null?0:lists.size();
    }


    /**
     * Views are looked up once per holder, and the banner gets its Glide loader here so binding
     * only has to set images and start it.
     */
    private class ViewHolder1 extends RecyclerView.ViewHolder {

        private final YfListRecyclerView rv_newservice;
        private final ImageView iv_icon;
        private final TextView tv_group_activity;
        private final TextView tv_group_more;
        private final TextView tv_name;
        private final TextView tv_notice_detail;
        private final TextView tv_devliver_money;
        private final ImageView iv_phone;
        private final ImageView iv_down;
        private final Banner banner;
        private final RelativeLayout rr_new_service;
        private final RelativeLayout rr_devliver_money;

        public ViewHolder1(View itemView) {
            super(itemView);
            rv_newservice = (YfListRecyclerView) itemView.findViewById(R.id.rv_newservice);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_group_activity = (TextView) itemView.findViewById(R.id.tv_group_activity);
            tv_group_more = (TextView) itemView.findViewById(R.id.tv_group_more);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_notice_detail = (TextView) itemView.findViewById(R.id.tv_notice_detail);
            tv_devliver_money = (TextView) itemView.findViewById(R.id.tv_devliver_money);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            iv_down = (ImageView) itemView.findViewById(R.id.iv_down);
            banner = (Banner) itemView.findViewById(R.id.banner);
            banner.setImageLoader(new GlideImageLoader());
            rr_new_service = (RelativeLayout) itemView.findViewById(R.id.rr_new_service);
            rr_devliver_money = (RelativeLayout) itemView.findViewById(R.id.rr_devliver_money);

        }
    }




    private class ViewHolder2 extends RecyclerView.ViewHolder {
        private final ImageView iv_change;
        private final Banner banner1;
        private final RelativeLayout rr_sell;

        public ViewHolder2(View itemView) {
            super(itemView);
            iv_change = (ImageView) itemView.findViewById(R.id.iv_change);
            banner1 = (Banner) itemView.findViewById(R.id.banner1);
            rr_sell = (RelativeLayout) itemView.findViewById(R.id.rr_sell);
            banner1.setImageLoader(new GlideImageLoader());

        }
    }

    private class ViewHolder3 extends RecyclerView.ViewHolder {
        private final RecyclerView swipe_target;

        public ViewHolder3(View itemView) {
            super(itemView);
            swipe_target = (RecyclerView) itemView.findViewById(R.id.swipe_target);
            // The null check lets the layout omit swipe_target without a crash here.
            if (swipe_target != null) {
                swipe_target.setHasFixedSize(true);
                swipe_target.setLayoutManager(new GridLayoutManager(App.getAppContext(), 3));
            }
        }
    }




    /**
     * Shows a toast for an empty number. Otherwise it asks for confirmation, and on "确定" it opens
     * the dialer with ACTION_DIAL and a tel: URI, which fills in the number without placing the
     * call. The negative button's empty listener only lets the dialog close.
     */
    private void alertMoileDialog(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
        } else {
            new AlertDialog.Builder(context).setTitle("拨打电话")
                    .setMessage("是否拨打商家电话？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + mobile));
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type, so it must be 0, 1 or 2 to match a
        // holder in onCreateViewHolder.
        return lists.get(position).getType();
    }
}
