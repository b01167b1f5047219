/*
 * Stand-in for the red packet dialog module: fills the dialog_red_packet view with a red packet's
 * avatar, name and message, and hands taps on its close and open buttons to the listener. Tapping
 * open also turns the open button through the icon_open_red_packet frames until the next setData.
 */
package com.chaychan.redpacketanimdemo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspaceb.redlib.R;

public class RedPacketViewHolder {
    private static final int FRAME_MS = 100;
    private static final int[] FRAMES = {
            R.mipmap.icon_open_red_packet1, R.mipmap.icon_open_red_packet2, R.mipmap.icon_open_red_packet3,
            R.mipmap.icon_open_red_packet4, R.mipmap.icon_open_red_packet5, R.mipmap.icon_open_red_packet6,
            R.mipmap.icon_open_red_packet7, R.mipmap.icon_open_red_packet8, R.mipmap.icon_open_red_packet9,
            R.mipmap.icon_open_red_packet10, R.mipmap.icon_open_red_packet11
    };

    private final Context context;
    private final ImageView ivAvatar;
    private final ImageView ivOpen;
    private final TextView tvName;
    private final TextView tvMsg;
    private OnRedPacketDialogClickListener listener;
    private AnimationDrawable openAnimation;

    public RedPacketViewHolder(Context context, View view) {
        this.context = context;
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        ivOpen = (ImageView) view.findViewById(R.id.iv_open);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopOpenAnimation();
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpenAnimation();
                if (listener != null) {
                    listener.onOpenClick();
                }
            }
        });
    }

    public void setData(RedPacketEntity entity) {
        stopOpenAnimation();
        Glide.with(context).load(entity.avatar).into(ivAvatar);
        tvName.setText(entity.name);
        tvMsg.setText(entity.remark);
    }

    public void setOnRedPacketDialogClickListener(OnRedPacketDialogClickListener listener) {
        this.listener = listener;
    }

    private void startOpenAnimation() {
        stopOpenAnimation();
        openAnimation = new AnimationDrawable();
        for (int frame : FRAMES) {
            openAnimation.addFrame(ContextCompat.getDrawable(context, frame), FRAME_MS);
        }
        openAnimation.setOneShot(false);
        ivOpen.setImageDrawable(openAnimation);
        openAnimation.start();
    }

    private void stopOpenAnimation() {
        if (openAnimation != null) {
            openAnimation.stop();
            openAnimation = null;
            ivOpen.setImageResource(FRAMES[0]);
        }
    }
}
