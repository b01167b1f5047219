/*
 * Binds a list of order beans into RecyclerView rows and decides, per row, which action buttons to
 * show. The decision uses the order's mold type, its condition, its refund state (Tkstate) and the
 * identity stored in PreferenceConfig. The rows come from the list passed to the constructor,
 * which YfListAdapter holds as mData. onBindDataViewHolder fills each row and wires its taps:
 * cancel, send, receive, refund and print go to the owning fragment, while row and phone taps
 * start activities. Check flags live on the beans themselves and are shared by the check-mode
 * toggles, the row check icon, isAllCheck and getPrintOrderIds. Button state is set in three
 * passes in a fixed order: mold type, then refund labels, then identity-based print visibility,
 * and each later pass overrides the earlier ones.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.BNewOrdersListFragment;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;

import java.util.ArrayList;

/**
 * YfListAdapter supplies mData and chooses between the data and empty view holders, so this class
 * only creates and binds the two holder kinds.
 */
public class BNewOrdersListAdapter extends YfListAdapter<HomeOrderInfoBean> {
    private final Context context;
    /**
     * Receives every order action from the rows: cancel, send, receive, refund, print, and the
     * all-checked state.
     */
    private final BNewOrdersListFragment bNewOrdersListFragment;
    /**
     * Created once from the constructor's context and read again on every bind to get the current
     * identity.
     */
    private final PreferenceConfig preferenceConfig;
    /**
     * Only setCheckVisibleGone changes this; onBindDataViewHolder reads it to show or hide each
     * row's check icon.
     */
    private boolean isShow;

