/*
 * Shows one shop's detail page as a RecyclerView list built on YfListAdapter. The top is a single
 * header row that holds the shop's picture banner, its company details, its rating and a phone
 * button. Below it come one row per GroupOrderBean group-buy offer, and an empty layout when there
 * are none. Tapping an offer opens GroupDetailActivity with its id. Tapping a banner picture opens
 * PicViewerActivity at that picture. Tapping the phone icon asks for confirmation and then opens
 * the dialer with the shop's number.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.PicViewerActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.ShopHeadDetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Data rows come from the list passed to the constructor; the header row reads its content from
 * the first object in getHeaders(), which must be a ShopHeadDetailBean.
 */
public class ShopAdapter extends YfListAdapter<GroupOrderBean> {

    private final Context context;

    /**
     * The context is used to inflate rows, load images with Glide and start activities; the row
     * click and the dial action start activities without FLAG_ACTIVITY_NEW_TASK, so an Activity
     * context is expected here.
     */
    public ShopAdapter(Context context,ArrayList<GroupOrderBean> data){
        super(data);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the header's own layout params from the XML root are not
        // applied by a parent.
        View view = View.inflate(context, R.layout.item_shop_detail_header, null);
        return new HeaderViewHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View inflate = View.inflate(context, R.layout.shop_detail_group, null);
        return new DateViewHolder(inflate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        DateViewHolder dataViewHoler = (DateViewHolder) holder;
        // The bean is captured as final so the click listener below opens the offer that this row
        // was last bound to.
        final GroupOrderBean groupOrderBean=mData.get(position);
        dataViewHoler.tv_men_price.setText("门市价:￥"+groupOrderBean.getRetailprice());
        dataViewHoler.tv_title.setText(groupOrderBean.getGroupname());
        dataViewHoler.tv_tuan_price.setText("团购价:￥"+groupOrderBean.getGroupprice());
        dataViewHoler.ll_item_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupDetailActivity.class);
                // GroupDetailActivity receives the offer id under the "orderid" extra key.
                intent.putExtra("orderid",groupOrderBean.getId());
                context.startActivity(intent);
            }
        });
        // An empty or null head count is shown as zero.
        if(TextUtils.isEmpty(groupOrderBean.getPersonnum())){
            dataViewHoler.tv_num.setText("已团0人");
        }else {
            dataViewHoler.tv_num.setText("已团" + groupOrderBean.getPersonnum() + "人");
        }
        try {
            if(!TextUtils.isEmpty(groupOrderBean.getImage())) {
                Glide.with(context).load("http://" + groupOrderBean.getImage().split(",")[0])
                        .error(R.drawable.defaut_bg)
                        .placeholder(R.drawable.defaut_bg)
                        .into(dataViewHoler.iv_group_icon);
            }else{
                dataViewHoler.iv_group_icon.setImageResource(R.drawable.defaut_bg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // The assessment arrives as text; a null or non-numeric value throws, is caught, and
            // clears the rating on the row.
            dataViewHoler.sb_bar.setRating(Float.parseFloat(groupOrderBean.getAssessment()));
        }catch (Exception e){
            e.printStackTrace();
            dataViewHoler.sb_bar.setRating(0);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerViewHolder= (HeaderViewHolder) holder;
        // Throws if no header was added or if the first header is not a ShopHeadDetailBean.
        final ShopHeadDetailBean shopHeadDetailBean= (ShopHeadDetailBean) getHeaders().get(0);
        ArrayList<UrlVo> urls=new ArrayList<>();
        //后台返回的数据
        if(!TextUtils.isEmpty(shopHeadDetailBean.getDpxc())){
            String[] split = shopHeadDetailBean.getDpxc().split(",");
            for (String str:split){
                UrlVo urlVo=new UrlVo();
                urlVo.setContent(str);
                urlVo.setLinkaddress("");
                urls.add(urlVo);
            }
        }
        //将图片路径保存到集合中
        List<String> urlsLists = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            urlsLists.add("http://" + urls.get(i).getContent());
        }
        // The images are reset and the banner restarted on every header bind, so rebinding
        // replaces the old picture set.
        headerViewHolder.slide_shopDetail.setImages(urlsLists);
        headerViewHolder.slide_shopDetail.start();
        headerViewHolder.tv_address.setText(shopHeadDetailBean.getPlace());
        //registrationauthority 商家类型
        headerViewHolder.tv_company_type.setText(shopHeadDetailBean.getRegistrationauthority());
        headerViewHolder.tv_desc.setText(shopHeadDetailBean.getInfo());
        headerViewHolder.tv_money.setText(shopHeadDetailBean.getRegisteredcapital());
        headerViewHolder.tv_person.setText(shopHeadDetailBean.getLegalperson());
        // A click does nothing when the shop has no second phone number, so no dialog appears
        // then.
        headerViewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打商家电话
                if(!TextUtils.isEmpty(shopHeadDetailBean.getTel2())){
                    alertMoileDialog(shopHeadDetailBean.getTel2());
                }
            }
        });
        headerViewHolder.tv_time.setText(shopHeadDetailBean.getSetuptime());
        headerViewHolder.tv_reg_address.setText(shopHeadDetailBean.getRegistrationauthority());
        headerViewHolder.tv_name.setText(shopHeadDetailBean.getAbbreviation());
        try {
            // The score goes straight to the rating bar; any exception is logged and the bar keeps
            // its earlier value.
            headerViewHolder.seekBar.setRating(shopHeadDetailBean.getScore());
        } catch (Exception e)   {
            e.printStackTrace();
        }
    }
    /**
     * Shows a toast through the application context when the number is empty; otherwise it asks
     * for confirmation first. ACTION_DIAL only opens the dialer with the number filled in, so no
     * call permission is needed and no call is placed.
     */
    private void alertMoileDialog(final String mobile) {
        if(TextUtils.isEmpty(mobile)){
            T.showShort(App.context,"拨打电话为空！");
        }else {
            new AlertDialog.Builder(context)
                    .setTitle("拨打电话")
                    .setMessage("是否拨打商家电话？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + mobile);
                            intent.setData(data);
                            context.startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * Holds the header views and wires the banner once, when the holder is created, instead of on
     * every bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private final Banner slide_shopDetail;
        private final RelativeLayout rr_mobile;
        private final TextView tv_desc;
        private final TextView tv_person;
        private final TextView tv_money;
        private final TextView tv_time;
        private final TextView tv_reg_address;
        private final TextView tv_address;
        private final ImageView iv_phone;
        private final TextView tv_name;
        private final TextView tv_company_type;
        private final RatingBar seekBar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            slide_shopDetail = (Banner) itemView.findViewById(R.id.slide_shopDetail);
            rr_mobile = (RelativeLayout) itemView.findViewById(R.id.rr_mobile);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_person = (TextView) itemView.findViewById(R.id.tv_person);
            tv_money = (TextView) itemView.findViewById(R.id.tv_group_money);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_reg_address = (TextView) itemView.findViewById(R.id.tv_reg_address);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            tv_name = (TextView) itemView.findViewById(R.id.tv_biaoti);
            tv_company_type = (TextView) itemView.findViewById(R.id.tv_company_type);
            seekBar= (RatingBar) itemView.findViewById(R.id.seekBar);
            // The image loader must be set before setImages is called in the bind step, because it
            // is what turns each URL string into a picture.
            slide_shopDetail.setImageLoader(new GlideImageLoader());
            slide_shopDetail.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent = new Intent(context, PicViewerActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the banner's full URL list plus the clicked index, so the viewer
                    // opens on the picture that was tapped and can page through the others.
                    ArrayList<String> imageUrls = (ArrayList) slide_shopDetail.getImageUrls();
                    bundle.putSerializable("pic", imageUrls);
                    intent.putExtra("currentId", position);
                    intent.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK lets this launch work even when the adapter was given
                    // a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Fields are left package-private so onBindDataViewHolder can set them directly after the
     * cast.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_group_icon;
        TextView tv_title;
        TextView tv_num;
        TextView tv_men_price;
        TextView tv_tuan_price;
        RatingBar sb_bar;
        LinearLayout ll_item_shop;
        public DateViewHolder(View itemView) {
            super(itemView);
            iv_group_icon= (ImageView) itemView.findViewById(R.id.iv_group_icon);
            tv_title= (TextView) itemView.findViewById(R.id.tv_title);
            tv_num= (TextView) itemView.findViewById(R.id.tv_num);
            tv_men_price= (TextView) itemView.findViewById(R.id.tv_men_price);
            tv_tuan_price= (TextView) itemView.findViewById(R.id.tv_tuan_price);
            sb_bar= (RatingBar) itemView.findViewById(R.id.sb_bar);
            ll_item_shop= (LinearLayout) itemView.findViewById(R.id.ll_item_shop);
        }
    }
}
