/*
 * Pull-to-refresh list of signup records for one type, with load-more disabled so each refresh
 * replaces the whole list. A refresh posts the user id and the type argument, parses the "list"
 * array with Gson into SignupBean objects and hands it to SignupAdapter. A public static field
 * points to the most recently initialized instance until that instance's view is destroyed.
 */
package com.evdevan.makerspace.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.SignupAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.SignupBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SignupFragment extends BaseFragment {
    /**
     * Argument key for the type string; newInstance writes it and initView reads it.
     */
    private static final String ARG_PARAM1 = "agrs1";
    private String type;

    public SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private SignupAdapter signupAdapter;
    /**
     * Initial empty list given to the adapter; later results go to the adapter through setData
     * rather than into this list.
     */
    private ArrayList<SignupBean> datas = new ArrayList<>();


    /**
     * One Gson instance reused for every response.
     */
    private Gson gson = new Gson();

    /**
     * Static reference to the most recently initialized instance, assigned in initView and cleared
     * when its view is destroyed.
     */
    public static SignupFragment fragment ;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_signup,null);
    }

    @Override
    protected void initView(View view) {
        // Assigning through this still sets the static field shared by all instances.
        this.fragment = this;

        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        this.type = getArguments().getString(ARG_PARAM1);

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) view.findViewById(R.id.swipe_target);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        swipe_target.setLayoutManager(linearLayoutManager);

        signupAdapter = new SignupAdapter(getActivity(), datas);

        swipe_target.setAdapter(signupAdapter);

        // The indicator is shown from the start, and with load-more disabled the refresh listener
        // set in initLisener is the path that calls getSignupList.
        swipeToLoadLayout.setRefreshing(true);
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check stops an older instance being destroyed from clearing the reference
        // to a newer one.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                getSignupList(type);
            }
        });
    }

    public SignupFragment() {
        // Required empty public constructor
    }


    public static SignupFragment newInstance(String param1) {
        SignupFragment fragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * The parameter shadows the type field. No loading dialog is shown; the refresh indicator is
     * the only progress feedback.
     */
    void getSignupList(final String type){

          Observable.just(ApiConfig.GET_SIGNUP_LIST)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String,String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("type", type);
                            String re = OkHttpClientManager.post(s,params);
                            jsonObject = new JSONObject(re);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Request and parse failures are caught in map and arrive in onNext as null
                    // rather than here.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // The indicator stops before the status check, so it also stops for a
                            // null response or a status other than "1"; in those cases the current
                            // rows stay on screen.
                            swipeToLoadLayout.setRefreshing(false); // 停止刷新
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("list");
                                // The anonymous TypeToken subclass keeps the generic
                                // List<SignupBean> type so Gson can build SignupBean elements.
                                Type listType = new TypeToken<List<SignupBean>>() {
                                }.getType();
                                ArrayList<SignupBean> lists = gson.fromJson(list.toString(), listType);
                                signupAdapter.setData(lists);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
