package com.evdevan.makerspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseFragment;

/**
 * Third page of MainActivity's tab host: a titled page with nothing listed yet. MainActivity
 * adds it hidden and has no tab that shows it.
 */
public class MessageFragment extends BaseFragment {

    public static MessageFragment newInstance(String param1) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_message, null);
    }

    @Override
    protected void initView(View view) {
        setMiddleTitle("消息");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
