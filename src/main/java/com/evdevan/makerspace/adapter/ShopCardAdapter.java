/*
 * Lists shopping cards in a RecyclerView and shows a blank layout when there are no cards. The
 * string tag passed to the constructor picks the status text for every row: "1" for usable cards
 * and "2" for used-up ones. Each row shows the card's balance, number and face value. A separate
 * dialog can show a card's number and password, and a long press copies both to the clipboard.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.ShopCardBean;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.ArrayList;

public class ShopCardAdapter extends YfListAdapter<ShopCardBean> {

    /**
     * Set once from the constructor's tag, so one adapter instance shows a single card status.
     */
    private  String type;
    private  Context context;
    private  PreferenceConfig preferenceConfig;
    private  Dialog dialog;
    /**
     * The legacy android.text ClipboardManager, obtained once in the constructor and used for the
     * long-press copy.
     */
    private ClipboardManager cm;

    public ShopCardAdapter(Context context, ArrayList<ShopCardBean> data, String tag){
        super(data);
        this.type=tag;
        this.context=context;
        dialog= LoadingDialog.createDialog(context);
        preferenceConfig=new PreferenceConfig(context);
        cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_card, parent, false);
        return new DataViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        // The empty layout is wrapped in HeaderViewHolder only because it needs a ViewHolder; that
        // class holds no view references.
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShopCardBean shopCardBean=mData.get(position);
        ((DataViewHoler) holder).tv_showpassword.setTag(shopCardBean);
        //1可使用 2 已用完
        ((DataViewHoler) holder).tv_gopay.setVisibility(View.GONE);
        ((DataViewHoler) holder).tv_showpassword.setVisibility(View.GONE);
        ((DataViewHoler) holder).tv_staus.setVisibility(View.VISIBLE);
        // For a type other than "1" or "2", the balance, card number and status text are not set,
        // so a recycled row keeps its previous text.
        if("1".equals(type)) {
            ((DataViewHoler) holder).tv_balance.setText("余额：￥" + shopCardBean.getMoney());
            ((DataViewHoler) holder).tv_face_value.setText("卡号：" + shopCardBean.getCardnum());
            ((DataViewHoler) holder).tv_staus.setText("可使用");
        }else if("2".equals(type)){
            ((DataViewHoler) holder).tv_balance.setText("余额：￥" + shopCardBean.getMoney());
            ((DataViewHoler) holder).tv_face_value.setText("卡号：" + shopCardBean.getCardnum());
            ((DataViewHoler) holder).tv_staus.setText("已用完");
        }
        ((DataViewHoler) holder).tv_cardname.setText("劝宝购物卡：" + shopCardBean.getDenomination() + "元");
        ((DataViewHoler) holder).tv_allmoney.setText(shopCardBean.getDenomination());
    }

    /**
     * Builds a dialog from its own inflated layout, showing the card number and password, with the
     * copy action on the number.
     */
    private void alertCardPassword(final ShopCardBean shopCardBean){
        View view=View.inflate(context,R.layout.dialog_showpassword,null);
        final TextView tv_cardpass= (TextView) view.findViewById(R.id.tv_cardpass);
        TextView tv_cardnum= (TextView) view.findViewById(R.id.tv_cardnum);
        tv_cardnum.setText("卡号："+shopCardBean.getCardnum());
        tv_cardpass.setText("密码："+shopCardBean.getCardpwd());
        tv_cardnum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the number, a fixed separator and the password as one string. Returning
                // false leaves the long click unconsumed.
                cm.setText(shopCardBean.getCardnum()+"fyzc"+shopCardBean.getCardpwd());
                T.show(context,"复制成功！",Toast.LENGTH_SHORT);
                return false;
            }
        });
        new AlertDialog.Builder(context)
                .setTitle("长按卡号复制卡号和密码")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }


    /**
     * Caches the card row views; tv_showpassword is held as a plain View because only its tag and
     * visibility are used.
     */
    private  class DataViewHoler extends RecyclerView.ViewHolder{

        private View tv_showpassword;
        private TextView tv_allmoney;
        private TextView tv_balance;
        private TextView tv_cardname;
        private TextView tv_face_value;
        private TextView tv_gopay;
        private TextView tv_staus;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_showpassword = itemView.findViewById(R.id.tv_showpassword);
            tv_allmoney = (TextView) itemView.findViewById(R.id.tv_allmoney);
            tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
            tv_cardname = (TextView) itemView.findViewById(R.id.tv_cardname);
            tv_face_value = (TextView) itemView.findViewById(R.id.tv_face_value);
            tv_gopay = (TextView) itemView.findViewById(R.id.tv_gopay);
            tv_staus = (TextView) itemView.findViewById(R.id.tv_staus);
        }
    }
    private  class HeaderViewHolder extends RecyclerView.ViewHolder{

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
