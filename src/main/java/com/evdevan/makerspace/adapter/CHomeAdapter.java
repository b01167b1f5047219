/*
 * Drives a home-screen RecyclerView made of one header, bound from a HomeHeaderVo, followed by
 * MicroShopBean shop rows, with a separate empty layout. Header binding fills six goods slots and
 * six service slots with prices and images. It wires each slot to GroupDetailActivity by a fixed
 * list index and feeds a vertical auto-scrolling information ticker. It also pages the LoginListVo
 * business entries pageSize at a time in a ViewPager with dot indicators, and curIndex ties the
 * pager to the grid click handlers. Shop rows show their distance from the point given to
 * setLocation. Business codes 12 and 13 start a background POST through RxJava, with the shared
 * loading dialog shown during the call, and the result opens a screen or a searchable picker
 * dialog.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.SpannableStringUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.view.AutoScrollAdapter;
import com.welnodor.view.VerticalAutoScrollView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.CommonSubmitAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.SearchShopActivity;
import com.evdevan.makerspace.activity.ShopDetailActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.HomeHeaderVo;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CHomeAdapter extends YfListAdapter<MicroShopBean> {
    /**
     * Device coordinates stored by setLocation; both stay 0 until then, and onBindDataViewHolder
     * reads a 0 in either one as no location and hides the distance.
     */
    private double latitude;
    private double longitude;
    private Context context;
    /**
     * Read only for its login token, when a business grid item is clicked; an empty token sends
     * the user to LoginAct instead of acting on the item.
     */
    private PreferenceConfig preferenceConfig;
    /**
     * Single loading dialog, built once from the constructor's context and shared by getShopLists
     * and getDaPengShopLists. Each request shows it on subscribe and dismisses it in onNext,
     * onError or onCompleted.
     */
    private final Dialog dialog;
    /**
     * Business entries per ViewPager page. The same value splits the list into pages and maps a
     * grid position back to a list index, so both uses stay consistent if it changes.
     */
    private int pageSize = 8;
    /**
     * Reused by both shop requests to turn the response's "list" array into a List of
     * DaPengShopBean.
     */
    private Gson gson = new Gson();

    /**
     * The shop list goes to the base adapter as its data rows. The context is kept to inflate
     * views, start activities and create the preference store and loading dialog.
     */
    public CHomeAdapter(Context context, ArrayList<MicroShopBean> data) {
        super(data);
        this.context = context;
        this.preferenceConfig = new PreferenceConfig(context);
        this.dialog = LoadingDialog.createDialog(context);
    }

    /**
     * The header layout is inflated once per holder; HeaderViewHolder looks up every slot view in
     * its constructor, so binding only sets values and listeners.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_home, parent, false);
        return new HeaderViewHolder(v);
    }

    /**
     * Each shop row uses item_micro_shop and is filled in onBindDataViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_shop, parent, false);
        return new DataViewHoler(v);
    }


    /**
     * The empty state needs no binding, so a plain YfSimpleViewHolder wraps the inflated
     * layout_empty view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(v);
    }

    /**
     * Only delegates to the base class; nothing else in this adapter is reset when the shop list
     * is replaced.
     */
    @Override
    public void setData(ArrayList<MicroShopBean> data) {
        super.setData(data);
    }

    /**
     * Rebuilds the whole header on each bind: price and title texts, images, click listeners for
     * the twelve slots, the information ticker, the paged business grid with its dots, and the two
     * "more" buttons. The steps sit in separate try blocks or none, so a failure in the text loop
     * does not stop images or listeners from being set.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
        final HeaderViewHolder vh = (HeaderViewHolder) holder;
        // The header object comes from the base class's mHeaders at this position and must be a
        // HomeHeaderVo, or the cast throws. Every listener below captures this instance and reads
        // its lists at click time.
        final HomeHeaderVo equleVo = (HomeHeaderVo) mHeaders.get(position);


        // The same listener instance is set on every bind; it carries no per-bind state.
        vh.tv_shop_more.setOnClickListener(shopMoreOnClickLisener);

        // One try covers both text loops, so an exception in any entry, for example a null price,
        // stops the remaining slots from being filled but leaves the image and listener code below
        // unaffected.
        try {
            // One strikethrough span and one grey colour span are made per bind and attached to
            // each built price string in both loops.
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
            //设置限时购商品信息
            for (int i = 0; i < equleVo.getGoodsList().size(); i++) {
                // Entries past index 5 have no slot and are ignored. Slots with no entry keep
                // whatever text the layout or an earlier bind left in them.
                GroupOrderBean groupOrderBean = equleVo.getGoodsList().get(i);
                String retailprice = groupOrderBean.getRetailprice();
                String abbreviation = groupOrderBean.getAbbreviation();
                String groupname = groupOrderBean.getGroupname();
                String groupprice = groupOrderBean.getGroupprice();
                final SpannableStringBuilder stringBuilder = SpannableStringUtils.getBuilder("￥" + groupprice + " ￥" + retailprice).create();
                // The spans start at groupprice.length() + 2 to skip the first yuan sign and the
                // space. With group price "9.9" and retail "19.9" the text is "￥9.9 ￥19.9", the
                // spans start at index 5 and cover "￥19.9", which is drawn grey and struck
                // through.
                stringBuilder.setSpan(strikethroughSpan, groupprice.length() + 2, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(colorSpan, groupprice.length() + 2, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Goods entries 0 to 3 fill slots 1 to 4, and entries 4 and 5 fill slots 9 and 10.
                // Slots 5 to 8, 11 and 12 belong to the service list below.
                if (i == 0) {
                    vh.tv_group_price1.setText(stringBuilder);
                    vh.title1.setText(groupname);
                    vh.desc1.setText(abbreviation);
                } else if (i == 1) {
                    vh.tv_group_price2.setText(stringBuilder);
                    vh.title2.setText(groupname);
                    vh.desc2.setText(abbreviation);
                } else if (i == 2) {
                    vh.tv_group_price3.setText(stringBuilder);
                    vh.title3.setText(groupname);
                    vh.desc3.setText(abbreviation);
                } else if (i == 3) {
                    vh.tv_group_price4.setText(stringBuilder);
                    vh.title4.setText(groupname);
                    vh.desc4.setText(abbreviation);
                } else if (i == 4) {
                    vh.tv_group_price9.setText(stringBuilder);
                    vh.title9.setText(groupname);
                    vh.desc9.setText(abbreviation);
                } else if (i == 5) {
                    vh.tv_group_price10.setText(stringBuilder);
                    vh.title10.setText(groupname);
                    vh.desc10.setText(abbreviation);
                }
            }

            // Service entries 0 to 3 fill slots 5 to 8, and entries 4 and 5 fill slots 11 and 12,
            // the same layout as the goods loop.
            for (int i = 0; i < equleVo.getServiceList().size(); i++) {
                GroupOrderBean groupOrderBean = equleVo.getServiceList().get(i);
                String retailprice = groupOrderBean.getRetailprice();
                String abbreviation = groupOrderBean.getAbbreviation();
                String groupname = groupOrderBean.getGroupname();
                String groupprice = groupOrderBean.getGroupprice();
                // Same price layout as the goods loop: the group price plain, then the retail
                // price grey and struck through from groupprice.length() + 2.
                final SpannableStringBuilder stringBuilder = SpannableStringUtils.getBuilder("￥" + groupprice + " ￥" + retailprice).create();
                stringBuilder.setSpan(strikethroughSpan, groupprice.length() + 2, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(colorSpan, groupprice.length() + 2, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (i == 0) {
                    vh.tv_group_price5.setText(stringBuilder);
                    vh.title5.setText(groupname);
                    vh.desc5.setText(abbreviation);
                } else if (i == 1) {
                    vh.tv_group_price6.setText(stringBuilder);
                    vh.title6.setText(groupname);
                    vh.desc6.setText(abbreviation);
                } else if (i == 2) {
                    vh.tv_group_price7.setText(stringBuilder);
                    vh.title7.setText(groupname);
                    vh.desc7.setText(abbreviation);
                } else if (i == 3) {
                    vh.tv_group_price8.setText(stringBuilder);
                    vh.title8.setText(groupname);
                    vh.desc8.setText(abbreviation);
                } else if (i == 4) {
                    vh.tv_group_price11.setText(stringBuilder);
                    vh.title11.setText(groupname);
                    vh.desc11.setText(abbreviation);
                } else if (i == 5) {
                    vh.tv_group_price12.setText(stringBuilder);
                    vh.title12.setText(groupname);
                    vh.desc12.setText(abbreviation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Images get their own try, so a failure while setting texts above does not stop them from
        // loading.
        try {
            //设置限时购商品图标
            for (int i = 0; i < equleVo.getGoodsList().size(); i++) {
                GroupOrderBean groupOrderBean = equleVo.getGoodsList().get(i);
                String[] imags = groupOrderBean.getImage().split(",");
                if (i == 0) {
                    // The same goods index-to-slot map as the text loop applies here. Each load
                    // shows defaut_bg as the placeholder while loading and as the error image if
                    // the load fails.
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView1);

                } else if (i == 1) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView2);

                } else if (i == 2) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView3);

                } else if (i == 3) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView4);

                } else if (i == 4) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView9);

                } else if (i == 5) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView10);

                }
            }


            //设置超级搜商品
            for (int i = 0; i < equleVo.getServiceList().size(); i++) {
                GroupOrderBean bean = equleVo.getServiceList().get(i);
                // Service images follow the service text map: entries 0 to 3 go to imageView5 to
                // imageView8, and entries 4 and 5 go to imageView11 and imageView12.
                String[] imags = bean.getImage().split(",");
                if (i == 0) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView5);

                } else if (i == 1) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView6);

                } else if (i == 2) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView7);

                } else if (i == 3) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView8);

                } else if (i == 4) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView11);

                } else if (i == 5) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0])
                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                            .into(((HeaderViewHolder) holder).imageView12);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //新生礼包
        vh.iv_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "1");
                intent.putExtra("value", "新生");
                intent.setClass(context, GroupListAct.class);
                context.startActivity(intent);
            }
        });


        // Slot 9 shows goods entry 4, so its click opens that entry's detail. The goods list must
        // have at least five entries when clicked, because get(4) is read at click time.
        vh.rr9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getGoodsList().get(4).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Slot 10 maps to goods entry 5, matching the image and text loops.
        vh.rr10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getGoodsList().get(5).getId());
                    context.startActivity(intent);
                }
            }
        });


        // Slot 11 maps to service entry 4, matching where the service loops put that entry.
        vh.rr11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getServiceList().get(4).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Slot 12 maps to service entry 5.
        vh.rr12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getServiceList().get(5).getId());
                    context.startActivity(intent);
                }
            }
        });

        //限时购
        vh.rr1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getGoodsList().get(0).getId());
                    context.startActivity(intent);
                }
            }
        });

        vh.rr2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getGoodsList().get(1).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Slot 3 maps to goods entry 2.
        vh.rr3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getGoodsList().get(2).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Slot 4 maps to goods entry 3.
        vh.rr4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getGoodsList().get(3).getId());
                    context.startActivity(intent);
                }
            }
        });

        //超级搜
        vh.rr5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getServiceList().get(0).getId());
                    context.startActivity(intent);
                }
            }
        });
        vh.rr6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getServiceList().get(1).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Slot 7 maps to service entry 2.
        vh.rr7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getServiceList().get(2).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Slot 8 maps to service entry 3.
        vh.rr8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", equleVo.getServiceList().get(3).getId());
                    context.startActivity(intent);
                }
            }
        });

        // The ticker adapter takes a String array, so each InformationBean is packed into one
        // "title&-&type&-&content" string here and split back into its fields in getView.
        ArrayList<InformationBean> infomationList = equleVo.getInfomationList();
        final ArrayList<Object> temps = new ArrayList<>();
        for (int i = 0; i < infomationList.size(); i++) {
            // A title A, type B and content C become "A&-&B&-&C".
            temps.add(infomationList.get(i).getTitle() + "&-&" + infomationList.get(i).getType() + "&-&" + infomationList.get(i).getContent());
        }

        vh.vasv_infomation.setAdapter(new AutoScrollAdapter(R.layout.item_vertical_scrollview, temps.toArray(new String[temps.size()])) {
            @Override
            public void getView(View v, String text, String icon, int index) {
                // The limit of -1 keeps trailing empty fields. "A&-&B&-&" then splits into three
                // items ending in "", so split[2] exists; without it the result has two items and
                // the URL lookup would throw.
                final String[] split = text.split("&-&", -1);
                ((TextView) v.findViewById(R.id.item_text)).setText(split[0]);
                ((TextView) v.findViewById(R.id.tv_index)).setText(split[1]);
                v.findViewById(R.id.item_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            Intent intent = new Intent(context, WebActivity.class);
                            // The third packed field, the content, is passed as the page URL, and
                            // the int 0 is passed as the type extra.
                            intent.putExtra("url", split[2]);
                            intent.putExtra("type", 0);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });

        //开始滚动
        vh.vasv_infomation.startAutoScroll();

        // The entries are sorted in place before paging. The grid adapters and the click handler
        // index this same list, so both see the same order.
        final ArrayList<LoginListVo> loginListVos = equleVo.getLoginListVos();

        listSort(loginListVos);

        LayoutInflater inflater = LayoutInflater.from(context);

        // The 1.0 forces floating division before the ceiling. For 17 entries, 17.0 / 8 = 2.125
        // gives 3 pages, where integer division would give 2 and drop the last entry. 16 entries
        // give 2 pages, and an empty list gives 0 pages and an empty pager.
        int pageCount = (int) Math.ceil((loginListVos.size() * 1.0) / pageSize);

        ArrayList<View> pageList = new ArrayList<>();

        // Each page inflates its own GridView. GridViewAdapter gets the whole sorted list together
        // with the page index i and pageSize, rather than a sub-list.
        for (int i = 0; i < pageCount; i++) {
            View view = inflater.inflate(R.layout.item_home_business, null);
            GridView yrv_itemBusiness = (GridView) view.findViewById(R.id.yrv_itemBusiness);
            GridViewAdapter gridViewAdapter = new GridViewAdapter(context, loginListVos, i, pageSize);
            yrv_itemBusiness.setAdapter(gridViewAdapter);

            pageList.add(view);

            // Connectivity is checked first, then login. Only a logged-in user reaches the code
            // that maps the position into the list and branches on the entry.
            yrv_itemBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (checkNet()) {
                        if (TextUtils.isEmpty(preferenceConfig.getToken())) {
                            if (checkNet()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            }
                        } else {
                            // Turns the position within the page into a position in the full list.
                            // For example, position 2 on page 1 with 8 per page gives index 10.
                            // curIndex is reset on bind, then changed by the page listener below.
                            int pos = position + curIndex * pageSize;
                            LoginListVo loginListVo = loginListVos.get(pos);
                            // Only entries whose state is "1" do anything on click; any other
                            // state shows a short message instead.
                            if (loginListVo.getState().equals("1")) {
                                // listSort already parsed every dm at bind time, so these parses
                                // only see numeric codes. Code 12 opens the first shop of
                                // getShopLists, 87 opens CommonSubmitAct with the entry's id and
                                // dmnr, 13 opens the getDaPengShopLists picker, and any other code
                                // opens GroupListAct with dmnr.
                                if (12 == Integer.parseInt(loginListVo.getDm())) {
                                    getShopLists();
                                } else if (87 == Integer.parseInt(loginListVo.getDm())) {
                                    Intent intent = new Intent(context, CommonSubmitAct.class);
                                    // The id is passed as an int extra, so getId must hold a
                                    // number or this click throws.
                                    intent.putExtra("business_id", Integer.parseInt(loginListVo.getId()));
                                    intent.putExtra("business_title", loginListVo.getDmnr());
                                    context.startActivity(intent);
                                } else if (13 == Integer.parseInt(loginListVo.getDm())) {
                                    getDaPengShopLists();
                                } else {
                                    Intent intent = new Intent(context, GroupListAct.class);
                                    intent.putExtra("data", loginListVo.getDmnr());
                                    context.startActivity(intent);
                                }
                            } else {
                                T.showShort(context, "暂未开通，敬请期待！");
                            }

                        }
                    }
                }
            });
        }
        // The pages built above are handed over as ready-made views; a new adapter is set on each
        // bind.
        vh.viewPager_headerNewHome.setAdapter(new ViewPagerAdapter(pageList));
        // Reset because a freshly set adapter starts on the first page. The dot listener and the
        // grid click index both rely on curIndex matching the visible page.
        curIndex = 0;
        // Dots are added only when there is more than one page. With one page curIndex stays 0,
        // which is the only valid page.
        if (pageCount > 1) {
            // The header can be bound again, so old dots are removed first; otherwise each bind
            // would append another row of dots.
            if (vh.ll_dot.getChildCount() != 0)
                vh.ll_dot.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                final View dot = inflater.inflate(R.layout.dot, null);
                ((HeaderViewHolder) holder).ll_dot.addView(dot);
            }
            ((HeaderViewHolder) holder).ll_dot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            // The holder is copied into a final local so the anonymous listener can reach it.
            final RecyclerView.ViewHolder dotHolder = holder;
            // setOnPageChangeListener keeps a single listener, so a rebind replaces the earlier
            // one instead of stacking another.
            vh.viewPager_headerNewHome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // The old dot is cleared using curIndex before curIndex is overwritten. Swapping
                // these steps would leave the previous dot highlighted.
                @Override
                public void onPageSelected(int position) {
                    ((HeaderViewHolder) dotHolder).ll_dot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                    ((HeaderViewHolder) dotHolder).ll_dot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    curIndex = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }


        // The intent is built before the network check; it opens GroupListSearchActivity with type
        // "1" for goods.
        vh.tv_more_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupListSearchActivity.class);
                intent.putExtra("type", "1");
                if (checkNet()) {
                    context.startActivity(intent);
                }
            }
        });


        // Same as the goods button, but type "2" opens the service search.
        vh.tv_service_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupListSearchActivity.class);
                intent.putExtra("type", "2");
                if (checkNet()) {
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Current pager page, shared by the page listener, which sets it, and the grid click handlers,
     * which read it to offset positions. It is reset to 0 on each header bind.
     */
    private int curIndex;

    /**
     * position is used directly as an index into the base class's mData. Each row is filled from
     * its MicroShopBean: name, distance, self-support badge, rating, main business text and icon.
     */
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean is stored as the row's tag so the single shared dataClickLisener can find which
        // shop was tapped.
        final MicroShopBean vo = mData.get(position);

        ((DataViewHoler) holder).rr_item_shop.setTag(vo);
        ((DataViewHoler) holder).tv_shop_name.setText(vo.getAbbreviation());
        ((DataViewHoler) holder).rr_item_shop.setOnClickListener(dataClickLisener);

        try {
            // A latitude or longitude of exactly 0 counts as no location, and the distance view is
            // hidden. It is made visible again whenever a distance is shown.
            if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(vo.getPosition2()) && !TextUtils.isEmpty(vo.getPosition1())) {
                // position2 is used as the latitude and position1 as the longitude, the order
                // LatLng takes. A non-numeric value throws and lands in the catch below.
                double distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(vo.getPosition2()), Double.parseDouble(vo.getPosition1())), new LatLng(latitude, longitude));
                // The metre distance is divided by 1000 and formatted to two decimals; for example
                // 1234.5 becomes "1.23km".
                String string = String.format("%.2f", distance / 1000) + "km";
                ((DataViewHoler) holder).tv_diatance.setText(string);
                ((DataViewHoler) holder).tv_diatance.setVisibility(View.VISIBLE);
            } else {
                ((DataViewHoler) holder).tv_diatance.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((DataViewHoler) holder).tv_diatance.setText("");
            // On failure the text is cleared but visibility is left as the recycled row last set
            // it.
            e.printStackTrace();
        }

        // "1" shows the badge and "2" hides it. Any other value leaves the visibility from the
        // row's previous binding.
        if ("2".equals(vo.getSelfsupport())) {
            ((DataViewHoler) holder).iv_selfshop.setVisibility(View.GONE);
        } else if ("1".equals(vo.getSelfsupport())) {
            ((DataViewHoler) holder).iv_selfshop.setVisibility(View.VISIBLE);
        }

        // A score that does not parse leaves the RatingBar at its previous value.
        try {
            ((DataViewHoler) holder).sb_bar.setRating(Float.parseFloat(vo.getScore()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((DataViewHoler) holder).tv_bussnessrange.setText("主营业务:" + vo.getMainbusiness());

        Glide.with(App.getAppContext()).load("http://" + vo.getDpsy())
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                .into(((DataViewHoler) holder).iv_shop_icon);
    }

    /**
     * Opens SearchShopActivity after the connectivity check. The field is set when the adapter is
     * constructed, before the header is bound.
     */
    private View.OnClickListener shopMoreOnClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNet()) {
                Intent intent = new Intent(context, SearchShopActivity.class);
                context.startActivity(intent);
            }
        }
    };

    /**
     * One instance serves every row: the shop comes from the view's tag set in
     * onBindDataViewHolder, and its id and abbreviation go into ShopDetailActivity.
     */
    View.OnClickListener dataClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNet()) {
                Intent intent = new Intent(context, ShopDetailActivity.class);
                MicroShopBean vo = (MicroShopBean) v.getTag();
                intent.putExtra("microshopid", vo.getId());
                intent.putExtra("shopname", vo.getAbbreviation());
                context.startActivity(intent);
            }

        }
    };

    /**
     * Holds the header's fixed slots. Slots 1 to 4 and 9 to 10 take goods entries, and slots 5 to
     * 8 and 11 to 12 take service entries; each slot has an image, title, description, price text
     * and clickable layout with the same number.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager_headerNewHome;
        LinearLayout ll_dot;
        VerticalAutoScrollView vasv_infomation;
        TextView tv_more_goods;
        private final ImageView imageView1;
        private final ImageView imageView2;
        private final ImageView imageView3;
        private final ImageView imageView4;
        private final ImageView imageView5;
        private final ImageView imageView6;
        private final ImageView imageView7;
        private final ImageView imageView8;
        private final TextView tv_group_price1;
        private final TextView tv_group_price2;
        private final TextView tv_group_price3;
        private final TextView tv_group_price4;
        private final TextView tv_group_price5;
        private final TextView tv_group_price6;
        private final TextView tv_group_price7;
        private final TextView tv_group_price8;
        private final TextView tv_group_price9;
        private final TextView tv_group_price10;
        private final TextView tv_group_price11;
        private final TextView tv_group_price12;
        private final TextView desc1;
        private final TextView desc2;
        private final TextView desc3;
        private final TextView desc4;
        private final TextView desc5;
        private final TextView desc6;
        private final TextView desc7;
        private final TextView desc8;
        private final ImageView imageView9;
        private final ImageView imageView10;
        private final ImageView imageView11;
        private final ImageView imageView12;
        private final RelativeLayout rr1;
        private final RelativeLayout rr2;
        private final RelativeLayout rr3;
        private final RelativeLayout rr4;
        private final RelativeLayout rr5;
        private final RelativeLayout rr6;
        private final RelativeLayout rr7;
        private final RelativeLayout rr8;
        private final RelativeLayout rr9;
        private final RelativeLayout rr10;
        private final RelativeLayout rr11;
        private final RelativeLayout rr12;
        private final TextView title1;
        private final TextView title2;
        private final TextView title3;
        private final TextView title4;
        private final TextView title5;
        private final TextView title6;
        private final TextView title7;
        private final TextView title8;
        TextView tv_shop_more;
        private final TextView title9;
        private final TextView title10;
        private final TextView title11;
        private final TextView title12;
        private final ImageView iv_goods;
        private final TextView desc9;
        private final TextView desc10;
        private final TextView desc11;
        private final TextView desc12;
        private final TextView tv_service_more;


        HeaderViewHolder(View itemView) {
            super(itemView);
            viewPager_headerNewHome = (ViewPager) itemView.findViewById(R.id.viewPager_headerNewHome);
            ll_dot = (LinearLayout) itemView.findViewById(R.id.ll_dot);
            vasv_infomation = (VerticalAutoScrollView) itemView.findViewById(R.id.vasv_infomation);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            imageView3 = (ImageView) itemView.findViewById(R.id.imageView3);
            imageView4 = (ImageView) itemView.findViewById(R.id.imageView4);

            imageView5 = (ImageView) itemView.findViewById(R.id.imageView5);
            imageView6 = (ImageView) itemView.findViewById(R.id.imageView6);
            imageView7 = (ImageView) itemView.findViewById(R.id.imageView7);
            imageView8 = (ImageView) itemView.findViewById(R.id.imageView8);

            imageView9 = (ImageView) itemView.findViewById(R.id.imageView9);
            imageView10 = (ImageView) itemView.findViewById(R.id.imageView10);
            imageView11 = (ImageView) itemView.findViewById(R.id.imageView11);
            imageView12 = (ImageView) itemView.findViewById(R.id.imageView12);

            iv_goods = (ImageView) itemView.findViewById(R.id.iv_goods);

            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            title4 = (TextView) itemView.findViewById(R.id.title4);

            title5 = (TextView) itemView.findViewById(R.id.title5);
            title6 = (TextView) itemView.findViewById(R.id.title6);
            title7 = (TextView) itemView.findViewById(R.id.title7);
            title8 = (TextView) itemView.findViewById(R.id.title8);

            title9= (TextView) itemView.findViewById(R.id.title9);
            title10= (TextView) itemView.findViewById(R.id.title10);
            title11= (TextView) itemView.findViewById(R.id.title11);
            title12= (TextView) itemView.findViewById(R.id.title12);

            tv_group_price1 = (TextView) itemView.findViewById(R.id.tv_group_price1);
            tv_group_price2 = (TextView) itemView.findViewById(R.id.tv_group_price2);
            tv_group_price3 = (TextView) itemView.findViewById(R.id.tv_group_price3);
            tv_group_price4 = (TextView) itemView.findViewById(R.id.tv_group_price4);

            tv_group_price5 = (TextView) itemView.findViewById(R.id.tv_group_price5);
            tv_group_price6 = (TextView) itemView.findViewById(R.id.tv_group_price6);
            tv_group_price7 = (TextView) itemView.findViewById(R.id.tv_group_price7);
            tv_group_price8 = (TextView) itemView.findViewById(R.id.tv_group_price8);

            tv_group_price9 = (TextView) itemView.findViewById(R.id.tv_group_price9);
            tv_group_price10 = (TextView) itemView.findViewById(R.id.tv_group_price10);
            tv_group_price11 = (TextView) itemView.findViewById(R.id.tv_group_price11);
            tv_group_price12 = (TextView) itemView.findViewById(R.id.tv_group_price12);


            desc1 = (TextView) itemView.findViewById(R.id.desc1);
            desc2 = (TextView) itemView.findViewById(R.id.desc2);
            desc3 = (TextView) itemView.findViewById(R.id.desc3);
            desc4 = (TextView) itemView.findViewById(R.id.desc4);

            desc5 = (TextView) itemView.findViewById(R.id.desc5);
            desc6 = (TextView) itemView.findViewById(R.id.desc6);
            desc7 = (TextView) itemView.findViewById(R.id.desc7);
            desc8 = (TextView) itemView.findViewById(R.id.desc8);

            desc9 = (TextView) itemView.findViewById(R.id.desc9);
            desc10 = (TextView) itemView.findViewById(R.id.desc10);
            desc11 = (TextView) itemView.findViewById(R.id.desc11);
            desc12 = (TextView) itemView.findViewById(R.id.desc12);

            rr1 = (RelativeLayout) itemView.findViewById(R.id.rr1);
            rr2 = (RelativeLayout) itemView.findViewById(R.id.rr2);
            rr3 = (RelativeLayout) itemView.findViewById(R.id.rr3);
            rr4 = (RelativeLayout) itemView.findViewById(R.id.rr4);

            rr5 = (RelativeLayout) itemView.findViewById(R.id.rr5);
            rr6 = (RelativeLayout) itemView.findViewById(R.id.rr6);
            rr7 = (RelativeLayout) itemView.findViewById(R.id.rr7);
            rr8 = (RelativeLayout) itemView.findViewById(R.id.rr8);

            rr9 = (RelativeLayout) itemView.findViewById(R.id.rr9);
            rr10 = (RelativeLayout) itemView.findViewById(R.id.rr10);
            rr11 = (RelativeLayout) itemView.findViewById(R.id.rr11);
            rr12 = (RelativeLayout) itemView.findViewById(R.id.rr12);


            tv_shop_more = (TextView) itemView.findViewById(R.id.tv_shop_more);
            tv_service_more = (TextView) itemView.findViewById(R.id.tv_service_more);
        }
    }

    /**
     * Views of one shop row, looked up once when the holder is created. The self-support badge is
     * an ImageView found under R.id.tv_selfshop.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        TextView tv_shop_name;
        ImageView iv_shop_icon;
        ImageView iv_selfshop;
        TextView tv_diatance;
        RatingBar sb_bar;
        TextView tv_bussnessrange;
        TextView tv_introduse;
        RelativeLayout rr_item_shop;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            iv_selfshop = (ImageView) itemView.findViewById(R.id.tv_selfshop);
            sb_bar = (RatingBar) itemView.findViewById(R.id.sb_bar);
            tv_diatance = (TextView) itemView.findViewById(R.id.tv_diatance);
            tv_bussnessrange = (TextView) itemView.findViewById(R.id.tv_bussnessrange);
            tv_introduse = (TextView) itemView.findViewById(R.id.tv_introduse);
            iv_shop_icon = (ImageView) itemView.findViewById(R.id.iv_shop_icon);
            rr_item_shop = (RelativeLayout) itemView.findViewById(R.id.rr_item_shop);
        }
    }

    /**
     * Takes longitude first and latitude second, so callers must pass them in that order. The
     * adapter is not notified here, so only rows bound after this call show the new distance.
     */
    public void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }


    /**
     * Fetches the shop list and opens a picker dialog with a search box, a history list and the
     * full list. A picked shop is saved to the history file and opens DapengMarketActivity.
     */
    private void getDaPengShopLists() {
        // The URL is emitted when subscribed, and doOnSubscribe shows the dialog on the
        // subscribing thread. The first observeOn moves the POST onto the io scheduler; the second
        // brings the result back to the main thread for the UI work.
        Observable.just(ApiConfig.GET_DAPENG_SHOPLISTS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    // The request is a POST to the emitted URL with an empty parameter map; the
                    // raw response text is parsed as JSON.
                    @Override
                    public JSONObject call(String s) {
                        // Any network or parse failure returns null instead of raising an error.
                        // onNext then shows the network message for a null result.
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            String result = OkHttpClientManager.post(s, params);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    // The dialog is dismissed first, so it closes even if building the picker
                    // throws. A null result shows the network message, and a "sta" other than "1"
                    // shows nothing.
                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            if (json != null) {
                                String sta = json.getString("sta");
                                if ("1".equals(sta)) {
                                    JSONArray list = json.getJSONArray("list");
                                    Type type = new TypeToken<List<DaPengShopBean>>() {
                                    }.getType();
                                    // The "list" array is reserialised and parsed by Gson into
                                    // DaPengShopBean objects. This list is the unfiltered source
                                    // for every search.
                                    final List<DaPengShopBean> lists = gson.fromJson(list.toString(), type);

                                    View view = View.inflate(context, R.layout.dialog_dapeng, null);

                                    final EditText et_search = (EditText) view.findViewById(R.id.et_search);
                                    ListView lv_history = (ListView) view.findViewById(R.id.lv_history);
                                    DaPengShopListHistoryAdapter daPengShopListHistoryAdapter = new DaPengShopListHistoryAdapter(context);
                                    // History is a map read from "dapenghistory.db", keyed by
                                    // shopid, and its values are shown in the map's iteration
                                    // order. If nothing is read the history list stays empty.
                                    Map<String, DaPengShopBean> historysMaps = (Map) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");
                                    if (historysMaps != null) {
                                        ArrayList<DaPengShopBean> temps = new ArrayList<>();
                                        for (DaPengShopBean daPengShopBean : historysMaps.values()) {
                                            temps.add(daPengShopBean);
                                        }
                                        daPengShopListHistoryAdapter.setLists(temps);
                                    }
                                    lv_history.setAdapter(daPengShopListHistoryAdapter);

                                    ListView lv_dapeng = (ListView) view.findViewById(R.id.lv_dapeng);
                                    final DaPengShopListAdapter daPengShopListAdapter = new DaPengShopListAdapter(context);
                                    daPengShopListAdapter.setLists(lists);
                                    lv_dapeng.setAdapter(daPengShopListAdapter);

                                    // RxBinding emits the current text on subscribe, so
                                    // searchShops runs once at once with "", which matches every
                                    // shop. debounce waits for 400 ms of no typing and emits off
                                    // the main thread, hence the observeOn before touching the
                                    // adapter.
                                    RxTextView.textChangeEvents(et_search)
                                            .debounce(400, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<TextViewTextChangeEvent>() {
                                                @Override
                                                public void call(TextViewTextChangeEvent textViewTextChangeEvent) {
                                                    searchShops(lists, et_search.getText().toString(), daPengShopListAdapter);
                                                }
                                            });
                                    // This local AlertDialog shadows the loading dialog field; it
                                    // is the one the item click below dismisses.
                                    final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null).show();

                                    // The history file is read again on each pick so that entries
                                    // saved from an earlier dialog are kept. The shopid, place,
                                    // market and shopping bag values go to DapengMarketActivity.
                                    lv_dapeng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Map<String, DaPengShopBean> maps = (Map) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");
                                            if (maps == null) maps = new LinkedHashMap<String, DaPengShopBean>();
                                            DaPengShopBean daPengShopBean = (DaPengShopBean) daPengShopListAdapter.getItem(position);
                                            // Keyed by shopid, so picking the same shop again
                                            // replaces its entry instead of adding a duplicate. In
                                            // a LinkedHashMap, replacing an existing key keeps its
                                            // original position.
                                            maps.put(daPengShopBean.getShopid(), daPengShopBean);
                                            Intent intent = new Intent(context, DapengMarketActivity.class);
                                            intent.putExtra("shopid", daPengShopBean.getShopid());
                                            intent.putExtra("place", daPengShopBean.getPlace());
                                            intent.putExtra("shopname", daPengShopBean.getMarket());
                                            intent.putExtra("shoppackmoney", daPengShopBean.getShoppingbag());
                                            context.startActivity(intent);

                                            // The updated map is written back to the same file,
                                            // then the picker is closed.
                                            ReadAndWriteUtil.writeToFile(context, maps, "dapenghistory.db");
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                T.showShort(context, context.getString(R.string.net_not_use));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Same request pipeline as getDaPengShopLists, but no picker is shown: the first shop of the
     * list opens SchoolMainActivity with its shopid, place and market.
     */
    private void getShopLists() {
        Observable.just(ApiConfig.GET_SHOPLISTS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            String result = OkHttpClientManager.post(s, params);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            if (json != null) {
                                String sta = json.getString("sta");
                                if ("1".equals(sta)) {
                                    JSONArray list = json.getJSONArray("list");
                                    Type type = new TypeToken<List<DaPengShopBean>>() {
                                    }.getType();
                                    final List<DaPengShopBean> lists = gson.fromJson(list.toString(), type);
                                    // An empty list makes get(0) throw; the catch below prints it
                                    // and nothing opens.
                                    DaPengShopBean daPengShopBean = lists.get(0);
                                    Intent intent = new Intent(context, SchoolMainActivity.class);
                                    intent.putExtra("shopid", daPengShopBean.getShopid());
                                    intent.putExtra("place", daPengShopBean.getPlace());
                                    intent.putExtra("shopname", daPengShopBean.getMarket());
                                    context.startActivity(intent);

                                }
                            } else {
                                T.showShort(context, context.getString(R.string.net_not_use));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Filters the full list on each call rather than the last result, so deleting characters
     * widens the match again. The match is a case-sensitive substring test on getShop, and an
     * empty keyword keeps every shop.
     */
    private void searchShops(List<DaPengShopBean> lists, String keyword, DaPengShopListAdapter daPengShopListAdapter) {
        List<DaPengShopBean> searchTemps = new ArrayList<DaPengShopBean>();
        for (int i = 0; i < lists.size(); i++) {
            DaPengShopBean schoolBean = lists.get(i);
            if (schoolBean.getShop().contains(keyword)) {
                searchTemps.add(schoolBean);
            }
        }
        daPengShopListAdapter.setLists(searchTemps);
    }

    /**
     * Sorts in place by dm read as an integer. "10", "2", "9" become 2, 9, 10, where a string sort
     * would give "10", "2", "9". A null or non-numeric dm throws out of the header bind, since no
     * catch surrounds this call.
     */
    private void listSort(ArrayList<LoginListVo> loginListVos) {
        // 排序
        Collections.sort(loginListVos, new Comparator<LoginListVo>() {
            @Override
            public int compare(LoginListVo lhs, LoginListVo rhs) {
                Integer idl = Integer.parseInt(lhs.getDm());
                Integer idr = Integer.parseInt(rhs.getDm());
                return idl.compareTo(idr);
            }
        });
    }

    /**
     * Returns false and shows the network string when there is no connection, so callers skip
     * their navigation. Callers run this check before starting most activities and before the
     * business grid's login check.
     */
    private boolean checkNet() {
        if (!NetworkUtils.isConnected()) {
            T.showShort(context, context.getString(R.string.net_not_use));
            return false;
        }
        return true;
    }

}
