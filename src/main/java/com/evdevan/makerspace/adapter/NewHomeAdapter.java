/*
 * RecyclerView adapter for a home feed, where each HomeBean's getType() picks one of eight row
 * layouts and onBindViewHolder fills that row with banners, horizontal product lists, a
 * two-per-slide marquee, a paged category grid or a shop card. Taps that need an account pass
 * through checkNet and then isLoggedOut, and a logged-out user is sent to LoginAct instead.
 * Location state (latitude, longitude, address) comes from setLocation or from onActivityResult
 * for request 1000, which the header's address tap starts through the fragment; both paths re-bind
 * row 0 and store the address in preferences. getVipInfo and getSignupDetail post to the server on
 * an io thread behind the shared loading dialog and open the next screen on success. The curIndex
 * field links the category pager's dot listener to its grid click handlers.
 */
package com.evdevan.makerspace.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.dreamlive.upmarqueeview.UPMarqueeView;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ChangeAddressActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartQrCodeActivity;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.SearchGroupGoodResultActivity;
import com.evdevan.makerspace.activity.SearchShopActivity;
import com.evdevan.makerspace.activity.SignupActivity;
import com.evdevan.makerspace.activity.SignupDetailActivity;
import com.evdevan.makerspace.activity.ThirdSearchGoodsResultActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.activity.shop.NoManShopMainActivity;
import com.evdevan.makerspace.activity.shop.VipActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.HomeBean;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.makerspace.vo.SignupBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing rows, held by reference rather than copied, so changes the owner makes appear on the
     * next bind after a notify call; each element's getType() decides its layout.
     */
    private final ArrayList<HomeBean> lists;
    private final LayoutInflater layoutInflater;
    /**
     * Category icons per pager page in the type-3 row; used both to count pages and to turn an
     * in-page grid position back into an index into homeTypes.
     */
    private int pageSize = 10;
    private final Context context;
    /**
     * One loading dialog shared by getVipInfo and getSignupDetail; shown when a request is
     * subscribed and dismissed in its completion, error and result callbacks.
     */
    private final Dialog dialog;
    /**
     * Source of the stored address, uid and token; setLocation and onActivityResult also write the
     * address back here.
     */
    private final PreferenceConfig preferenceConfig;
    /**
     * Used only by getSignupDetail to turn the response's "list" object into a SignupBean.
     */
    private Gson gson = new Gson();

    /**
     * Set by setLocation; while either coordinate is 0 the shop rows hide their distance label.
     */
    private double latitude;
    private double longitude;
    /**
     * Header address used only when no address is stored in preferences.
     */
    private String address;

    /**
     * The dialog and preference helper are built once here and reused for every bind and request.
     */
    public NewHomeAdapter(Context context, NewHomeFragment newHomeFragment, ArrayList<HomeBean> lists) {

        this.lists = lists;
        this.fragment = newHomeFragment;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
        preferenceConfig = new PreferenceConfig(context);
    }

    /**
     * Receives startActivityForResult for the address picker, so the request-1000 result is
     * delivered to this fragment rather than to the context.
     */
    private final NewHomeFragment fragment;

    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps view types 0 to 7 onto ViewHolder1 to ViewHolder8 and the matching
        // item_list_category layouts; any other type yields null. Layouts are inflated without a
        // parent, hence the lint suppression.
        return viewType == 0 ? new ViewHolder1(layoutInflater.inflate(R.layout.item_list_category1, null, false)) : viewType == 1 ? new ViewHolder2(layoutInflater.inflate(R.layout.item_list_category2, null, false)) : viewType == 2 ? new ViewHolder3(layoutInflater.inflate(R.layout.item_list_category3, null, false)) : viewType == 3 ? new ViewHolder4(layoutInflater.inflate(R.layout.item_list_category4, null, false)) : viewType == 4 ? new ViewHolder5(layoutInflater.inflate(R.layout.item_list_category5, null, false)) : viewType == 5 ? new ViewHolder6(layoutInflater.inflate(R.layout.item_list_category6, null, false)) : viewType == 6 ? new ViewHolder7(layoutInflater.inflate(R.layout.item_list_category7, null, false)) : viewType == 7 ? new ViewHolder8(layoutInflater.inflate(R.layout.item_list_category8, null, false)) : null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type comes from the bean itself; type 1 has no case here, so its ViewHolder2
        // row is left as inflated. Every case re-sets its listeners on each bind, replacing those
        // from the holder's previous row.
        switch (getItemViewType(position)) {
            case 0: {
                // Header row: ad banner, address label, an image tile and a sign-up link.
                HomeBean homeBean1 = lists.get(position);
                final ArrayList<UrlVo> indexAdUrls = homeBean1.getIndexAdUrls();
                ArrayList<String> urlsLists = new ArrayList<>();
                for (int i = 0; i < indexAdUrls.size(); i++) {
                    urlsLists.add("http://" + indexAdUrls.get(i).getContent());
                }
                final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                // Images must be set before start(), which is what renders them.
                viewHolder1.banner.setImages(urlsLists);
                viewHolder1.banner.start();
                // Loaded with the application context so the request is not tied to this adapter's
                // context; the default background shows on failure.
                Glide.with(App.getAppContext()).load("http://" + homeBean1.getIfureego()).error(R.drawable.defaut_bg).into(viewHolder1.iv_noman);
                viewHolder1.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The banner position indexes indexAdUrls directly, which works only
                        // because urlsLists was built in the same order; ads with an empty link do
                        // nothing when tapped.
                        UrlVo urlVo = indexAdUrls.get(position);
                        if (!TextUtils.isEmpty(urlVo.getLinkaddress())) {
                            Intent intent1 = new Intent(context, WebActivity.class);
                            intent1.putExtra("url", urlVo.getLinkaddress());
                            intent1.putExtra("title", urlVo.getName());
                            context.startActivity(intent1);
                        }
                    }
                });
                // A stored address wins over the in-memory field, so the field only shows before
                // any address has been stored.
                if (!TextUtils.isEmpty(preferenceConfig.getAddress())) {
                    viewHolder1.tv_address.setText(preferenceConfig.getAddress());
                } else {
                    viewHolder1.tv_address.setText(address);
                }
                viewHolder1.tv_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            // isLoggedOut() returns true when no token is stored. In that case every
                            // guarded tap opens the login screen instead of the target.
                            if (isLoggedOut()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent1 = new Intent(context, ChangeAddressActivity.class);
                                // Launched with request code 1000 through the fragment; the picked
                                // place comes back through onActivityResult below.
                                fragment.startActivityForResult(intent1, 1000);
                            }
                        }
                    }
                });
                viewHolder1.iv_noman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, NoManShopMainActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                viewHolder1.tv_signup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                // Starts an async request; the detail screen opens only if the
                                // server answers with sta "1".
                                getSignupDetail();
                            }
                        }
                    }
                });
                break;
            }
            case 2: {
                // Promotions row: up to six retail items, a second banner, a news marquee and a
                // goods-group list.
                final ViewHolder3 viewHolder3 = (ViewHolder3) holder;
                HomeBean homeBean3 = lists.get(position);
                ArrayList<RetailBean> homeRetails = homeBean3.getHomeRetails();
                final ArrayList<RetailBean> retails = new ArrayList<>();
                // Copies only indices 0 to 5, so at most six items are shown; with ten items the
                // loop still runs to the end but adds nothing after the sixth.
                for (int i = 0; i < homeRetails.size(); i++) {
                    if (i <= 5) {
                        retails.add(homeRetails.get(i));
                    }
                }
                // A fresh adapter and layout manager are made on each bind, so a recycled holder
                // never keeps the previous row's items.
                NewReailAdapter newReailAdapter = new NewReailAdapter(context, retails);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder3.rv_newretail.setLayoutManager(linearLayoutManager);
                viewHolder3.rv_newretail.setAdapter(newReailAdapter);

                viewHolder3.tv_more_new_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ThirdSearchGoodsResultActivity.class);
                        // The search screen receives the row's heading text as its hint and type
                        // "1".
                        intent.putExtra("hint", viewHolder3.tv_good_retail.getText());
                        intent.putExtra("type", "1");
                        // Clears the static businessUid on ThirdShopMainActivity before launching;
                        // the group-goods search below does the same.
                        ThirdShopMainActivity.businessUid = null;
                        context.startActivity(intent);
                    }
                });

                // Same pattern as the header banner, using the second ad list.
                final ArrayList<UrlVo> indexAdUrls2 = homeBean3.getIndexAdUrls2();
                ArrayList<String> urlsLists2 = new ArrayList<>();
                for (int i = 0; i < indexAdUrls2.size(); i++) {
                    urlsLists2.add("http://" + indexAdUrls2.get(i).getContent());
                }
                viewHolder3.banner1.setImages(urlsLists2);
                viewHolder3.banner1.start();
                viewHolder3.banner1.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        UrlVo urlVo = indexAdUrls2.get(position);
                        if (!TextUtils.isEmpty(urlVo.getLinkaddress())) {
                            Intent intent1 = new Intent(context, WebActivity.class);
                            intent1.putExtra("url", urlVo.getLinkaddress());
                            intent1.putExtra("title", urlVo.getName());
                            context.startActivity(intent1);
                        }
                    }
                });

                ArrayList<InformationBean> infomations = homeBean3.getInfomation();
                List<View> view = new ArrayList<>();
                // Builds one marquee slide per pair of entries, with i stepping by 2; for five
                // entries the slides hold (0,1), (2,3) and (4), and the last one hides its second
                // half. An empty list gives no slides.
                for (int i = 0; i < infomations.size(); ) {
                    final InformationBean informationBean = infomations.get(i);
                    // Each slide is inflated fresh here, and its listeners capture that slide's
                    // own entries.
                    final LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_view, null);
                    TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
                    TextView tv2 = (TextView) moreView.findViewById(R.id.tv2);
                    TextView title_tv1 = (TextView) moreView.findViewById(R.id.title_tv1);
                    TextView title_tv2 = (TextView) moreView.findViewById(R.id.title_tv2);
                    tv1.setText(informationBean.getTitle());
                    title_tv1.setText(informationBean.getType());
                    // the second entry is missing when the list has an odd size
                    final InformationBean informationBean1 = infomations.size() > i + 1 ? infomations.get(i + 1) : null;
                    if (infomations.size() > i + 1) {
                        tv2.setText(informationBean1.getTitle());
                        title_tv2.setText(informationBean1.getType());
                    } else {
                        moreView.findViewById(R.id.rl2).setVisibility(View.GONE);
                    }

                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkNet()) {
                                // Opens the entry's content in WebActivity, titled by the entry's
                                // title.
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", informationBean.getContent());
                                intent.putExtra("type", 0);
                                intent.putExtra("title", 0);
                                intent.putExtra("title", informationBean.getTitle());
                                context.startActivity(intent);
                            }
                        }
                    });
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkNet()) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", informationBean1.getContent());
                                intent.putExtra("type", 0);
                                intent.putExtra("title", informationBean1.getTitle());
                                context.startActivity(intent);
                            }
                        }
                    });
                    view.add(moreView);
                    i = i + 2;
                }
                // Hands the whole slide list to the marquee view in one call.
                viewHolder3.upview.setViews(view);

                // This row's goods-group list gets both the goods and the service groups; the
                // type-5 row passes only goods.
                GoodGroupAdapter goodGroupAdapter = new GoodGroupAdapter(context, lists.get(position).getBuyingsGoodsGroup(), lists.get(position).getBuyingsServiceGroup());
                LinearLayoutManager goodGroupManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder3.rv_goodgroup.setLayoutManager(goodGroupManager);
                viewHolder3.rv_goodgroup.setAdapter(goodGroupAdapter);
                viewHolder3.tv_more_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent is built before the checks and is swapped for the login
                        // screen when no token is stored.
                        Intent intent = new Intent(context, SearchGroupGoodResultActivity.class);
                        intent.putExtra("hint", viewHolder3.tv_group_hint.getText());
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                ThirdShopMainActivity.businessUid = null;
                                context.startActivity(intent);
                            }
                        }
                    }
                });

                break;
            }
            case 3: {
                final ViewHolder4 viewHolder4 = (ViewHolder4) holder;
                // Category row: icons paged in a ViewPager, with dot indicators.
                final ArrayList<LoginListVo> homeTypes = lists.get(position).getHomeTypes();
                // Pages needed, rounded up; 23 types with pageSize 10 give ceil(2.3) = 3 pages,
                // and an empty list gives 0 pages and an empty pager.
                int pageCount = (int) Math.ceil(homeTypes.size() * 1.0 / pageSize);
                ArrayList<View> pageList = new ArrayList<>();
                for (int i = 0; i < pageCount; i++) {
                    View view = View.inflate(context, R.layout.item_home_business, null);
                    GridView yrv_itemBusiness = (GridView) view.findViewById(R.id.yrv_itemBusiness);
                    // Each page's grid adapter receives the whole list together with its page
                    // index i and pageSize.
                    GridViewAdapter gridViewAdapter = new GridViewAdapter(context, homeTypes, i,pageSize);
                    yrv_itemBusiness.setAdapter(gridViewAdapter);
                    pageList.add(view);
                    yrv_itemBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (checkNet()) {
                                if (isLoggedOut()) {
                                    Intent intent = new Intent(context, LoginAct.class);
                                    context.startActivity(intent);
                                } else {
                                    // Converts the tapped cell back into a list index using the
                                    // page currently selected: on the second page (curIndex 1)
                                    // cell 3 maps to 3 + 1*10 = 13. This depends on curIndex being
                                    // kept in step by the dot listener below.
                                    int pos = position + (curIndex * pageSize);
                                    LoginListVo loginListVo = homeTypes.get(pos);
                                    String status = loginListVo.getStatus();
                                    String state = loginListVo.getState();
                                    // State "2" stops the tap with a short toast before the status
                                    // is even read.
                                    if ("2".equals(state)) {
                                        T.show(context, "敬请期待！", Toast.LENGTH_SHORT);
                                    } else {
                                        Intent intent = null;
                                        // Status picks the target: 4 card list with an empty
                                        // bussnessuid, 3 a shop page filled from the bean, 2 the
                                        // async VIP request, 1 a goods search keyed by dmnr, 5 the
                                        // QR screen, 6 sign-up. Status 2 or an unknown status
                                        // leaves intent null, so nothing is started directly.
                                        if ("4".equals(status)) {
                                            intent = new Intent(context, MyCardListActivity.class);
                                            intent.putExtra("bussnessuid", "");
                                        } else if ("3".equals(status)) {

                                            intent = new Intent(context, ThirdShopMainActivity.class);
                                            // The shop id for this screen is the bean's bz value;
                                            // the shop row below passes getId() under the same
                                            // key.
                                            intent.putExtra("microshopid", loginListVo.getBz());
                                            intent.putExtra("place", loginListVo.getPlace());
                                            intent.putExtra("shopName", loginListVo.getAbbreviation());
                                            intent.putExtra("wstoreinfo", loginListVo.getWstoreinfo());
                                            intent.putExtra("wstorecategory", loginListVo.getWstorecategory());
                                        } else if ("2".equals(status)) {
                                            getVipInfo();
                                        } else if ("1".equals(status)) {
                                            intent = new Intent(context, ThirdSearchGoodsResultActivity.class);
                                            intent.putExtra("data", loginListVo.getDmnr());
                                            intent.putExtra("hint", loginListVo.getDmnr());
                                        } else if ("5".equals(status)) {
                                            intent = new Intent(context, DaPengFreeCartQrCodeActivity.class);
                                        } else if ("6".equals(status)) {
                                            intent = new Intent(context, SignupActivity.class);
                                        }
                                        if (intent != null)
                                            context.startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                }
                // The pager adapter is replaced on every bind with this row's pages.
                viewHolder4.viewPager_headerNewHome.setAdapter(new ViewPagerAdapter(pageList));
                // Resets the selected page and drops listeners left from an earlier bind, so a
                // recycled pager does not stack dot listeners.
                curIndex = 0;
                viewHolder4.viewPager_headerNewHome.clearOnPageChangeListeners();
                // Dots are drawn only when there is more than one page.
                if (pageCount > 1) {
                    // Removes dots from an earlier bind before adding exactly pageCount new ones.
                    if (viewHolder4.ll_dot.getChildCount() != 0) {
                        viewHolder4.ll_dot.removeAllViews();
                    }
                    for (int i = 0; i < pageCount; i++) {
                        viewHolder4.ll_dot.addView(View.inflate(context, R.layout.dot, null));
                    }
                    // Marks the first dot, matching curIndex 0 and the pager's first page.
                    viewHolder4.ll_dot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    viewHolder4.viewPager_headerNewHome.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {

                            // Clears the old page's dot before marking the new one; curIndex still
                            // holds the old page until it is updated on the next line, so this
                            // order is needed.
                            viewHolder4.ll_dot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                            viewHolder4.ll_dot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                            curIndex = position;
                        }
                    });
                }
                break;
            }
            case 4: {
                final ViewHolder5 viewHolder5 = (ViewHolder5) holder;
                List<String> urlsLists3 = lists.get(position).getIndexAdUrls3();
                viewHolder5.banner2.setImages(urlsLists3);
                viewHolder5.banner2.start();
                viewHolder5.tv_shop_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                // Opens shop search once the user is known to be logged in.
                                Intent intent = new Intent(context, SearchShopActivity.class);
                                context.startActivity(intent);
                            }

                        }
                    }
                });
                break;
            }
            case 5: {
                // Goods-group row with only the goods groups and a link to the group list search
                // with type "1".
                final ViewHolder6 viewHolder6 = (ViewHolder6) holder;
                viewHolder6.tv_more_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GroupListSearchActivity.class);
                        intent.putExtra("type", "1");
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                });

                GoodGroupAdapter goodGroupAdapter = new GoodGroupAdapter(context, lists.get(position).getBuyingsGoodsGroup());
                LinearLayoutManager goodGroupManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder6.rv_goodgroup.setLayoutManager(goodGroupManager);
                viewHolder6.rv_goodgroup.setAdapter(goodGroupAdapter);

                break;
            }
            case 6: {
                final ViewHolder7 viewHolder7 = (ViewHolder7) holder;
                // Retail row without the six-item limit used by the type-2 row.
                ArrayList<RetailBean> retailx = lists.get(position).getRetailx();
                NewReailAdapter newReailAdapter = new NewReailAdapter(context, retailx);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder7.rv_newretail.setLayoutManager(linearLayoutManager);
                viewHolder7.rv_newretail.setAdapter(newReailAdapter);

                viewHolder7.tv_more_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ThirdSearchGoodsResultActivity.class);
                        // Search uses this row's heading as hint and type "2", where the type-2
                        // row sends "1".
                        intent.putExtra("hint", viewHolder7.tv_good_service.getText());
                        intent.putExtra("type", "2");
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                break;
            }
            case 7: {
                final ViewHolder8 viewHolder8 = (ViewHolder8) holder;
                // Shop card row; the bean is also stored as the tag of rr_item_shop.
                final MicroShopBean microShopBean = lists.get(position).getMicroShopBean();
                viewHolder8.rr_item_shop.setTag(microShopBean);
                viewHolder8.tv_shop_name.setText(microShopBean.getAbbreviation());
                try {
                    // Distance is shown only with a known own position and both shop coordinates
                    // present; position2 is read as latitude and position1 as longitude, in
                    // LatLng's (latitude, longitude) order.
                    if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(microShopBean.getPosition2()) && !TextUtils.isEmpty(microShopBean.getPosition1())) {
                        double distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(microShopBean.getPosition2()), Double.parseDouble(microShopBean.getPosition1())), new LatLng(latitude, longitude));
                        viewHolder8.tv_diatance.setVisibility(View.VISIBLE);
                        // DistanceUtil returns metres, so 1534.7 becomes "1.53" and then "1.53km";
                        // the default-locale format is why the lint check is suppressed. A parse
                        // failure clears the text but leaves the label's visibility as it was.
                        viewHolder8.tv_diatance.setText(String.format("%skm", String.format("%.2f", distance / 1000)));
                    } else {
                        viewHolder8.tv_diatance.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    viewHolder8.tv_diatance.setText("");
                    e.printStackTrace();
                }
                try {
                    if (TextUtils.isEmpty(microShopBean.getExpress())) {
                        viewHolder8.tv_express.setVisibility(View.GONE);
                        viewHolder8.tv_express_money.setVisibility(View.GONE);
                    } else {
                        viewHolder8.tv_express.setVisibility(View.VISIBLE);
                        viewHolder8.tv_express_money.setVisibility(View.VISIBLE);
                        // The express value is split on a literal pipe (the regex class [|]):
                        // "x|y" shows x and y in the two labels. A value with no pipe throws on
                        // index 1 and the catch hides both labels.
                        viewHolder8.tv_express.setText(microShopBean.getExpress().split("[|]")[0]);
                        viewHolder8.tv_express_money.setText(microShopBean.getExpress().split("[|]")[1]);
                    }
                } catch (Exception e) {
                    viewHolder8.tv_express.setVisibility(View.GONE);
                    viewHolder8.tv_express_money.setVisibility(View.GONE);
                }
                // Type "2" shows the personal label, "3" the enterprise label, and any other value
                // hides it.
                if ("2".equals(microShopBean.getType())) {
                    viewHolder8.tv_company.setText("个人");
                    viewHolder8.tv_company.setVisibility(View.VISIBLE);
                } else if ("3".equals(microShopBean.getType())) {
                    viewHolder8.tv_company.setText("企业");
                    viewHolder8.tv_company.setVisibility(View.VISIBLE);
                } else {
                    viewHolder8.tv_company.setVisibility(View.GONE);
                }
                // Only "1" and "2" change the self-run badge; any other value leaves it as the
                // recycled view last had it.
                if ("2".equals(microShopBean.getSelfsupport())) {
                    viewHolder8.tv_selfshop.setVisibility(View.GONE);
                } else if ("1".equals(microShopBean.getSelfsupport())) {
                    viewHolder8.tv_selfshop.setVisibility(View.VISIBLE);
                }
                try {
                    // A score that does not parse leaves the rating bar at its previous value.
                    viewHolder8.sb_bar.setRating(Float.parseFloat(microShopBean.getScore()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bottom spacer shows only under the final row of the list.
                if (position == lists.size() - 1) {
                    viewHolder8.view_bottom.setVisibility(View.VISIBLE);
                } else {
                    viewHolder8.view_bottom.setVisibility(View.GONE);
                }
                viewHolder8.tv_bussnessrange.setText(String.format("主营:%s", microShopBean.getMainbusiness()));
                Glide.with(App.getAppContext()).load("http://" + microShopBean.getDpsy()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder8.iv_shop_icon);
                viewHolder8.rr_shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            if (isLoggedOut()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                // Only ifopen "1" opens the shop page; otherwise a toast reports
                                // the shop as suspended.
                                if ("1".equals(microShopBean.getIfopen())) {
                                    Intent intent1 = new Intent(context, ThirdShopMainActivity.class);
                                    intent1.putExtra("microshopid", microShopBean.getId());
                                    intent1.putExtra("place", microShopBean.getPlace());
                                    intent1.putExtra("shopName", microShopBean.getAbbreviation());
                                    intent1.putExtra("wstoreinfo", microShopBean.getWstoreinfo());
                                    intent1.putExtra("wstorecategory", microShopBean.getWstorecategory());
                                    context.startActivity(intent1);
                                } else {
                                    T.show(context, "该店铺已经暂停营业", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (lists != null) ? lists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type, so it must be 0 to 7 to get a holder
        // from onCreateViewHolder.
        return lists.get(position).getType();
    }

    /**
     * Page currently selected in the category pager; reset to 0 on each bind of that row, moved by
     * the dot listener and read by the grid click handler.
     */
    private int curIndex;

    /**
     * Header row views; the banner's Glide loader is set once per holder, and the sign-up link
     * starts hidden.
     */
    private class ViewHolder1 extends RecyclerView.ViewHolder {
        private final Banner banner;
        private final TextView tv_address;
        private final ImageView iv_noman;
        private final TextView tv_signup;

        ViewHolder1(View itemView) {
            super(itemView);
            this.banner = (Banner) itemView.findViewById(R.id.banner);
            this.banner.setImageLoader(new GlideImageLoader());
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            iv_noman = (ImageView) itemView.findViewById(R.id.iv_noman);
            tv_signup = (TextView) itemView.findViewById(R.id.tv_signup);
            tv_signup.setVisibility(View.GONE);
        }
    }


    /**
     * Holds no views, so rows of type 1 are displayed exactly as inflated.
     */
    private class ViewHolder2 extends RecyclerView.ViewHolder {

        ViewHolder2(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of the promotions row; banner1 gets its Glide loader once here.
     */
    private class ViewHolder3 extends RecyclerView.ViewHolder {
        private final YfListRecyclerView rv_newretail;
        private final UPMarqueeView upview;
        private final Banner banner1;
        private final YfListRecyclerView rv_goodgroup;
        private final TextView tv_more_goods;
        private final TextView tv_more_new_goods;
        private final TextView tv_group_hint;
        private final TextView tv_good_retail;

        ViewHolder3(View itemView) {
            super(itemView);
            rv_newretail = (YfListRecyclerView) itemView.findViewById(R.id.rv_newretail);
            upview = (UPMarqueeView) itemView.findViewById(R.id.upview);
            banner1 = (Banner) itemView.findViewById(R.id.banner1);
            banner1.setImageLoader(new GlideImageLoader());
            rv_goodgroup = (YfListRecyclerView) itemView.findViewById(R.id.rv_goodgroup);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
            tv_more_new_goods = (TextView) itemView.findViewById(R.id.tv_more_new_goods);
            tv_group_hint = (TextView) itemView.findViewById(R.id.tv_group_hint);
            tv_good_retail = (TextView) itemView.findViewById(R.id.tv_good_retail);
        }
    }

    /**
     * Category pager and the container its page dots are added to.
     */
    private class ViewHolder4 extends RecyclerView.ViewHolder {
        private final ViewPager viewPager_headerNewHome;
        private final LinearLayout ll_dot;

        ViewHolder4(View itemView) {
            super(itemView);
            viewPager_headerNewHome = (ViewPager) itemView.findViewById(R.id.viewPager_headerNewHome);
            ll_dot = (LinearLayout) itemView.findViewById(R.id.ll_dot);
        }
    }

    /**
     * Shop banner row; the loader is set once per holder.
     */
    private class ViewHolder5 extends RecyclerView.ViewHolder {
        private final TextView tv_shop_more;
        private final Banner banner2;

        ViewHolder5(View itemView) {
            super(itemView);
            tv_shop_more = (TextView) itemView.findViewById(R.id.tv_shop_more);
            banner2 = (Banner) itemView.findViewById(R.id.banner2);
            banner2.setImageLoader(new GlideImageLoader());
        }
    }

    /**
     * Goods-group list and its "more" link.
     */
    private class ViewHolder6 extends RecyclerView.ViewHolder {
        private final YfListRecyclerView rv_goodgroup;
        private final TextView tv_more_goods;

        ViewHolder6(View itemView) {
            super(itemView);
            rv_goodgroup = (YfListRecyclerView) itemView.findViewById(R.id.rv_goodgroup);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
        }
    }

    /**
     * Retail list, its "more" link and the heading used as the search hint.
     */
    private class ViewHolder7 extends RecyclerView.ViewHolder {
        private final YfListRecyclerView rv_newretail;
        private final TextView tv_more_goods;
        private final TextView tv_good_service;

        ViewHolder7(View itemView) {
            super(itemView);
            rv_newretail = (YfListRecyclerView) itemView.findViewById(R.id.rv_newretail);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
            tv_good_service = (TextView) itemView.findViewById(R.id.tv_good_service);
        }
    }

    /**
     * Views of one shop card; rr_shop is the tap target and rr_item_shop carries the bean as its
     * tag.
     */
    private class ViewHolder8 extends RecyclerView.ViewHolder {
        private final TextView tv_express_money;
        private final TextView tv_express;
        private final TextView tv_shop_name;
        private final TextView tv_company;
        private final TextView tv_selfshop;
        private final RatingBar sb_bar;
        private final TextView tv_diatance;
        private final TextView tv_bussnessrange;
        private final ImageView iv_shop_icon;
        private final RelativeLayout rr_item_shop;
        private final RelativeLayout rr_shop;
        private final View view_bottom;

        ViewHolder8(View itemView) {
            super(itemView);
            tv_express_money = (TextView) itemView.findViewById(R.id.tv_express_money);
            tv_express = (TextView) itemView.findViewById(R.id.tv_express);
            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_selfshop = (TextView) itemView.findViewById(R.id.tv_selfshop);
            sb_bar = (RatingBar) itemView.findViewById(R.id.sb_bar);
            tv_diatance = (TextView) itemView.findViewById(R.id.tv_diatance);
            tv_bussnessrange = (TextView) itemView.findViewById(R.id.tv_bussnessrange);
            iv_shop_icon = (ImageView) itemView.findViewById(R.id.iv_shop_icon);
            rr_item_shop = (RelativeLayout) itemView.findViewById(R.id.rr_item_shop);
            rr_shop = (RelativeLayout) itemView.findViewById(R.id.rr_shop);
            view_bottom = itemView.findViewById(R.id.view_bottom);
        }
    }

    /**
     * Request chain: the dialog shows on subscribe, on the calling thread; the post runs on the io
     * scheduler; the result is handled on the main thread.
     */
    private void getVipInfo() {
        Observable.just(ApiConfig.GO_VIP_PAGE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Any network or parse failure is printed and null is emitted instead of an error,
                // so onError is not reached through this path.
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    // Only the stored uid is sent.
                    map.put("uid", preferenceConfig.getUid());
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                            // With sta "1" the raw JSON is passed on to VipActivity as a string;
                            // otherwise the server's "err" text is shown as a toast.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Intent intent = new Intent(context, VipActivity.class);
                                intent.putExtra("data", json.toString());
                                context.startActivity(intent);
                            } else {
                                T.show(context, json.getString("err"), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
    }


    /**
     * Same request chain as getVipInfo, against the sign-up detail endpoint.
     */
    private void getSignupDetail() {
        Observable.just(ApiConfig.GET_SIGNUP_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    // meetingid is sent empty, alongside the stored uid.
                    map.put("meetingid", "");
                    map.put("uid", preferenceConfig.getUid());
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                            // On success the raw JSON and the SignupBean parsed from its "list"
                            // object both go to the detail screen; any other answer ends silently.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Intent intent = new Intent(context, SignupDetailActivity.class);
                                intent.putExtra("data", json.toString());
                                SignupBean signupBean = gson.fromJson(json.getJSONObject("list").toString(), SignupBean.class);
                                intent.putExtra("signupBean", signupBean);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        );

    }

    /**
     * Note the order, longitude first. Only row 0 is re-bound here, so shop distances change when
     * those rows are next bound.
     */
    public void setLocation(double longitude, double latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        // notifyItemChanged only schedules the re-bind, so the address stored on the next line is
        // already present when row 0 reads preferences.
        notifyItemChanged(0);
        preferenceConfig.setAddress(address);
    }

    /**
     * Shows the network-unavailable toast when offline and returns the connection state, so every
     * caller simply skips its action.
     */
    private boolean checkNet() {
        boolean isConnected = NetworkUtils.isConnected();
        if (!isConnected) {
            T.show(context, context.getString(R.string.net_not_use), Toast.LENGTH_SHORT);
        }
        return isConnected;
    }


    /**
     * Only request 1000, the address picker, is handled; resultCode is not checked, and a null
     * intent leaves the address unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (data != null) {
                    // The picked place arrives as a PoiInfo parcelable, and its address field
                    // replaces the header text and is stored.
                    PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
                    address = poiInfo.address;
                    notifyItemChanged(0);
                    preferenceConfig.setAddress(address);
                }
                break;
        }
    }

    /**
     * Only an exact empty string counts as logged out; a null token returns false.
     */
    public boolean isLoggedOut() {
        String token = preferenceConfig.getToken();
        return "".equals(token);
    }
}
