/*
 * Screen for choosing the current site from a list of cities and their sub-areas, with keyword
 * search and location-based picking. A presenter loads the city list into a header grid and a side
 * letter bar, then loads the sub-area rows into the main list. Search results replace the main
 * list in a separate list until the search text is deleted. Any pick, whether from the grid, the
 * located city, the main list or search, goes through saveSiteData. It stores the site fields in
 * shared preferences and closes the screen.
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
import com.eldero.android.base.column.ColumnEntity.ResourceEntity;
import com.eldero.android.base.site.adapter.SiteCityAdapter;
import com.eldero.android.base.site.adapter.SiteCountyAdapter;
import com.eldero.android.base.site.mvp.SiteConstract;
import com.eldero.android.base.site.mvp.SitePresenter;
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;
import com.eldero.android.util.other.SideBar;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.xutils.view.annotation.ViewInject;

public class SiteActivity extends BaseSwipeBackActivity<SiteConstract.Presenter> implements SiteConstract.View {

    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private MyGridView gv_city_site; //地市
    private TextView tv_loc_city; //定位
    private TextView now_city; //当前城市
    @ViewInject(R.id.search_et)
    private EditTextWithDelete search_et;
    @ViewInject(R.id.search_tv)
    private TextView search_tv;
    @ViewInject(R.id.lv_search_site)
    private ListView lv_search_site;
    /**
     * Shared by the header grid, the side bar labels, the located-city lookup and the keyword
     * search, and filled only by showCitySite.
     */
    private List<ResourceEntity> cityList = new ArrayList<>(); //地市列表
    /**
     * Backs lv_site, whose row 0 is the header, so list position p maps to index p-1 here.
     */
    private List<ResourceEntity> countyList = new ArrayList<>(); //下级列表
    private SiteCityAdapter cityAdapter;
    private SiteCountyAdapter adapter;
    private SiteCountyAdapter searchAdapter;
    /**
     * Backs lv_search_site, which has no header, so click positions map directly to indexes.
     */
    private List<ResourceEntity> searchcountyList = new ArrayList<>();

    @ViewInject(R.id.lv_site)
    private ListView lv_site;
    @ViewInject(R.id.city_bar)
    private SideBar city_bar;

    /**
     * Parent id taken from the launching intent and passed to the presenter to load the city list.
     */
    private String parid;
    private String sitename;


    @Override
    public void setPresenter() {
        presenter = new SitePresenter(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.site_activity;
    }

    @Override
    protected void initView() {
        tv_title.setText("站点切换");
        rl_left_back.setOnClickListener(v -> SiteActivity.this.finish());
        // The header is attached here, before lv_site gets its adapter; older Android versions
        // reject addHeaderView after setAdapter.
        initHeaderView();
        adapter = new SiteCountyAdapter(countyList,this);
        lv_site.setAdapter(adapter);
        searchAdapter = new SiteCountyAdapter(searchcountyList,this);
        lv_search_site.setAdapter(searchAdapter);
        //下级列表点击，position 0 是header
        lv_site.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header and is skipped; e.g. position 3 reads countyList index 2.
            // Only rows with a spec and an empty istop are selectable.
            if (position > 0 && countyList.size() > position-1) {
                ResourceEntity sonEntity = countyList.get(position-1);
                if (!StringUtils.isEmpty(sonEntity.getSpec()) && StringUtils.isEmpty(sonEntity.getIstop())) {
                    saveSiteData(sonEntity);
                }
            }
        });
        lv_search_site.setOnItemClickListener(((parent, view, position, id) -> {
            // No header offset is needed here, so the position is used as the index unchanged.
            ResourceEntity searchEntity = searchcountyList.get(position);
            if (!StringUtils.isEmpty(searchEntity.getSpec()) && StringUtils.isEmpty(searchEntity.getIstop())) {
                saveSiteData(searchEntity);
            }
        }));
        //滚动栏选择
        city_bar.setOnTouchingLetterChangedListener(s -> {
            // The adapter index is shifted by one to skip the header, e.g. a section starting at
            // data index 4 scrolls to list row 5.
            int position = adapter.getPositionForSection(s.charAt(0)) + 1; //+1是增加了一个listview的header
            if (position != -1) {
                lv_site.setSelection(position);
            } else {
                lv_site.setSelection(0);
            }
        });
        //定位
        HiPermission.create(SiteActivity.this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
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

        /*** 关键字搜索 ***/
        search_tv.setOnClickListener(v -> {
            // The search runs over the loaded cityList, and results come back through
            // showSearchSite.
            String key = search_et.getText().toString();
            if (!StringUtils.isEmpty(key)) {
                presenter.findCityByKey(cityList,key);
            } else {
                ToastUtils.showShort("请输入关键字");
            }
        });

        // Deleting the search text brings back the main list and side bar and hides the results.
        search_et.setOnDeleteListener(() -> {
            lv_site.setVisibility(View.VISIBLE);
            city_bar.setVisibility(View.VISIBLE);
            lv_search_site.setVisibility(View.GONE);
        });

        search_et.setOnEditorActionListener((v, actionId, event) -> {
            boolean flag = false;
            // Either the IME send action or an Enter key event runs the search; returning true
            // marks the event as consumed.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String key = search_et.getText().toString();
                if (!StringUtils.isEmpty(key)) {
                    presenter.findCityByKey(cityList,key);
                } else {
                    ToastUtils.showShort("请输入关键字");
                }
                flag = true;
            }
            return flag;
        });
    }

    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.site_header_view,null,false);
        gv_city_site = headerView.findViewById(R.id.gv_city_site);
        tv_loc_city = headerView.findViewById(R.id.tv_loc_city);
        now_city = headerView.findViewById(R.id.now_city);
        cityAdapter = new SiteCityAdapter(cityList, this);
        gv_city_site.setAdapter(cityAdapter);
        gv_city_site.setOnItemClickListener((parent, view, position, id) -> {
            // Grid picks need only a spec; the istop check used by the list rows is not applied.
            ResourceEntity entity = cityList.get(position);
            if (!StringUtils.isEmpty(entity.getSpec())) {
                saveSiteData(entity);
            }
        });
        tv_loc_city.setOnClickListener(v -> {
            // The located name must equal a city name exactly, and the failure placeholder is
            // skipped. Only the first matching city with a spec is saved.
            String loc_msg = tv_loc_city.getText().toString();
            if (!StringUtils.isEmpty(loc_msg) && !loc_msg.equals("定位失败")) {
                for (ResourceEntity entity : cityList) {
                    if (entity.getResourceName().equals(loc_msg) && !StringUtils.isEmpty(entity.getSpec())) {
                         saveSiteData(entity);
                         break;
                    }
                }
            }
        });
        now_city.setOnClickListener(v -> {
            // Tapping the current city closes the screen without changing the stored site.
            SiteActivity.this.finish();
        });
        lv_site.addHeaderView(headerView);
    }

    private void saveSiteData(ResourceEntity entity) {
        InputMethodUtils.hideSoftInput(SiteActivity.this);
        // The spec is read as underscore-separated webid, siteid and citycode, e.g. "a_b_c" gives
        // webid a, siteid b, citycode c. Parts after the third are ignored, and with fewer than
        // three nothing is saved and the screen stays open.
        String[] spec = entity.getSpec().split("_");
        if (spec.length > 2) {
            String webid = spec[0];
            String siteid = spec[1];
            String citycode = spec[2];
            String cityName = entity.getResourceName();
            // A name ending in the 本级 suffix is stored without it, e.g. "X本级" becomes "X".
            if (cityName.endsWith("本级")) {
                cityName = cityName.replace("本级","");
            }
            //存储
            SPUtils.init().put("webid", webid);
            SPUtils.init().put("siteid", siteid);
            SPUtils.init().put("sitename", cityName);
            SPUtils.init().put("citycode", citycode);
            SiteActivity.this.finish();
        }
    }

    @Override
    protected void initData() {
        // now_city is assigned only in initHeaderView, so this needs initView to have run first.
        parid = getIntent().getStringExtra("parid");
        presenter.getCitySite(parid);
        // If no site name has been saved yet, the default province name is shown.
        sitename = (String) SPUtils.init().get("sitename", "河北省");
        now_city.setText(sitename);
    }


    /**
     * Static launcher; parid is the extra that initData reads back.
     */
    public static void intentActivity(Activity activity, String parid) {
        Intent intent = new Intent(activity, SiteActivity.class);
        intent.putExtra("parid", parid);
        activity.startActivity(intent);
    }


    @Override
    public void showCitySite(List<ResourceEntity> list) {
        // A null or empty result is ignored, so the previous cities, side bar and sub-areas stay
        // as they were.
        if (list != null && list.size() > 0) {
            this.cityList.clear();
            cityList.addAll(list);
            cityAdapter.dataChage(cityList);
            // The sub-area rows load asynchronously and arrive through showSiteCounty. The bar
            // labels are built now from the city names.
            presenter.getCountySite(cityList); //获取所有地市下级列表
            seTSiderBar(); //实现滑动列表
        }
    }

    private void seTSiderBar() {
        // One label per city, in cityList order.
        String[] strs = new String[cityList.size()];
        for (int i = 0; i < cityList.size(); i++) {
            strs[i] = cityList.get(i).getResourceName();
        }
        city_bar.setLabels(strs);
    }

    @Override
    public void showSiteCounties(List<ResourceEntity> parList, List<List<ResourceEntity>> sonLists) { }

    @Override
    public void showSiteCounty(List<ResourceEntity> list) {
        // An empty result hides the side bar but keeps the rows already in countyList.
        if (list.size() > 0) {
            countyList.clear();
            countyList.addAll(list);
            adapter.dataChage(countyList);
            city_bar.setVisibility(View.VISIBLE);
        } else {
            city_bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLocSite(AMapLocation aMapLocation) {
        // Error code 0 means success and the city name is shown. Otherwise the failure text is
        // set, and the tv_loc_city click handler skips that text.
        if (aMapLocation.getErrorCode() == 0) {
            if (aMapLocation.getProvince().equals("河北省")) {
                tv_loc_city.setText(aMapLocation.getCity());
            } else {
                tv_loc_city.setText(aMapLocation.getCity());
            }
        } else {
            tv_loc_city.setText("定位失败");
            Toast.makeText(SiteActivity.this, "定位失败，请检查权限是否开启！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showSearchSite(List<ResourceEntity> list) {
        // Non-empty results swap the main list and side bar for the results list. An empty result
        // keeps the current view and only shows a toast.
        if (list.size() > 0) {
            lv_site.setVisibility(View.GONE);
            city_bar.setVisibility(View.GONE);
            lv_search_site.setVisibility(View.VISIBLE);
            searchcountyList.clear();
            searchcountyList.addAll(list);
            searchAdapter.dataChage(searchcountyList);
        } else {
            ToastUtils.showShort("未检索到您所查找的信息");
        }

    }


}
