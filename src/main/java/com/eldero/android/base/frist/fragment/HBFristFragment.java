/*
 * Drives the home tab: it sizes the banner, tool strip and service grid from the screen and page
 * size, asks the presenter for the home column list, and sends each returned column, by its spec,
 * into a further presenter request. The presenter answers through the show callbacks, which fill
 * the banner pager, the notice lines, the horizontal tool grid and the service grid. Site id, web
 * id and city code come from SPUtils preferences in initData and are read again in onResume, where
 * a changed site name triggers a new site index request. Pull to refresh repeats the column
 * request, and showGovServices or showToast ends the refresh indicator.
 */
package com.eldero.android.base.frist.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.StringUtils;
import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.frist.adapter.GovServiceGridViewAdapter;
import com.eldero.android.base.frist.adapter.GovToolGridViewAdapter;
import com.eldero.android.base.frist.adapter.InfolistBannerAdapter;
import com.eldero.android.base.frist.mvp.FristContract;
import com.eldero.android.base.frist.mvp.FristPresenter;
import com.eldero.android.base.infolist.activity.InfoListActivity;
import com.eldero.android.base.infolist.mvp.InfoListEntity;
import com.eldero.android.base.light.activity.LightActivity;
import com.eldero.android.base.site.activity.SiteNewActivity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.config.BaseConfig;
import com.eldero.android.platform.base.BaseFragment;
import com.eldero.android.platform.widget.AutoScrollViewPager;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.util.indicator.CircleIndicator;
import com.eldero.android.util.other.DensityUtils;
import com.eldero.android.util.other.OtherUtils;
import com.eldero.android.util.refresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 主页
 */
public class HBFristFragment extends BaseFragment<FristContract.Presenter> implements FristContract.View {
    /**
     * Bundle key under which newInstance stores the channel id that initData reads back into
     * columnid.
     */
    public static final String CHANNEL_ID = "CHANNEL_ID";

    @ViewInject(R.id.top_rl)
    private RelativeLayout top_rl;

    @ViewInject(R.id.banner_viewpager)
    private AutoScrollViewPager banner_viewpager;
    @ViewInject(R.id.indicator)
    private CircleIndicator indicator;
    private InfolistBannerAdapter mBannerAdapter;

    @ViewInject(R.id.rl_site)
    private LinearLayout rl_site;
    @ViewInject(R.id.site_name)
    private TextView site_name;
    @ViewInject(R.id.ll_notice)
    private LinearLayout ll_notice;
    @ViewInject(R.id.notice_info_01)
    private TextView notice_info_01;
    @ViewInject(R.id.notice_info_02)
    private TextView notice_info_02;
    @ViewInject(R.id.hscrollview)
    private HorizontalScrollView hscrollview;
    @ViewInject(R.id.hb_function_gv)
    private MyGridView hb_function_gv;
    @ViewInject(R.id.hb_hot_app)
    private MyGridView hb_hot_app;

    @ViewInject(R.id.swipe_refresh)
    private PullRefreshLayout swipe_refresh;

