/*
 * Shows the merchant's profile header and a paged list of trends grouped by date, and handles taps
 * on the service, join, settings, copy and image items. requestTrends sets the page number and the
 * isLoadingMore and isReload flags before each call to the trend presenter. onLoadSuccess and
 * onLoadError read those flags to decide whether to replace the list, add to it or step the page
 * back. Each success regroups the whole list by date into dateTrendMap, and groupedTrends and
 * dateKeys hold the same groups as indexed lists; image taps and the shared-element callback look
 * items up there by group and index. RxBus events, registered in initView and unregistered in
 * onDestroy, refresh the header, start a refresh, or store the bundle returned from the image
 * viewer.
 */
package com.brarolia.ysfzdp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.bean.UserInfo;
import com.brarolia.ysfzdp.presenter.ContactPresenter;
import com.brarolia.ysfzdp.presenter.TrendListPresenter;
import com.brarolia.ysfzdp.view.adapter.TrendListAdapter;
import com.brarolia.ysfzdp.view.dialog.ServiceDialog;
import com.brarolia.ysfzdp.utils.ImageLoader2;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.ClipboardUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ShadowUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.activity.ApplyGoodsActivity;
import com.brarolia.ysfzdp.ui.activity.SettingActivity;
import com.brarolia.ysfzdp.ui.activity.TouchImageViewActivity;
import com.brarolia.ysfzdp.ui.base.LazyFragment;
import com.brarolia.ysfzdp.ui.widget.MySwipeRefresh;
import com.brarolia.ysfzdp.ui.widget.LoadMoreListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String tag = "IndexImgPresenter";
    RelativeLayout listLayout;
    NestedScrollView emptyContainer;
    TextView emptyView;
    ImageView headImage;
    TextView nameText;
    TextView accountText;
    TextView kefuText;
    TextView ruzhuText;
    TextView settingText;
    ImageView copyButton;
    RecyclerView seeRecycler;
    MySwipeRefresh swipeRefresh;
    TrendListAdapter seeAdapter;
    LoadMoreListener loadMoreListener;
    TrendListPresenter trendPresenter;
    List<Trend> trendList = new ArrayList<>(); // 店铺动态列表
    int page = 1;
    boolean isLoadingMore = false;
    boolean isReload = false;
    String presenterTag = "SeeListPresenter";
    private ContactPresenter contactPresenter;
    private Bundle reenterBundle;
    private int clickedIndex; // 进入详情的位置
    private int clickedGroup;
    private View clickedView;

    Map<String, List<Trend>> dateTrendMap = new HashMap<>();

    private List<List<Trend>> groupedTrends = new ArrayList<>();  // 按日期分组后的数据
    private List<String> dateKeys = new ArrayList<>();            // 日期键


    /**
     * 将int类型的IP转换成我们习惯的IP
     **/
    public static String intToIp(int i) {
        // The lowest byte becomes the first octet, so the int is read in little-endian order:
        // 0x0100A8C0 gives 192.168.0.1. Masking each shifted value with 0xFF also drops the sign
        // bits that >> brings in for negative ints.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }


    /**
     * Swaps the empty view for the list and gives the adapter the whole date map, so each call
     * redraws every group rather than adding rows.
     */
    private void showTrends(Map<String, List<Trend>> map) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        seeAdapter.setData(map);
    }


    //对每日动态按日期降序排序
    public static Map<String, List<Trend>> sortByDateDesc(Map<String, List<Trend>> map) {
        // A null or empty map gives null, not an empty map, so callers must handle a null result.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // A LinkedHashMap keeps insertion order, which is what carries the sorted order out to the
        // caller.
        Map<String, List<Trend>> sortedMap = new LinkedHashMap<>();
        List<Map.Entry<String, List<Trend>>> entryList = new ArrayList<Map.Entry<String, List<Trend>>>(map.entrySet());
        //使用Collections类对ArrayList<Entry>进行排序接口，自己实现比较方法
        Collections.sort(entryList, new CollectFragment.DateKeyComparator());
        for (Map.Entry<String, List<Trend>> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;

    }

    /**
     * 获取店铺动态列表
     */
    private void requestTrends(boolean isloadmore, boolean isreload) {
        // Both flags live in fields because the answer arrives later, in onLoadSuccess or
        // onLoadError, which read them to choose between replacing, appending and rolling back.
        isLoadingMore = isloadmore;
        isReload = isreload;
        // Load more moves to the next page (3 becomes 4). A plain refresh goes back to page 1 and
        // turns load-more on again. A reload (isreload true, isloadmore false) asks for the same
        // page again without changing it.
        if (isloadmore) {
            page++;
        } else {
            if (!isreload) {
                page = 1;
                loadMoreListener.setLoadMoreEnabled(true);
            }
        }
        // Page numbers start at 1, and each request asks for ten trends.
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "10");
        trendPresenter.getTrendList(params);
    }

    /**
     * The tag argument is not read; the text, icon and visibility are fixed. The empty view gets
     * this fragment as its click handler, so tapping it reaches onRefresh through onClick.
     */
    public void showEmpty(String tag) {
        emptyView.setText(R.string.no_see);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_collect, 0, 0);
        emptyContainer.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }


    /**
     * 对动态按日期归档
     */
    public Map<String, List<Trend>> groupByDate(List<Trend> list) {
        // Within each date bucket, trends keep their order from the list, because each one is
        // appended to its bucket as it is met.
        Map<String, List<Trend>> dateMap = new HashMap<>();
        // The date key is the first ten characters of create_time, so any non-empty time must be
        // at least ten characters long or substring throws StringIndexOutOfBoundsException.
        for (Trend trend : list) {
            // 没有时间的动态归入 noTime
            String dateKey = TextUtils.isEmpty(trend.getCreate_time()) ? "noTime" : trend.getCreate_time().substring(0, 10);
            if (dateMap.containsKey(dateKey)) {
                List<Trend> newTrendList = dateMap.get(dateKey);
                newTrendList.add(trend);
            } else {
                List<Trend> newTrendList = new ArrayList<>();
                newTrendList.add(trend);
                dateMap.put(dateKey, newTrendList);
            }
        }
        // Ends in sortByDateDesc, so an empty input list returns null rather than an empty map.
        return sortByDateDesc(dateMap);
    }



    @Override
    public void onClick(View v, Object data) {
        // Views reach this handler through ClickUtils.setOnClick with this fragment and are told
        // apart by id; data is read only for item_detail_iv.
        if (v.getId() == R.id.mine_setting) {
            ActivityHelper.startActivity(getActivity(), SettingActivity.class, false);
        } else if (v.getId() == R.id.public_empty_view) {
            onRefresh(); // 空页面refresh
        } else if (v.getId() == R.id.mine_kefu) {//客服中心
            // The contact presenter is made once and then reused. Both the service button and the
            // join button start its request before opening their screens.
            if (contactPresenter == null) contactPresenter = new ContactPresenter(this.tag, this);
            contactPresenter.request();
            ServiceDialog serviceDialog = new ServiceDialog(getActivity(), 0);
            serviceDialog.show();
        } else if (v.getId() == R.id.mine_ruzhu) {//商家入驻
            if (contactPresenter == null) contactPresenter = new ContactPresenter(this.tag, this);
            contactPresenter.request();
            ActivityHelper.startActivity(getActivity(), ApplyGoodsActivity.class, false);
        } else if (v.getId() == R.id.account_tv) {//复制账号id
            ToastUtils.show("商家ID已复制");
            UserInfo userInfo = AMTApplication.getUserInfo();
            ClipboardUtils.copy(getActivity(), userInfo.getUserId() + "");
        } else if (v.getId() == R.id.copy_tv) {//复制id
            ToastUtils.show("商家ID已复制");
            UserInfo userInfo = AMTApplication.getUserInfo();
            ClipboardUtils.copy(getActivity(), userInfo.getUserId() + "");
        } else if (v.getId() == R.id.item_detail_iv) {// 查看店铺详情动态
            // data is expected as "group|index": the first part picks the list in groupedTrends
            // and the second the trend inside it, so "1|2" is the third trend of the second group.
            String[] ids = ((String) data).split("\\|");
            // A refresh clears the groups before its answer comes, while the list still shows the
            // old rows; a tap in that time is ignored.
            if (Integer.parseInt(ids[0]) >= groupedTrends.size()) return;
            // The index, group and tapped view are kept so the shared-element callback can map the
            // returning image back onto this view.
            clickedIndex = Integer.parseInt(ids[1]);
            clickedGroup = Integer.parseInt(ids[0]);
            clickedView = v;
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class); // 进入大图浏览
            // images gets the trend's whole dynamic_img text, which the callback below splits on
            // "|" to find the image at the returned index.
            intent.putExtra("images", groupedTrends.get(clickedGroup).get(clickedIndex).getDynamic_img());
            intent.putExtra("position", 0);
            intent.putExtra("trend", groupedTrends.get(clickedGroup).get(clickedIndex));
            intent.putExtra("isUserTrend", false);
            startActivity(intent);
        }
    }

    /**
     * This is not filtered by tag, so the contact presenter's requests also show the refresh
     * spinner, and onLoadFinish hides it for either presenter.
     */
    @Override
    public void onLoadStart(String tag) {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onLoadError(String tag, String errCode, String errorMsg) {
        // Answers for other tags, such as the contact presenter's, are ignored here.
        if (!TextUtils.equals(tag, presenterTag)) {
            return;
        }
        // A failed first page or refresh shows the empty page. A failed next page keeps the rows
        // already shown, stops further load-more and shows the error message.
        if (!isLoadingMore) {
            showEmpty(tag);
        } else {
            loadMoreListener.setLoadMoreEnabled(false);
            showToast(errorMsg);
        }
    }

    @Override
    public void onLoadFinish(String tag) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoadSuccess(String tag, Object data) {
        if (!TextUtils.equals(tag, presenterTag)) {
            return;
        }
        List<Trend> trends = (List<Trend>) data;
        if (trends != null && !trends.isEmpty()) {
            // A first page, a refresh or a reload replaces the list; only a plain load-more
            // appends. After a reload, the list therefore holds just that page's trends.
            if (!isLoadingMore || isReload) {
                trendList = trends;
            } else {
                trendList.addAll(trends);
            }
            // 从大图返回时，把共享元素映射回点击的图片
            ActivityCompat.setExitSharedElementCallback(getActivity(),
                    new SharedElementCallback() {
                        // Runs when returning from the image viewer and reads the index that
                        // reenter stored from the viewer's result.
                        @Override
                        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                            // With no stored result or no tapped view, the system's own mapping is
                            // left unchanged.
                            if (reenterBundle == null || clickedView == null) {
                                return;
                            }
                            int position = reenterBundle.getInt("index", 0);
                            // Clearing both collections drops the default name-based mapping, so
                            // only the one pair added below takes part. If the view has been
                            // detached, no pair is added at all.
                            sharedElements.clear();
                            names.clear();
                            if (clickedView.getParent() == null || clickedView.getParent().getParent() == null) {// 空指针异常
                                return;
                            }
                            // The shared-element name is the image address at the returned index
                            // in the "|"-separated dynamic_img. With "a|b|c" and index 2, "c" is
                            // mapped to the tapped view.
                            sharedElements.put(groupedTrends.get(clickedGroup).get(clickedIndex).getDynamic_img().split("\\|")[position], clickedView);
                            // Clearing the bundle makes this mapping happen once per return. Later
                            // exits use the default mapping until reenter stores a new result.
                            reenterBundle = null;
                        }
                    });


            // Both lists are rebuilt from the whole trendList on every success rather than
            // patched, so group and item indexes match the map passed to the adapter below.
            groupedTrends = new ArrayList<>();// 清空分组
            dateKeys = new ArrayList<>();

            dateTrendMap = groupByDate(trendList);
            // Entries come out in the LinkedHashMap's sorted order, so dateKeys.get(n) and
            // groupedTrends.get(n) always describe the same date.
            for (Map.Entry<String, List<Trend>> entry : dateTrendMap.entrySet()) {
                dateKeys.add(entry.getKey());
                groupedTrends.add(entry.getValue());
            }
            showTrends(dateTrendMap);
        } else {
            // An empty answer to load more means there is no further page, so page steps back to
            // the last page that had data. An empty first page shows the empty view.
            if (!isLoadingMore) {
                showEmpty(tag);
            } else {
                page--;
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {

        // onLoadSuccess and onLoadError check this presenter tag, so only this presenter's answers
        // change the list.
        trendPresenter = new TrendListPresenter(presenterTag, this);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);

        seeAdapter = new TrendListAdapter(getActivity(), this, true, 54);
        loadMoreListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Load more waits while a refresh runs, so a next-page request cannot overlap a
                // page-1 reload and mix their pages.
                if (!swipeRefresh.isRefreshing()) {
                    requestTrends(true, false);
                }
            }
        };

        seeRecycler.addOnScrollListener(loadMoreListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        seeRecycler.setHasFixedSize(false);
        seeRecycler.setLayoutManager(layoutManager);
        seeRecycler.setAdapter(seeAdapter);

        // Asks for page 1, which also turns load-more on.
        requestTrends(false, false);  // 发送请求
    }

    @Override
    protected void initListener() {
        ClickUtils.setOnClick(kefuText, this);
        ClickUtils.setOnClick(ruzhuText, this);
        ClickUtils.setOnClick(settingText, this);
        ClickUtils.setOnClick(copyButton, this);
        ClickUtils.setOnClick(accountText, this);
        // Long-pressing the name copies the nickname with its own message. The handler returns
        // false, so the long press is not reported as consumed.
        nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityHelper.copyText(getActivity(), AMTApplication.getUserInfo().getNickName(), "商家名称复制成功", v);
                return false;
            }
        });
        accountText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityHelper.copyText(getActivity(), AMTApplication.getUserInfo().getUserId(), "商家ID已复制", v);
                return false;
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registering here lets the @RxSubscribe methods below receive events; onDestroy
        // unregisters.
        RxBus.getDefault().register(this);
        copyButton = view.findViewById(R.id.copy_tv);
        headImage = view.findViewById(R.id.head_iv);
        kefuText = view.findViewById(R.id.mine_kefu);
        nameText = view.findViewById(R.id.name_tv);
        accountText = view.findViewById(R.id.account_tv);
        settingText = view.findViewById(R.id.mine_setting);
        ruzhuText = view.findViewById(R.id.mine_ruzhu);
        listLayout = view.findViewById(R.id.rl_list);
        swipeRefresh = view.findViewById(R.id.myswiperefresh);
        seeRecycler = view.findViewById(R.id.see_rv);
        emptyContainer = view.findViewById(R.id.nestedscrollview_empty);
        emptyView = view.findViewById(R.id.public_empty_view);
        ShadowUtils.setCornerShadow(listLayout, 0, 0, 10, 10, 0, 0, R.color.color_212e46);// 列表区域圆角阴影背景
    }


    /**
     * Event 14 refills the header from the stored user info. The head image is loaded only when
     * its address is not empty, so an empty address keeps the old picture.
     */
    @RxSubscribe(code = 14, observeOnThread = EventThread.MAIN)
    public void loginSuc(String msg) {
        UserInfo userInfo = AMTApplication.getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getHeadImg())) {
            ImageLoader2.getInstance().loadImage(headImage, 0, userInfo.getHeadImg(), 0, ActivityHelper.getColor(R.color.color_ffffff), 2, null);
        }
        nameText.setText(userInfo.getNickName());
        accountText.setText("账号: " + userInfo.getUserId());
    }

    /**
     * Unregistering ends the RxBus subscriptions made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // The groups are emptied at once, before the new page arrives. The guard in onClick relies
        // on this to drop taps on rows left over from the old list.
        groupedTrends = new ArrayList<>();// 清空分组
        dateKeys = new ArrayList<>();
        requestTrends(false, false);
    }


    /**
     * The header is refilled from the stored user info each time the fragment is shown, so changes
     * made elsewhere appear without an event.
     */
    @Override
    protected void onShow() {
        isInit = true;
        UserInfo userInfo = AMTApplication.getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getHeadImg())) {
            ImageLoader2.getInstance().loadImage(headImage, 0, userInfo.getHeadImg(), 0, ActivityHelper.getColor(R.color.color_ffffff), 2, null);
        }
        nameText.setText(userInfo.getNickName());
        accountText.setText("账号: " + userInfo.getUserId());
    }

    @Override
    protected void onHide() {
        isInit = false;
    }

    @Override
    protected void onLazyLoad() {
        isInit = true;
        // The header is filled here only while isInitData is set. Clearing the flag means later
        // lazy loads skip this step.
        if (isInitData) {
            isInitData = false;
            UserInfo userInfo = AMTApplication.getUserInfo();
            if (!TextUtils.isEmpty(userInfo.getHeadImg())) {
                ImageLoader2.getInstance().loadImage(headImage, 0, userInfo.getHeadImg(), 0, ActivityHelper.getColor(R.color.color_ffffff), 2, null);
            }
            nameText.setText(userInfo.getNickName());
            accountText.setText("账号: " + userInfo.getUserId());
        }
    }

    /**
     * Event 5 carries the image viewer's result. Its extras are copied and kept until the
     * shared-element callback reads "index" from them.
     */
    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent data) {
        reenterBundle = new Bundle(data.getExtras());
    }


    /**
     * Event 185 runs the same refresh as a swipe.
     */
    @RxSubscribe(code = 185, observeOnThread = EventThread.MAIN)
    public void refreshSee(String data) {
        onRefresh();
    }


    /**
     * Compares date keys as plain strings in reverse, so the larger key comes first. This orders
     * dates correctly only when keys have equal width with the largest unit first. "noTime" starts
     * with a letter, which sorts above any digit, so it would come before every dated key.
     */
    static class TrendDateDescComparator implements Comparator<Map.Entry<String, List<Trend>>> {
        @Override
        public int compare(Map.Entry<String, List<Trend>> o1, Map.Entry<String, List<Trend>> o2) {
            //日期降序排序，日期大的在前
            return o2.getKey().compareTo(o1.getKey());
        }
    }

    /**
     * 获取公网IP地址
     */
    public void fetchPublicIp() {
        // The request runs on a new thread because blocking network calls are not allowed on the
        // main thread. The result returns to the UI through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection httpConn = null;
                try {
                    url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
                    httpConn = (HttpURLConnection) url.openConnection();
                    // Only a 200 answer is read; any other status ends the thread without a toast.
                    if (httpConn.getResponseCode() == 200) {
                        InputStream in = httpConn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                        StringBuilder responseStrBuilder = new StringBuilder();
                        String inputStr;
                        // Lines are joined with "\n" so the whole body can be searched for the
                        // braces below.
                        while ((inputStr = reader.readLine()) != null)
                            responseStrBuilder.append(inputStr + "\n");
                        in.close();
                        // Only the text from the first "{" through the first "}" is parsed. A body
                        // without such an object gives no address.
                        int start = responseStrBuilder.indexOf("{"), end = responseStrBuilder.indexOf("}");
                        String jsonIp = start >= 0 && end > start ? responseStrBuilder.substring(start, end + 1) : null;
                        String ip = null;
                        if (jsonIp != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonIp);
                                // optString gives an empty string when "cip" is absent, so the
                                // toast can show empty text. The address stays null when no object
                                // was found or parsing failed.
                                ip = jsonObject.optString("cip");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        final String address = ip;
                        // A fragment detached meanwhile has no activity to show the toast on.
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(address);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released in finally, whether the read succeeded, threw an
                    // IOException or got a status other than 200.
                    if (httpConn != null) httpConn.disconnect();
                }
            }
        }.start();

    }


    /**
     * 获取本机局域网IP地址
     */
    public String getLocalIp() {
        // Returns the first address that is neither loopback nor IPv6, in the order the interfaces
        // and their addresses are listed. Returns null when none is found or when listing the
        // interfaces throws SocketException.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipaddress)) {//若是IPv4地址
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

}