    public BNewOrdersListAdapter(Context context, ArrayList<HomeOrderInfoBean> data, BNewOrdersListFragment bNewOrdersListFragment) {
        super(data);
        this.context = context;
        this.bNewOrdersListFragment = bNewOrdersListFragment;
        preferenceConfig = new PreferenceConfig(context);
    }
    /**
     * Switches check mode and sets every bean's flag to match: on marks all rows checked, off
     * clears all of them. It then rebinds all rows. For example, with three orders,
     * setCheckVisibleGone(true) leaves all three icons visible as radio_enable, and isAllCheck
     * returns true.
     */
    public void setCheckVisibleGone(boolean isShow){
        this.isShow = isShow;
        if(isShow){
            for (HomeOrderInfoBean bean : mData) {
                bean.setCheck(true);
            }
        }else{
            for (HomeOrderInfoBean bean : mData) {
                bean.setCheck(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts only the order beans, so it returns 0 for an empty list, even while the empty view is
     * shown.
     */
    public int getCount() {
        return mData.size();
    }

    /**
     * Sets all check flags without touching isShow. If check mode is off, the flags change but the
     * icons stay hidden.
     */
    public void notifyDataSetChanged(boolean isCheck) {
        for (HomeOrderInfoBean homeOrderInfoBean : mData) {
            homeOrderInfoBean.setCheck(isCheck);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflates with a null parent, so the item layout's root layout params are not applied
        // against the RecyclerView.
        return new DataViewHoler(View.inflate(context, R.layout.item_bneworders_list,null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new EmptyViewHolder(View.inflate(context, R.layout.empty_view,null));
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast depends on YfListAdapter pairing onBindEmptyViewHolder with the holder made in
        // onCreateEmptyViewHolder.
        EmptyViewHolder emptyViewHolder= (EmptyViewHolder) holder;
        emptyViewHolder.iv_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataViewHoler viewHolder= (DataViewHoler) holder;
        // The listeners below capture this bean and this bind's position, and they are replaced on
        // every rebind of the holder.
        final HomeOrderInfoBean homeOrderInfoBean = mData.get(position);

        // The photo path has the http scheme put in front of it. The default drawable shows while
        // loading and on error, and CircleTransform crops the avatar round.
        Glide.with(App.getAppContext())
                .load("http://"+homeOrderInfoBean.getPhoto())
                .transform(new CircleTransform(context))// 加载头像
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(viewHolder.iv_icon);
        viewHolder.tv_companyname.setText(homeOrderInfoBean.getNickname());
        viewHolder.tv_time.setText(String.format("下单时间：%s", homeOrderInfoBean.getTime()));
        viewHolder.tv_ordertype.setText(String.format("%s[%s]", homeOrderInfoBean.getOrderTitle(), homeOrderInfoBean.getMoldtype()));
        // The money and count values are inserted as given; for example, money "12.5" shows as
        // ￥12.5 and count 3 shows as 共3件.
        viewHolder.tv_allprice.setText(String.format("￥%s", homeOrderInfoBean.getMoney()));
        viewHolder.tv_count.setText(String.format("共%s件", homeOrderInfoBean.getCount()));
        // Holders are recycled, so clearing first stops thumbnails from an earlier order piling up
        // beside this order's images.
        viewHolder.ll_order_images.removeAllViews();
        // The -1 limit keeps trailing empty entries; those are skipped, so an empty image string
        // shows no thumbnail and "a,b," shows two.
        String[] images = homeOrderInfoBean.getImages().split(",", -1);
        for (String image : images) {
            if (image.isEmpty()) {
                continue;
            }
            // Each non-empty path gets its own inflated item_order_image view, loaded through
            // Glide with the same http prefix and default drawable as the avatar.
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext())
                    .load("http://"+image)
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_image);
            viewHolder.ll_order_images.addView(view);
        }
        // This status text may be replaced below when Tkstate is 2, 3 or 4.
        viewHolder.tv_state.setText(homeOrderInfoBean.getCondition());
        // isShow only controls whether the icon is visible; the image below always follows the
        // bean's own flag.
        if(isShow){
            viewHolder.iv_check.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_check.setVisibility(View.GONE);
        }
        if(homeOrderInfoBean.isCheck()){
            viewHolder.iv_check.setImageResource(R.mipmap.radio_enable);
        }else{
            viewHolder.iv_check.setImageResource(R.mipmap.radio_defaute);
        }
        // Flips this bean's flag, tells the fragment whether every bean is now checked, and
        // rebinds just this row. For example, with two rows where one is checked, tapping the
        // other makes isAllCheck true.
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(homeOrderInfoBean.isCheck()){
                    homeOrderInfoBean.setCheck(false);
                }else {
                    homeOrderInfoBean.setCheck(true);
                }
                boolean allCheck = isAllCheck();
                bNewOrdersListFragment.setAllCheck(allCheck);
                notifyItemChanged(position);
            }
        });

        /**
         * 自由购订单状态
         */
        if ("自由购".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
            } else if ("待评价".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
            } else if ("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
            } else {
                goneAll(viewHolder);
            }
        }
        /**
         * 自由取订单状态
         */
        if ("自由取".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
            } else if ("待取货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                // Tkstate "1" hides the refund button here; any other value, including null, shows
                // it.
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                }
                if("客服".equals(preferenceConfig.getIdentity()) ||
                        "校园经理".equals(preferenceConfig.getIdentity()) ||
                        "楼长".equals(preferenceConfig.getIdentity())){
                    viewHolder.tv_sendgood.setVisibility(View.GONE);
                }
            } else if ("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
            } else {
                goneAll(viewHolder);
            }
        }
        /**
         * 自由送订单状态
         */
        if ("自由送".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
            } else if ("待发货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                }
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.VISIBLE);
                if("客服".equals(preferenceConfig.getIdentity()) ||
                        "校园经理".equals(preferenceConfig.getIdentity()) ||
                        "楼长".equals(preferenceConfig.getIdentity())){
                    viewHolder.tv_sendgood.setVisibility(View.GONE);
                }
            } else if ("已发货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_receivegood.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_receivegood.setVisibility(View.GONE);
                }
                if("客服".equals(preferenceConfig.getIdentity()) ||
                        "校园经理".equals(preferenceConfig.getIdentity()) ||
                        "库管".equals(preferenceConfig.getIdentity())){
                    viewHolder.tv_receivegood.setVisibility(View.GONE);
                }
            } else {
                goneAll(viewHolder);
            }
        }
        /**
         * 新零售-团购订单状态
         */
        if ("新零售团购".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
            } else if ("待取货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                }
                if("客服".equals(preferenceConfig.getIdentity()) ||
                        "校园经理".equals(preferenceConfig.getIdentity()) ||
                        "楼长".equals(preferenceConfig.getIdentity())){
                    viewHolder.tv_sendgood.setVisibility(View.GONE);
                }
            } else if ("待发货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_print.setVisibility(View.VISIBLE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_receivegood.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_receivegood.setVisibility(View.GONE);
                }
            } else {
                goneAll(viewHolder);
            }
            viewHolder.tv_ordertype.setText(String.format("%s[%s]", homeOrderInfoBean.getOrderTitle(), "团购"));
        }
        /**
         * 新服务-团购订单状态
         */
        if("新服务团购".equals(homeOrderInfoBean.getMoldtype())){
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
            }else{
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_print.setVisibility(View.GONE);
                viewHolder.tv_sendgood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.tv_ordertype.setText(String.format("%s[%s]", homeOrderInfoBean.getOrderTitle(), "团购"));
        }
        /**
         * 订单退款状态
         */
        //待商家处理
        if ("2".equals(homeOrderInfoBean.getTkstate())) {
            viewHolder.tv_backmoney.setText("同意退款");
            viewHolder.tv_state.setText("等待商家审核");
        } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
            //待平台处理
            viewHolder.tv_state.setText("等待平台审核");
            viewHolder.tv_backmoney.setText("退款详情");
        } else if ("4".equals(homeOrderInfoBean.getTkstate())) {
            viewHolder.tv_state.setText("退款成功");
            viewHolder.tv_backmoney.setText("退款详情");
        } else {
            // Restores the label read from the layout, because a recycled holder may still carry
            // 同意退款 or 退款详情 from another order.
            viewHolder.tv_backmoney.setText(viewHolder.backmoneyDefaultText);
        }
        // Decides print visibility last, overriding every mold-type block: only 商家, 客服 and 库管 see
        // it. For example, a 自由送 order in 已发货 viewed as 楼长 has its print button hidden, even
        // though the block above made it visible.
        if ("商家".equals(preferenceConfig.getIdentity()) || "客服".equals(preferenceConfig.getIdentity()) ||"库管".equals(preferenceConfig.getIdentity()) ) {
            viewHolder.tv_print.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_print.setVisibility(View.GONE);
        }
        viewHolder.tv_backmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current button label is read at tap time, not at bind time. The fragment
                // therefore gets whatever label this row's last bind wrote.
                bNewOrdersListFragment.agreeRefund(viewHolder.tv_backmoney.getText().toString(),homeOrderInfoBean.getOrderid(),homeOrderInfoBean.getType());
            }
        });

        // The fragment's onCancleClick runs only on the positive button. The negative button has
        // no listener, so it just closes the dialog.
        viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("取消订单")
                        .setMessage("确定取消客户订单")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (bNewOrdersListFragment != null) {
                                    bNewOrdersListFragment.onCancleClick(homeOrderInfoBean);
                                }
                            }
                        })
                        .show();
            }
        });

        // Sending goes straight to the fragment with no confirmation dialog, unlike cancel and
        // receive.
        viewHolder.tv_sendgood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bNewOrdersListFragment != null) {
                    bNewOrdersListFragment.onSendOrder(homeOrderInfoBean);
                }
            }
        });

        // Opens the order detail screen, passing the order type and the bean's JSON as a string
        // under the extras "type" and "data".
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BOrderDetailActivity.class);
                intent.putExtra("type", homeOrderInfoBean.getOrderType());
                intent.putExtra("data", homeOrderInfoBean.getJson().toString());
                context.startActivity(intent);
            }
        });

        viewHolder.tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to MainActivity, so the adapter must be built with a
                // MainActivity context, or this tap throws ClassCastException.
                bNewOrdersListFragment.sendReceipt((MainActivity) context,homeOrderInfoBean.getJson());
            }
        });
        // The fragment's onReceiveClick runs only after the user confirms the dialog.
        viewHolder.tv_receivegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("是否确认收货？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (bNewOrdersListFragment != null) {
                                    bNewOrdersListFragment.onReceiveClick(homeOrderInfoBean);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        // Unpaid (待付款) and cancelled (已取消) orders only get a toast. Other orders get a
        // confirmation, then ACTION_DIAL opens the dialer with the number filled in; it does not
        // place the call, so no call permission is needed.
        viewHolder.iv_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("待付款".equals(homeOrderInfoBean.getCondition()) || "已取消".equals(homeOrderInfoBean.getCondition())) {
                    T.show(context, "客户订单未付款或已取消订单，无法向客户拨打电话！", Toast.LENGTH_SHORT);
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("拨打电话")
                            .setMessage("是否拨打买家电话？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + homeOrderInfoBean.getMobile());
                                    intent.setData(data);
                                    context.startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Hides all five action buttons. The mold-type blocks use it for conditions they do not list,
     * so stale buttons from a recycled row never remain.
     */
    private void goneAll(DataViewHoler viewHolder) {
        viewHolder.tv_cancle.setVisibility(View.GONE);
        viewHolder.tv_print.setVisibility(View.GONE);
        viewHolder.tv_sendgood.setVisibility(View.GONE);
        viewHolder.tv_receivegood.setVisibility(View.GONE);
        viewHolder.tv_backmoney.setVisibility(View.GONE);
    }

    /**
     * Builds a new list of the checked beans in list order, holding the same bean objects as
     * mData; it is empty when nothing is checked.
     */
    public ArrayList<HomeOrderInfoBean> getPrintOrderIds(){
        ArrayList<HomeOrderInfoBean> tempArrays = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            HomeOrderInfoBean homeOrderInfoBean = mData.get(i);
            if(homeOrderInfoBean.isCheck()){
                tempArrays.add(homeOrderInfoBean);
            }
        }
        return tempArrays;
    }

    /**
     * Stops at the first unchecked bean. An empty list returns true, because the loop never runs.
     */
    public boolean isAllCheck(){
        boolean isAllCheck = true;
        for (HomeOrderInfoBean mDatum : mData) {
            if(!mDatum.isCheck()){
                isAllCheck = false;
                break;
            }
        }
        return isAllCheck;
    }

    /**
     * These callback types match, name for name, the fragment methods the adapter calls through
     * its fragment field.
     */
    public interface OnSendOrderLisener{
        public void onSendOrder(HomeOrderInfoBean orderInfo);
    }
    public interface OnReceiveLisener{
        public void onReceiveClick(HomeOrderInfoBean orderInfo);
    }
    public interface OnCancleLisener{
        public void onCancleClick(HomeOrderInfoBean orderInfo);
    }
    /**
     * True only when the stored token equals the empty string; any other value, null included,
     * gives false.
     */
    public boolean isLoggedOut(){
        String token = preferenceConfig.getToken();
        return "".equals(token)?true:false;
    }
    /**
     * The first argument is the refund button's current label, such as 同意退款 or 退款详情, so the
     * receiver can tell which refund stage was tapped.
     */
    public interface AgreeRefundLisener{
        public void agreeRefund(String buttonText, String orderId, String type);
    }

    /**
     * Looks up every row view once per holder, so binds reuse the cached references.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder{
        private final TextView tv_backmoney;
        private final TextView tv_receivegood;
        private final TextView tv_state;
        private final TextView tv_print;
        private final TextView tv_cancle;
        private final TextView tv_sendgood;
        private final TextView tv_ordertype;
        private final TextView tv_allprice;
        private final TextView tv_count;
        private final TextView tv_companyname;
        private final TextView tv_time;
        private final LinearLayout ll_order_images;
        private final ImageView iv_icon;
        private final ImageView iv_mobile;
        private final ImageView iv_check;
        private final CharSequence backmoneyDefaultText;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_backmoney = (TextView) itemView.findViewById(R.id.tv_backmoney);
            // Read right after lookup, before any bind changes the label, so it keeps the layout's
            // own text for the fallback case in the refund-state block.
            backmoneyDefaultText = tv_backmoney.getText();
            tv_receivegood = (TextView) itemView.findViewById(R.id.tv_receivegood);

            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_print = (TextView) itemView.findViewById(R.id.tv_print);
            tv_cancle = (TextView) itemView.findViewById(R.id.tv_cancle);
            tv_sendgood = (TextView) itemView.findViewById(R.id.tv_sendgood);
            tv_ordertype = (TextView) itemView.findViewById(R.id.tv_ordertype);
            tv_allprice = (TextView) itemView.findViewById(R.id.tv_allprice);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_companyname = (TextView) itemView.findViewById(R.id.tv_companyname);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll_order_images = (LinearLayout) itemView.findViewById(R.id.ll_order_images);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_mobile = (ImageView) itemView.findViewById(R.id.iv_mobile);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
        }

    }

    /**
     * Holds the no-data view, which onBindEmptyViewHolder makes visible.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder{
        private final View iv_nodata;

        EmptyViewHolder(View itemView) {
            super(itemView);
            iv_nodata = itemView.findViewById(R.id.iv_nodata);
        }
    }
}