    @ViewInject(R.id.banner_rl)
    private RelativeLayout banner_rl;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.frist_page)
    private RelativeLayout frist_page;

    @ViewInject(R.id.xz_image)
    private ImageView xz_rukou;
    @ViewInject(R.id.zx_view)
    private View zx_view;
    /**
     * Read from preferences in onResume, passed to presenter.getchiled and appended as cateid to
     * the page opened by the showxz entry.
     */
    private String clunmid = "";
    private String inventtype = "";
    private String spec = "";
    /**
     * Default site name, compared in onResume with the stored name to detect that the site was
     * switched.
     */
    private String sitename = "河北省";
    private String citycode = "130000";
    private String columnid = "";
    /**
     * Count of banners last shown, 0 after an empty or null list; onResume and onPause start and
     * stop auto scroll only when it is above 1.
     */
    private int bannerSize = 0;

    /**
     * Set from the notice column; while it is empty, taps on the notice area are ignored.
     */
    private String noticeid = "";
    private String noticetitle = "";
    private String siteid = "";
    /**
     * Resource id of the index column, persisted as sitePid and passed to the site picker; empty
     * until that column arrives.
     */
    private String sitePid = "";
    private String webid = "";
    /**
     * Tool item width in pixels, computed by setGridViewHorizontal before showGovTools builds the
     * adapter that receives it.
     */
    private int hotItemWidth = 0;
    /**
     * Page height last used for the service row height, so the global layout listener can skip
     * recalculating when the height has not changed.
     */
    private int mWindowHeight = 0;
    /**
     * Height of each service grid item, handed to the service adapter at creation and through
     * viewChange.
     */
    private int itemheight = 0;

    //便民工具
    private GovToolGridViewAdapter govToolAdapter;
    /**
     * Grid positions in hb_function_gv index into this list, so it is refilled before the adapter
     * is replaced.
     */
    private List<ColumnEntity.ResourceEntity> gov_tools = new ArrayList<>();
    //便捷服务
    private GovServiceGridViewAdapter govServiceAdapter;
    /**
     * The same list instance is handed to the service adapter and to dataChagne, and click
     * positions index into it.
     */
    private List<ColumnEntity.ResourceEntity> gov_services = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.hb_frist_fragment;
    }

    @Override
    protected void initView() {
        // The entry image and the top bar are sized first, so the first layout pass already uses
        // these sizes.
        setXzSize();
        setTopViewMargins(top_rl, getActivity());
        swipe_refresh.setOnRefreshListener(() -> {
            requestDate();
        });
        swipe_refresh.setRefreshStyle(3);
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.color_cs_01), getResources().getColor(R.color.color_cs_02)
                , getResources().getColor(R.color.color_cs_03), getResources().getColor(R.color.color_cs_04));
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) banner_rl.getLayoutParams();
        // Banner height is a third of the screen width, for example 1080 px wide gives 360 px.
        int bannerHeight = DensityUtils.getScreenW(getActivity()) / 3;
        bannerParams.height = bannerHeight;
        banner_rl.setLayoutParams(bannerParams);
        banner_viewpager.setInterval(BaseConfig.BANNER_INTERVAL);
        banner_viewpager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
        // Runs on every layout pass; passing false recalculates the service row height only when
        // the page height has changed.
        frist_page.getViewTreeObserver().addOnGlobalLayoutListener(() -> setServiceItemHeight(false));

        rl_site.setOnClickListener(v -> SiteNewActivity.intentActivity(getActivity(),sitePid));
        rl_search.setOnClickListener(v -> HBWebViewActivity.intentActivity(getActivity(), "http://www.hbzwfw.gov.cn/hbzwjk/hebei/apps/hbzwfwapp/view/hssearch.html", "全文搜索", "0", "1"));

    }

    //顶部栏下移出状态栏的高度
    public static void setTopViewMargins(final RelativeLayout top_bar, final Activity activity) {
        // The top bar is pushed below the status bar only on API 17 and up, matching
        // setServiceItemHeight, which subtracts the status bar height only on those levels.
        if (Build.VERSION.SDK_INT >= 17 && top_bar != null && activity != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_bar.getLayoutParams();
            params.setMargins(0, DensityUtils.getStatusBarHeight(activity), 0, 0);
            top_bar.setLayoutParams(params);
        }
    }

    @Override
    protected void initData() {
        ll_notice.setOnClickListener(view -> {
            // isFastDoubleClick drops repeated taps, so a double tap does not open the notice list
            // twice.
            if (!OtherUtils.isFastDoubleClick()&&!TextUtils.isEmpty(noticeid)){
                InfoListActivity.intentActivity(getActivity(),noticeid,noticetitle);;
            }
        });
        hb_function_gv.setOnItemClickListener((parent, view, position, id) -> {
            // Adds webid and citycode as query parameters, joining with & when the address already
            // has a ?; for example a?x=1 becomes a?x=1&webid=1&citycode=130000, while a becomes
            // a?webid=1&citycode=130000.
            if (gov_tools.get(position).getLightappurl().contains("?")) {
                HBWebViewActivity.intentActivity(getActivity(), gov_tools.get(position).getLightappurl() + "&webid=" + webid + "&citycode=" + citycode, gov_tools.get(position).getResourceName(), "0", "0");
            } else {
                HBWebViewActivity.intentActivity(getActivity(), gov_tools.get(position).getLightappurl() + "?webid=" + webid + "&citycode=" + citycode, gov_tools.get(position).getResourceName(), "0", "0");
            }
        });

        hb_hot_app.setOnItemClickListener((parent, view, position, id) -> {
            ColumnEntity.ResourceEntity entity = gov_services.get(position);
            // The entry named 更多 opens the light app list instead of a web page.
            if (entity.getResourceName().equals("更多")) {
                LightActivity.intentActivity(getActivity());
            } else {
                HBWebViewActivity.intentActivity(getActivity(), gov_services.get(position).getLightappurl(), gov_services.get(position).getResourceName(), "0", "0");
            }
        });
        // Stored values replace the field defaults; with nothing saved, siteid is empty, webid is
        // 1 and citycode is 130000.
        siteid = (String) SPUtils.init().get("siteid", "");
        webid = (String) SPUtils.init().get("webid", "1");
        citycode = (String) SPUtils.init().get("citycode", "130000");
        // The channel id comes from the arguments set in newInstance.
        columnid = getArguments().getString(CHANNEL_ID, "");
        // getFristColumnList and then requestFristColumnList, through requestDate, both take the
        // same column id; requestDate is also the pull-to-refresh action.
        presenter.getFristColumnList(columnid);
        requestDate();
    }

    @Override
    public void setPresenter() {
        presenter = new FristPresenter();
    }

    private void requestDate() {
        presenter.requestFristColumnList(columnid);
    }

    public static HBFristFragment newInstance(String channelid) {
        HBFristFragment fristFragment = new HBFristFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CHANNEL_ID, channelid);
        fristFragment.setArguments(bundle);
        return fristFragment;
    }

    @Override
    public void showFristColumn(List<ColumnEntity.ResourceEntity> list) {
        if (list != null && list.size() > 0) {
            for (ColumnEntity.ResourceEntity column : list) {
                // Only the specs banner, tool, notice and index lead to a request; columns with
                // any other spec are skipped.
                if (column.getSpec().equals("banner")) {
                    SPUtils.init().put("firstbanner", column.getResourceId());
                    // A stored non-empty bannlistid wins over the banner column id; with
                    // bannlistid 12 and resource id 5, banners are requested for 12, while 5 is
                    // still stored as firstbanner.
                    String bannerClunmid = SPUtils.init().get("bannlistid", "").toString();
                    if (bannerClunmid.equals("")) {
                        bannerClunmid = column.getResourceId();
                    }
                    presenter.getBannerInfoList(bannerClunmid);
                    presenter.requestBannerInfoList(bannerClunmid);
                } else if (column.getSpec().equals("tool")) {
                    presenter.getGovToolList(column.getResourceId());
                } else if (column.getSpec().equals("notice")) {
                    noticeid = column.getResourceId();
                    noticetitle = column.getResourceName();
                    presenter.getNoticeInfoList(column.getResourceId());
                    presenter.requestNoticeInfoList(column.getResourceId());
                } else if (column.getSpec().equals("index")) {
                    sitePid = column.getResourceId();
                    SPUtils.init().put("sitePid",sitePid);
                    // With no stored siteid, the site index is requested by parent id and current
                    // site name; otherwise it is requested by the stored siteid.
                    if (StringUtils.isEmpty(siteid)) {//还未切换过站点
                        presenter.getSiteIndex(sitePid, sitename);
                    } else {//切换过站点
                        presenter.getSiteIndex(siteid);
                    }
                }
            }
        }
    }

    @Override
    public void showGovTools(List<ColumnEntity.ResourceEntity> list) {
        if (list != null && list.size() > 0) {
            // gov_tools is refilled and hotItemWidth is set before the adapter is built, because
            // the adapter takes that width and clicks read this list.
            gov_tools.clear();
            gov_tools.addAll(list);
            setGridViewHorizontal();
            govToolAdapter = new GovToolGridViewAdapter(list, getActivity(), hotItemWidth);
            hb_function_gv.setAdapter(govToolAdapter);
            // The tool strip may have changed height, so the service rows are resized even if the
            // page height is unchanged.
            setServiceItemHeight(true);
        }
    }

    /**
     * Places all tools in one row whose width is item width times count, so the horizontal scroll
     * view can scroll it; with 1080 px width and density 3, five tools get 270 − 30 = 240 px each
     * for 1200 px, and four tools get 270 px each for 1080 px.
     */
    public void setGridViewHorizontal() {
        int size = gov_tools.size();
        if (gov_tools.size() > 4) {
            hotItemWidth = DensityUtils.getScreenW(getActivity()) / 4 - DensityUtils.dip2px(getActivity(), 10f);
        } else {
            hotItemWidth = DensityUtils.getScreenW(getActivity()) / 4;
        }
        int allWidth = hotItemWidth * size;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        hb_function_gv.setLayoutParams(params);
        hb_function_gv.setColumnWidth(hotItemWidth);
        hb_function_gv.setStretchMode(MyGridView.NO_STRETCH);
        hb_function_gv.setNumColumns(size);
    }

    @Override
    public void showGovServices(List<ColumnEntity.ResourceEntity> list) {
        if (list != null && list.size() > 0) {
            gov_services.clear();
            gov_services.addAll(list);
            // itemheight is computed before the first adapter is built so it starts with the
            // current height; later lists reuse that adapter through dataChagne.
            setServiceItemHeight(true);
            if (govServiceAdapter == null) {
                govServiceAdapter = new GovServiceGridViewAdapter(gov_services, getActivity(), itemheight);
                hb_hot_app.setAdapter(govServiceAdapter);
            } else {
                govServiceAdapter.dataChagne(gov_services);
            }
        }
        // Runs even for a null or empty list, so a refresh always ends here.
        swipe_refresh.setRefreshing(false);
    }

    /**
     * Item height is the page height minus banner, tool strip, status bar (API 17+ only) and three
     * 53 dp blocks, split in three; for example 1920 − 360 − 300 − 60 − 477 = 723, giving 241 px.
     */
    private void setServiceItemHeight(boolean sonViewChange) {
        int windowheight = frist_page.getHeight();
        if (windowheight != mWindowHeight || sonViewChange) {
            mWindowHeight = windowheight;
            int bannerheight = banner_rl.getHeight();
            int toolheight = hscrollview.getHeight();
            int topbarheight = DensityUtils.getStatusBarHeight(getActivity());

            int otherheight = DensityUtils.dip2px(getActivity(), 53 + 53 + 53);
            if (Build.VERSION.SDK_INT >= 17) {
                itemheight = (windowheight - bannerheight - toolheight - topbarheight - otherheight) / 3;
            } else {
                itemheight = (windowheight - bannerheight - toolheight - otherheight) / 3;
            }
            // Before the adapter exists, the new height only lives in itemheight, which
            // showGovServices passes at creation.
            if (govServiceAdapter != null) {
                govServiceAdapter.viewChange(itemheight);
            }
        }
    }

    @Override
    public void showBannerInfo(List<InfoListEntity.InfoEntity> bannerInfoList) {
        if (bannerInfoList != null && bannerInfoList.size() > 0) {
            bannerSize = bannerInfoList.size();
            // A new adapter is built on each non-empty list instead of updating the old one.
            mBannerAdapter = new InfolistBannerAdapter(getActivity(), bannerInfoList);
            banner_viewpager.setAdapter(mBannerAdapter);
            indicator.setPageSize(bannerInfoList.size());
            indicator.setViewPager(banner_viewpager);
            // With a single banner there is nothing to page through, so the indicator is hidden.
            // onResume also skips auto scroll in this case. Banners that arrive after onResume
            // start it here.
            if (bannerSize == 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                if (isResumed()) {
                    banner_viewpager.startAutoScroll();
                }
            }
        } else {
            // The previous adapter stays in place, but onResume and onPause stop handling auto
            // scroll.
            bannerSize = 0;
        }
    }

    //通知公告
    @Override
    public void showNoticeInfo(List<InfoListEntity.InfoEntity> noticeInfoList) {
        // Two or more notices fill both lines with the first two titles; one notice sets only the
        // first line, so the second line keeps its earlier text; null or empty changes neither
        // line.
        if (noticeInfoList != null && noticeInfoList.size() >= 2) {
            notice_info_01.setText(noticeInfoList.get(0).getInfotitle());
            notice_info_02.setText(noticeInfoList.get(1).getInfotitle());
        } else if (noticeInfoList != null && noticeInfoList.size() == 1) {
            notice_info_01.setText(noticeInfoList.get(0).getInfotitle());
        }
    }

    @Override
    public void showToast(String msg) {
        // Only the refresh indicator is ended here.
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void showxz(boolean ishas) {
        // The entry image and its divider view are shown or hidden together.
        if (ishas) {
            xz_rukou.setVisibility(View.VISIBLE);
            zx_view.setVisibility(View.VISIBLE);
        } else {
            xz_rukou.setVisibility(View.GONE);
            zx_view.setVisibility(View.GONE);
        }
        // The address uses clunmid as it stands when this runs; onResume updates clunmid before
        // calling getchiled.
        String url = "http://www.hbzwfw.gov.cn/hbzwjk/hebei/apps/hbzwfwapp/view/hb_xzjd_child.html?cateid=" + clunmid;
        xz_rukou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HBWebViewActivity.intentActivity(getActivity(), url, "乡镇列表", "", "");
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerSize is set by showBannerInfo. Auto scroll is started here (or by showBannerInfo
        // when the banners arrive later), only when there is more than one page.
        if (bannerSize > 1) {
            banner_viewpager.startAutoScroll();
        }
        // A stored name that differs from sitename means the site was switched elsewhere; siteid,
        // webid and citycode are then reloaded, the label is updated and the site index is
        // requested again.
        String SiteName = (String) SPUtils.init().get("sitename", "河北省");
        String newSiteid = (String) SPUtils.init().get("siteid", "");
        clunmid = (String) SPUtils.init().get("clunmid", "");
        // Called on every resume, whether or not the site changed.
        presenter.getchiled(clunmid);
        if (!SiteName.equals(sitename)) {//站点是否切换过
            sitename = SiteName;
            siteid = newSiteid;
            webid = (String) SPUtils.init().get("webid", "1");
            citycode = (String) SPUtils.init().get("citycode", "130000");
            site_name.setText(sitename);
            presenter.getSiteIndex(siteid);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the start in onResume, so auto scroll is only stopped when it could have been
        // started.
        if (bannerSize > 1)
            banner_viewpager.stopAutoScroll();
    }

    public void setXzSize() {
        int width = DensityUtils.getScreenW(getActivity());
        // The entry image height is width divided by 6.25, truncated; for example 1080 px wide
        // gives 172 px.
        int height = (int) (width / 6.25);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) xz_rukou.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        xz_rukou.setLayoutParams(layoutParams);
    }


}
