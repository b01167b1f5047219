/*
 * Binds a list of stored-value cards for a checkout screen. Each row shows the face value,
 * balance, expiry date, card number, a Code 128 barcode drawn from the card number, a tips line
 * and a check icon. Tapping the icon toggles the check flag on that row's own bean, guarded by the
 * card's full threshold and by the running sum of checked balances from isCheckMoney, and then
 * redraws the whole list. The check flags live on the beans in mData, so getSelectCardIds reads
 * that same state to report the chosen ids and their summed balance.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.MyCardBean;

import java.util.ArrayList;

public class MyCardListAdapter extends YfListAdapter<MyCardBean.ListBean> {

    private final Context context;
    /**
     * Amount due: compared with each card's getFull threshold to decide whether it may be toggled,
     * and with the sum of checked balances in isCheckMoney.
     */
    private final float totalMoney;
    /**
     * Only its nullness is used: a non-null value shows the check icon on every row, and null
     * hides it.
     */
    private final String from;

    public MyCardListAdapter(Context context, String from, ArrayList<MyCardBean.ListBean> data, float totalMoney) {
        super(data);
        this.context = context;
        this.from = from;
        this.totalMoney = totalMoney;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_shop_card, parent, false);
        DataViewHoler viewHoler = new DataViewHoler(view);
        return viewHoler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(view);
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The listener below captures this same bean, so toggling changes mData directly. getMoney
        // must be numeric text: it is parsed as a float and shown with two decimals, so "12.5"
        // displays as 余额：￥12.50.
        final MyCardBean.ListBean shopCardBean = mData.get(position);
        ((DataViewHoler) holder).tv_face_value.setText(String.format("面值：%s元", shopCardBean.getDenomination()));
        ((DataViewHoler) holder).tv_money.setText(String.format("余额：￥%s", String.format("%.2f", Float.parseFloat(shopCardBean.getMoney()))));
        ((DataViewHoler) holder).tv_endtime.setText("有效期至" + shopCardBean.getEndtime());
        ((DataViewHoler) holder).tv_cardnum.setText(shopCardBean.getCardnum());
        //是否勾选
        if (!shopCardBean.isCheck()) {
            ((DataViewHoler) holder).iv_check.setImageResource(R.mipmap.card_unselect);
        } else {
            ((DataViewHoler) holder).iv_check.setImageResource(R.mipmap.card_select);
        }

        ((DataViewHoler) holder).iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A card whose full threshold is above the amount due cannot be toggled at all.
                // For example, totalMoney 40 against full "50" only shows the card's tips text.
                if (totalMoney < Float.parseFloat(shopCardBean.getFull())) {
                    T.show(context, shopCardBean.getTips(), Toast.LENGTH_SHORT);
                } else {
                    // Unchecking is always allowed. Checking is refused once the balances already
                    // checked exceed the amount due.
                    if (shopCardBean.isCheck()) {
                        shopCardBean.setCheck(false);
                    } else {
                        if (!isCheckMoney()) {
                            shopCardBean.setCheck(true);
                        } else {
                            T.show(context, "不用再选了，已经够了", Toast.LENGTH_SHORT);
                        }
                    }
                    //刷新
                    MyCardListAdapter.this.notifyDataSetChanged();
                }
            }
        });

        // The barcode is rebuilt on every bind. An encoding failure is only logged, and
        // setImageBitmap is then not called for this row.
        try {
            Bitmap bitmap = createOneDCode(shopCardBean.getCardnum());
            ((DataViewHoler) holder).iv_onecode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // This block runs only for cards whose getBusiness_uid is "2". For state "2", the icon is
        // shown only when the amount due reaches the card's full threshold.
        if (!"1".equals(shopCardBean.getBusiness_uid()) && "2".equals(shopCardBean.getBusiness_uid())) {
            if ("2".equals(shopCardBean.getState())) {
                if (totalMoney < Float.parseFloat(shopCardBean.getFull())) {
                    ((DataViewHoler) holder).iv_check.setVisibility(View.GONE);
                } else {
                    ((DataViewHoler) holder).iv_check.setVisibility(View.VISIBLE);
                }


            } else { //可用
                ((DataViewHoler) holder).iv_check.setVisibility(View.VISIBLE);
            }
        }
        ((DataViewHoler) holder).tv_moneyhint.setText(shopCardBean.getTips());
        // This runs after the business-uid block, so it settles the icon's final visibility for
        // every row.
        if (from != null) {
            ((DataViewHoler) holder).iv_check.setVisibility(View.VISIBLE);
        } else {
            ((DataViewHoler) holder).iv_check.setVisibility(View.GONE);
        }

    }

    /**
     * 判断金额，判断已经选择的钱数是否超过了支付的钱数，如果超过了，不可再勾选了
     */
    private boolean isCheckMoney() {
        // Adds up checked balances in list order and returns true as soon as the running sum
        // exceeds totalMoney, otherwise false. With totalMoney 50 and checked balances 30 then 25,
        // the sum goes 30, then 55, and returns true. The test runs before a new card is added, so
        // the final selection can go past the amount due by one card.
        float checkMoney = 0;
        boolean ischeck = false;
        for (MyCardBean.ListBean bean : mData) {//判断已经选中了多少元了
            if (bean.isCheck()) {
                checkMoney += Float.parseFloat(bean.getMoney());
            }
            if (checkMoney > totalMoney)
                return true;
        }
        return ischeck;
    }

    /**
     * 生成条形码
     */
    private Bitmap createOneDCode(String content) throws WriterException {
        // A null or empty card number yields no bitmap and never reaches the encoder.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 生成一维条码,编码时指定大小
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 280, 70);

        // The dimensions are read back from the matrix rather than assumed to be the requested
        // 280x70.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        // Fills in row-major order: module (x, y) lands at index y*width+x. Unset modules stay 0,
        // which is fully transparent in ARGB_8888, and set bars become opaque black.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because pixels holds rows back to back with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private class DataViewHoler extends RecyclerView.ViewHolder {

        private TextView tv_cardnum;
        private TextView tv_endtime;
        private ImageView iv_check;
        private TextView tv_moneyhint;
        private TextView tv_money;
        private TextView tv_face_value;
        private ImageView iv_onecode;

        /**
         * Looks up each child once per inflated row, so binding does not repeat findViewById.
         */
        DataViewHoler(View itemView) {
            super(itemView);
            tv_cardnum = (TextView) itemView.findViewById(R.id.tv_cardnum);
            tv_endtime = (TextView) itemView.findViewById(R.id.tv_endtime);
            tv_moneyhint = (TextView) itemView.findViewById(R.id.tv_moneyhint);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_face_value = (TextView) itemView.findViewById(R.id.tv_face_value);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            iv_onecode = (ImageView) itemView.findViewById(R.id.iv_onecode);
        }
    }

    /**
     * @return 0选择的ids，1选择卡的钱数
     */
    public String[] getSelectCardIds() {
        // Index 0 holds the checked ids joined by commas, with the trailing comma removed. Index 1
        // holds the summed balances via String.valueOf(float). Ids 5 and 9 with balances "10" and
        // "20.5" give {"5,9", "30.5"}, and no selection gives {"", "0.0"}.
        String[] strs = new String[2];
        StringBuilder ids = new StringBuilder();
        float money = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isCheck()) {
                ids.append(mData.get(i).getId()).append(",");
                money += Float.parseFloat(mData.get(i).getMoney());
            }
        }
        // The separator is stripped only when at least one id was appended.
        if (ids.toString().endsWith(",")) {
            ids = new StringBuilder(ids.substring(0, ids.length() - 1));
        }
        strs[0] = ids.toString();
        strs[1] = String.valueOf(money);
        return strs;
    }
}
