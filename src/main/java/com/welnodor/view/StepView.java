/*
 * Vertical LinearLayout that appends one item_express_info row per list element, showing each
 * StepBean's name and date. The first row is styled as the latest step: express_ icon, theme
 * colour text, and view_line1 hidden. Later rows get the express icon. setStep only appends, so a
 * second call adds rows after the existing ones.
 */
package com.welnodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnodor.library.R;

import java.util.List;

/**
 * 快递进度显示页面
 * 可以动态设置显示什么内容
 */
public class StepView extends LinearLayout {

    /**
     * Only the XML-inflation constructor exists, so the view is created from layouts.
     */
    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {

    }


    /**
     * Every element must be a StepBean, or the cast throws. An empty list adds nothing.
     */
    public void setStep(List list){
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(getContext(), R.layout.item_express_info, null);
            StepBean stepBean= (StepBean) list.get(i);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_content.setText(stepBean.getName());
            tv_date.setText(stepBean.getDate());
            addView(view);

            ImageView iv_express = (ImageView) view.findViewById(R.id.iv_express);
            // Index 0 hides its view_line1, so no connector is drawn above the first row.
            if (i==0){
                view.findViewById(R.id.view_line1).setVisibility(View.INVISIBLE);
                iv_express.setImageResource(R.mipmap.express_);
                tv_content.setTextColor(getResources().getColor(R.color.theme_color));
                tv_date.setTextColor(getResources().getColor(R.color.theme_color));
            }else {
                iv_express.setImageResource(R.mipmap.express);
            }
        }
    }
}
