/*
 * Lets the user choose a site. The presenter loads the city sites under a parent id, then their
 * county sites. Cities fill a grid header, and counties fill an expandable list grouped by city.
 * Picking a usable entry splits its spec, stores the site fields with SPUtils and closes the
 * screen. Once location permission is granted, a location lookup can raise an alert offering to
 * switch to a matching county. A keyword search swaps the expandable list for a flat result list,
 * and the delete button on the search box swaps it back.
 */
package com.eldero.android.base.site.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.fenghj.android.utilslibrary.InputMethodUtils;
import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.site.adapter.SiteCityAdapter;
import com.eldero.android.base.site.adapter.SiteCountyAdapter;
import com.eldero.android.base.site.adapter.SiteCountyNewAdapter;
import com.eldero.android.base.site.mvp.SiteConstract;
import com.eldero.android.base.site.mvp.SitePresenter;
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.util.alert.ChangeCityAlert;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.xutils.view.annotation.ViewInject;

/**
 * 功能概述：地区选择 特殊情况（含有县级、定位的城市、当前所在城市）
 */
public class SiteNewActivity extends BaseSwipeBackActivity<SiteConstract.Presenter> implements SiteConstract.View {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.lv_site)
    private ExpandableListView lv_site;
    @ViewInject(R.id.lv_search_site)
    private ListView lv_search_site;
    @ViewInject(R.id.search_tv)
    private TextView search_tv;
    @ViewInject(R.id.search_et)
    private EditTextWithDelete search_et;
    private View headerView;
    private String parid;
    /**
     * Group i of the expandable list is cityList entry i, and its children are lists entry i. The
     * child click handler indexes lists by groupPosition, so the two lists must stay aligned.
     */
    private List<ColumnEntity.ResourceEntity> cityList = new ArrayList<>();
    private List<List<ColumnEntity.ResourceEntity>> lists = new ArrayList<>();
    private SiteCityAdapter cityAdapter;
    private SiteCountyNewAdapter countyNewAdapter;
    private TextView now_city, tv_loc_city;
    private MyGridView gv_city_site;
    /**
     * Current site name read in initData. showLocSite compares it with the located city so it does
     * not offer to switch to the site already chosen.
     */
    private String sitename;
    private List<ColumnEntity.ResourceEntity> searchcountyList = new ArrayList<>();
    private SiteCountyAdapter searchAdapter;

    @Override
    public void setPresenter() {
        presenter = new SitePresenter(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.site_new_activity;
    }

    @Override
    protected void initView() {
        tv_title.setText("站点切换");
        rl_left_back.setOnClickListener(v -> finish());
        // The header is added to lv_site inside initHeaderView before setAdapter runs on the next
        // lines. On older Android versions, adding a list header after setting the adapter throws.
        initHeaderView();
        countyNewAdapter = new SiteCountyNewAdapter(cityList, lists, this);
        lv_site.setAdapter(countyNewAdapter);

        searchAdapter = new SiteCountyAdapter(searchcountyList, this);

        lv_search_site.setAdapter(searchAdapter);

        // Only a county with a non-empty spec and an empty istop is saved; other entries are
        // ignored. Returning true consumes the click either way.
        lv_site.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            ColumnEntity.ResourceEntity entity = lists.get(groupPosition).get(childPosition);
            if (!StringUtils.isEmpty(entity.getSpec())) {//spec不能为空
                if (StringUtils.isEmpty(entity.getIstop())) {//是否有下一级
                    saveSiteData(entity);
                }
            }
            return true;
        });

        // The search list has no header view, so position indexes searchcountyList directly.
        lv_search_site.setOnItemClickListener((parent, view, position, id) -> {
            ColumnEntity.ResourceEntity entity = searchcountyList.get(position);
            if (!StringUtils.isEmpty(entity.getSpec())) {//spec不能为空
                if (StringUtils.isEmpty(entity.getIstop())) {//是否有下一级
                    saveSiteData(entity);
                }
            }
        });

        // The location lookup starts only when the permission is granted. On denial or close,
        // tv_loc_city keeps its layout text.
        HiPermission.create(this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onDeny(String permission, int position) {

            }

            @Override
            public void onGuarantee(String permission, int position) {
                presenter.getLocMsg();
            }
        });

        //搜索按钮点击事件
        search_tv.setOnClickListener(v -> {
            String key = search_et.getText().toString();
            if (!StringUtils.isEmpty(key)) {
                // Searches only within the city entries currently loaded. Results come back
                // through showSearchSite.
                presenter.findCityByKey(cityList, key);
            } else {
                ToastUtils.showShort("请输入关键字");
            }
        });

        //x点击事件
        search_et.setOnDeleteListener(() -> {
            // Clearing the box restores the grouped list without refreshing its data.
            lv_site.setVisibility(View.VISIBLE);
            lv_search_site.setVisibility(View.GONE);
        });

        //键盘的搜索按钮
        search_et.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the IME send action and a hardware Enter key. Returning true stops the
            // keyboard from also processing the event.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String key = search_et.getText().toString();
                if (!StringUtils.isEmpty(key)) {
                    presenter.findCityByKey(cityList, key);
                } else {
                    ToastUtils.showShort("请输入关键字");
                }
                return true;
            }
            return false;
        });
    }

    //初始化头部
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.site_header_view_new, null, false);
        gv_city_site = headerView.findViewById(R.id.gv_city_site);
        tv_loc_city = headerView.findViewById(R.id.tv_loc_city);
        now_city = headerView.findViewById(R.id.now_city);
        cityAdapter = new SiteCityAdapter(cityList, this);
        gv_city_site.setAdapter(cityAdapter);

        // Unlike the two list handlers, a grid city is saved with only the spec check and no istop
        // check.
        gv_city_site.setOnItemClickListener((parent, view, position, id) -> {
            ColumnEntity.ResourceEntity entity = cityList.get(position);
            if (!StringUtils.isEmpty(entity.getSpec())) {//spec不能为空
                saveSiteData(entity);
            }
        });

        tv_loc_city.setOnClickListener(v -> {

        });

        now_city.setOnClickListener(v -> finish());

        lv_site.addHeaderView(headerView);
    }

    //保存站点数据，spec 格式为 webid_siteid_citycode
    private void saveSiteData(ColumnEntity.ResourceEntity entity) {
        InputMethodUtils.hideSoftInput(this);
        // For a spec of "a_b_c", webid is "a", siteid is "b" and citycode is "c". Parts after the
        // third are ignored. With fewer than three parts nothing is stored and the screen stays
        // open.
        String[] spec = entity.getSpec().split("_");
        if (spec.length > 2) {
            String webid = spec[0];
            String siteid = spec[1];
            String citycode = spec[2];
            String cityName = entity.getResourceName();

            // A name such as "X本级" is stored as "X". replace removes every occurrence, not only
            // the suffix.
            if (cityName.endsWith("本级")) {
                cityName = cityName.replace("本级", "");
            }

            // All values are written before finish(), so the next screen reads the new site.
            SPUtils.init().put("webid", webid);
            SPUtils.init().put("siteid", siteid);
            SPUtils.init().put("sitename", cityName);//显示的站点的名称
            SPUtils.init().put("citycode", citycode);//区域代码
            SPUtils.init().put("clunmid", entity.getResourceId());//用来存放clumnid
            SPUtils.init().put("invernttype", entity.getInventtype());
            SPUtils.init().put("spec", entity.getSpec());
            finish();
        }
    }

    @Override
    protected void initData() {
        // Set by intentActivity; it is null if the activity is started another way.
        parid = getIntent().getStringExtra("parid");
        presenter.getCitySite(parid);
        // Falls back to "河北省" when no site has been stored. now_city is created in initHeaderView,
        // so initView must already have run.
        sitename = (String) SPUtils.init().get("sitename", "河北省");
        now_city.setText(sitename);
    }

    public static void intentActivity(Activity activity, String parid) {
        Intent intent = new Intent(activity, SiteNewActivity.class);
        intent.putExtra("parid", parid);
        activity.startActivity(intent);
    }

    @Override
    public void showCitySite(List<ColumnEntity.ResourceEntity> list) {
        // A null or empty result is ignored, and no county request is made.
        if (list != null && list.size() > 0) {
            presenter.getCoutySites(list);
        }
    }

    @Override
    public void showSiteCounty(List<ColumnEntity.ResourceEntity> list) {

    }

    @Override
    public void showLocSite(AMapLocation aMapLocation) {
        // An error code of 0 means the location succeeded.
        if (aMapLocation.getErrorCode() == 0) {
            // noshow holds a city name to stop offering; an empty default matches no non-empty
            // located city.
            String noshow = SPUtils.init().getString("noshow", "");
            String loc_msg = aMapLocation.getCity();
            String province = aMapLocation.getProvince();
            if (!StringUtils.isEmpty(loc_msg)) {//定位的城市非空
                tv_loc_city.setText(province + "." + loc_msg);
                // The alert is skipped when the located city equals the ignored city or the
                // current site name.
                if (!noshow.equals(loc_msg) && !loc_msg.equals(sitename)) {//定位的城市不等于已经显示忽略的城市,不等于当前选择的城市
                    for (int i = 0; i < lists.size(); i++) {//遍历所有的地区的站点，找出与最新定位的城市相对应的站点
                        List<ColumnEntity.ResourceEntity> county_list = lists.get(i);//县级站点
                        for (ColumnEntity.ResourceEntity entity : county_list) {
                            // Uses a substring match on the county name. The first match, scanning
                            // groups in order, wins. Counties without a spec are passed over.
                            if (entity.getResourceName().contains(loc_msg) && !StringUtils.isEmpty(entity.getSpec())) {//找出当前的地区
                                //弹出切换城市提示框
                                new ChangeCityAlert(this, () -> saveSiteData(entity), province, loc_msg).show();
                                // Only one alert is shown per location result.
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            tv_loc_city.setText("定位失败");
            Toast.makeText(this, "定位失败，请检查权限是否开启！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showSearchSite(List<ColumnEntity.ResourceEntity> list) {
        // An empty result leaves whichever list is showing and only toasts.
        if (list.size() > 0) {
            lv_site.setVisibility(View.GONE);
            lv_search_site.setVisibility(View.VISIBLE);
            searchcountyList.clear();
            searchcountyList.addAll(list);
            searchAdapter.dataChage(searchcountyList);
        } else {
            ToastUtils.showShort("未检索到您所查找的信息");
        }
    }

    @Override
    public void showSiteCounties(List<ColumnEntity.ResourceEntity> parList, List<List<ColumnEntity.ResourceEntity>> sonLists) {
        // Both lists are cleared and refilled in place, so click handlers and the presenter search
        // keep reading the current data.
        cityList.clear();
        cityList.addAll(parList);
        cityAdapter.dataChage(cityList);

        lists.clear();
        lists.addAll(sonLists);

        // The adapter receives the presenter's lists directly, while the handlers index the copies
        // in cityList and lists, which hold the same elements in the same order.
        countyNewAdapter.dataChange(parList, sonLists);
    }
}
