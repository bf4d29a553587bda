/*
 * Builds the personal-center screen: a header with the user's name and level label, a one-row grid
 * of services, a vertical list of services, and a pop-up function menu with share, about and
 * switch-user actions. In initData the fragment asks the presenter for column and to-do data, and
 * the presenter delivers results through showInteract, showDothing, showUserDothingMsg and
 * showUserInfo. These callbacks fill the shared lists behind the two adapters. The dothings list
 * decides whether a tapped service opens or shows a toast. initUser re-reads the user from the
 * presenter on every resume and after logout, and calls the logout listener when no user is
 * returned.
 */
package com.eldero.android.base.user.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.application.activity.AboutUsActivity;
import com.eldero.android.application.activity.ShareUsActivity;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.message.activity.MessageActivity;
import com.eldero.android.base.user.activity.UserRealLavelActivity;
import com.eldero.android.base.user.adapter.UserDothingListViewAdapter;
import com.eldero.android.base.user.adapter.UserInteractGridViewAdapter;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.base.user.mvp.UserDothing;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.user.mvp.UserHomePresenter;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.platform.base.BaseFragment;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.util.other.DensityUtils;
import com.eldero.android.util.other.MyListView;
import com.eldero.android.util.other.OtherUtils;
import com.eldero.android.util.refresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * The presenter field is inherited from BaseFragment and is assigned in setPresenter; every data
 * request in this class goes through it.
 */
public class HBUserHomeFragment extends BaseFragment<UserConstract.UserHomePresenter> implements UserConstract.UserHomeView, View.OnClickListener {
    /**
     * Bundle key that newInstance writes and initData reads back to get the column id.
     */
    public static final String CHANNEL_ID = "CHANNEL_ID";
    @ViewInject(R.id.swipe_refresh)
    private PullRefreshLayout swipe_refresh;
    @ViewInject(R.id.img_user_header)
    private ImageView img_user_header;
    @ViewInject(R.id.txt_user_name)
    private TextView txt_user_name;
    @ViewInject(R.id.tv_authlevel)
    private TextView tv_authlevel;
    @ViewInject(R.id.user_doting)
    private MyGridView user_doting;//横向服务的gridview
    @ViewInject(R.id.user_list_view)
    private MyListView user_list_view;//个人中心各种服务的listview
    @ViewInject(R.id.ll_user_shiming)
    private LinearLayout ll_user_shiming;//个人中心“实名认证”
    @ViewInject(R.id.ll_user_ziliao)
    private LinearLayout ll_user_ziliao;//个人中心“用户资料”
    @ViewInject(R.id.ll_user_xiaoxi)
    private LinearLayout ll_user_xiaoxi;//个人中心“我的消息”
    @ViewInject(R.id.rl_right_set)
    private RelativeLayout rl_right_set;//右上角的选择按钮
    @ViewInject(R.id.ll_function)
    private LinearLayout ll_function;//右上角选择按钮的pop弹窗
    @ViewInject(R.id.txt_share_us)
    private TextView txt_share_us;//pop的分享
    @ViewInject(R.id.txt_about_us)
    private TextView txt_about_us;//pop的关于我们
    @ViewInject(R.id.txt_change_user)
    private TextView txt_change_user;//pop的切换用户
    @ViewInject(R.id.colse)
    private View colse;//点击收起pop的区域
    @ViewInject(R.id.top_rl)
    private RelativeLayout top_rl;
    /**
     * Backs the vertical list adapter and is filled by showDothing; the names are crossed, since
     * this list holds the showDothing data.
     */
    private List<ColumnEntity.ResourceEntity> interactList = new ArrayList<>();
    /**
     * Backs the grid and is filled by showInteract; its size sets the grid's column count and the
     * item width.
     */
    private List<ColumnEntity.ResourceEntity> dothingList = new ArrayList<>();
    private UserDothingListViewAdapter listViewAdapter;
    private UserInteractGridViewAdapter gridViewAdapter;
    /**
     * One pair of alpha animations is built once in initView and reused for every show or hide of
     * the menu.
     */
    private Animation mShowAction, mHiddenAction;
    /**
     * Stays empty until initData reads it from the arguments; pull-to-refresh reuses it for its
     * requests.
     */
    private String columnid = "";
    /**
     * Computed in setGridViewHorizontal and passed to each new grid adapter, so it must be set
     * before the adapter is built.
     */
    private int itemWidth = 0;
    /**
     * Null until initUser runs; onClick and showUserInfo read its user type.
     */
    private UserEntity user;
    /**
     * Null until the first showUserDothingMsg; while it is null, every grid or list tap shows the
     * "no information" toast.
     */
    private List<UserDothing> dothings;


    @Override
    protected int getContentViewId() {
        return R.layout.hb_user_home_fragment;
    }

    /**
     * Adds a top margin equal to the status bar height, only on API 17 and above, and does nothing
     * if either argument is null. The cast requires the bar's layout params to be
     * RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout.
     */
    public static void setTopViewMargins(RelativeLayout top_bar,
                                         Activity activity) {
        if (Build.VERSION.SDK_INT >= 17 && top_bar != null && activity != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_bar
                    .getLayoutParams();
            params.setMargins(0,
                    DensityUtils.getStatusBarHeight(activity), 0, 0);
            top_bar.setLayoutParams(params);
        }
    }

    @Override
    protected void initView() {
        setTopViewMargins(rl_right_set,getActivity());
        // Sets the top area to the status bar height plus 44dp; for example, a 72px status bar at
        // density 3 gives 72 + 132 = 204px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_rl.getLayoutParams();
            params.height = DensityUtils.getStatusBarHeight(getActivity()) + DensityUtils.dip2px(getActivity(), 44);
            top_rl.setLayoutParams(params);
        }
        ll_user_shiming.setOnClickListener(this);
        ll_user_ziliao.setOnClickListener(this);
        ll_user_xiaoxi.setOnClickListener(this);
        img_user_header.setOnClickListener(this);
        txt_share_us.setOnClickListener(this);
        txt_about_us.setOnClickListener(this);
        txt_change_user.setOnClickListener(this);
        // The menu button toggles the menu, while the backdrop view can only hide it.
        rl_right_set.setOnClickListener(v -> toggleFunctionMenu(v));
        colse.setOnClickListener(v -> hideFunctionMenu(v));
        // The adapter holds the interactList instance, which showDothing later clears and refills
        // in place.
        listViewAdapter = new UserDothingListViewAdapter(interactList, getActivity());
        user_list_view.setAdapter(listViewAdapter);
        // fillAfter keeps the final alpha once the 500ms fade ends; visibility is switched right
        // after the animation starts.
        mShowAction = new AlphaAnimation(0f, 1.0f);
        mShowAction.setDuration(500);
        mShowAction.setFillAfter(true);
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(500);
        mHiddenAction.setFillAfter(true);

        //gridview服务点击
        user_doting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A service opens only if some to-do entry has a non-empty title and a name equal
                // to the tapped resource name. The loop does not stop early, but any single match
                // is enough.
                boolean ishave = false;
                if (dothings != null) {
                    for (UserDothing dothing : dothings) {
                        if (!StringUtils.isEmpty(dothing.getDonthingtitle()) && dothing.getDothingname().equals(dothingList.get(position).getResourceName())) {
                            ishave = true;
                        }
                    }
                }
                if (ishave) {
                    // Opens the web view with the resource's light-app URL, using the resource
                    // name as the title.
                    HBWebViewActivity.intentActivity(getActivity(), dothingList.get(position).getLightappurl(), dothingList.get(position).getResourceName(), "0", "0");
                } else {
                    ToastUtils.showShort("您暂无相关信息！");
                }
            }
        });
        //个人中心各种服务点击
        user_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean ishave = false;
                if (dothings != null) {
                    for (UserDothing dothing : dothings) {
                        if (!StringUtils.isEmpty(dothing.getDonthingtitle()) && dothing.getDothingname().equals(interactList.get(position).getResourceName())) {
                            ishave = true;
                        }
                    }
                }
                if (ishave) {
                    // Resources whose name contains "收藏" pass the extra "sc" argument to the web
                    // view; all others use the shorter call.
                    if(interactList.get(position).getResourceName().contains("收藏")){
                        HBWebViewActivity.intentActivity(getActivity(), interactList.get(position).getLightappurl(), interactList.get(position).getResourceName(), "0", "0","sc");
                    }else {
                        HBWebViewActivity.intentActivity(getActivity(), interactList.get(position).getLightappurl(), interactList.get(position).getResourceName(), "0", "0");
                    }
                } else {
                    ToastUtils.showShort("您暂无相关信息！");
                }
            }
        });
        swipe_refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-requests both data sets. The spinner is turned off only in
                // showInteract, and only when it receives a non-null list.
                presenter.requestUserColumn(columnid);
                presenter.reuqestDothingMsg();
            }
        });
        swipe_refresh.setRefreshStyle(3);
        swipe_refresh.setColorSchemeColors(
                getResources().getColor(R.color.color_cs_01),
                getResources().getColor(R.color.color_cs_02),
                getResources().getColor(R.color.color_cs_03),
                getResources().getColor(R.color.color_cs_04));
    }

    /**
     * 显示或隐藏菜单列表
     */
    final void toggleFunctionMenu(View v) {
        // The menu and the backdrop always change visibility together, so the backdrop is visible
        // exactly while the menu is.
        if (ll_function.getVisibility() == View.VISIBLE) {

            ll_function.startAnimation(mHiddenAction);
            ll_function.setVisibility(View.GONE);
            colse.setVisibility(View.GONE);
        } else {

            ll_function.startAnimation(mShowAction);
            ll_function.setVisibility(View.VISIBLE);
            colse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击隐藏菜单列表
     */
    final void hideFunctionMenu(View v) {
        // Acts only when the menu is showing, so tapping the backdrop while the menu is hidden
        // does nothing.
        if (ll_function.getVisibility() == View.VISIBLE) {

            ll_function.startAnimation(mHiddenAction);
            ll_function.setVisibility(View.GONE);
            colse.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initData() {
        // Falls back to an empty id when the key is missing.
        columnid = getArguments().getString(CHANNEL_ID, "");
        // Each data set is asked for twice, once through a get call and once through a request
        // call. Whatever comes back reaches the show* callbacks below.
        presenter.getUserColumnList(columnid);
        //加载数据
        presenter.requestUserColumn(columnid);
        presenter.getDothingMSg();
        presenter.reuqestDothingMsg();
    }


    @Override
    public void setPresenter() {
        presenter = new UserHomePresenter();
    }

    /**
     * Stores the channel id in the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static HBUserHomeFragment newInstance(String channelid) {
        HBUserHomeFragment userHomeFragment = new HBUserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CHANNEL_ID, channelid);
        userHomeFragment.setArguments(bundle);
        return userHomeFragment;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for every view routed through this handler.
        if (!OtherUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ll_user_shiming://实名认证
                    // The real-name page opens only when the user type is not "2"; for type "2"
                    // the tap has no effect.
                    if (!user.getUsertype().equals("2")) {
                        UserRealLavelActivity.intent(getActivity());
                    }

                    break;
                case R.id.ll_user_ziliao://用户资料
                    // Only asks for a ticket; the profile page itself opens later, in
                    // showUserInfo.
                    presenter.requestUserTicket();
                    break;
                case R.id.ll_user_xiaoxi://我的消息
                    MessageActivity.intentActivity(getActivity());
                    break;
                // Avatar taps are registered but do nothing.
                case R.id.img_user_header://头像
                    break;
                case R.id.txt_share_us://分享
                    ShareUsActivity.intent(getActivity());
                    // Share and About launch their screen first, then hide the menu if it is open.
                    if (ll_function.getVisibility() == View.VISIBLE) {

                        ll_function.startAnimation(mHiddenAction);
                        ll_function.setVisibility(View.GONE);
                        colse.setVisibility(View.GONE);
                    }
                    break;
                case R.id.txt_about_us://关于我们
                    AboutUsActivity.intent(getActivity());
                    if (ll_function.getVisibility() == View.VISIBLE) {

                        ll_function.startAnimation(mHiddenAction);
                        ll_function.setVisibility(View.GONE);
                        colse.setVisibility(View.GONE);
                    }
                    break;
                case R.id.txt_change_user://切换用户
                    // The switch-user item sits inside the menu, so this runs only while the menu
                    // is showing.
                    if (ll_function.getVisibility() == View.VISIBLE) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.mine_logout_title).setMessage(R.string.mine_logout_message)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // On confirm, the order is: delete the to-do data, log
                                        // out, then re-read the user. If the presenter now returns
                                        // no user, initUser calls userLoginOut on the listener.
                                        presenter.deleteDothing();
                                        presenter.loginout();
                                        initUser();
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        // The menu is hidden as soon as the dialog appears, whether the user later
                        // confirms or cancels.
                        ll_function.startAnimation(mHiddenAction);
                        ll_function.setVisibility(View.GONE);
                        colse.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示gridview所需要的服务列表
     *
     * @param list
     */
    @Override
    public void showInteract(List<ColumnEntity.ResourceEntity> list) {
        // A null list is ignored entirely, which also leaves the refresh spinner running.
        if (list != null) {
            swipe_refresh.setRefreshing(false);
            dothingList.clear();
            dothingList.addAll(list);

            // Sizing must run before the adapter is built, because the adapter takes itemWidth.
            setGridViewHorizontal();//设置gridview的宽高
            user_list_view.setFocusable(false);
            user_doting.setFocusable(false);
            // A new adapter is made on every call and is then given the current dothings, which
            // may still be null.
            gridViewAdapter = new UserInteractGridViewAdapter(dothingList, getActivity(), itemWidth);

            user_doting.setAdapter(gridViewAdapter);
            gridViewAdapter.dothingChange(dothings);
        }
    }

    /**
     * 显示个人中心各个服务的列表
     *
     * @param list
     */
    @Override
    public void showDothing(List<ColumnEntity.ResourceEntity> list) {
        if (list != null) {
            interactList.clear();
            interactList.addAll(list);
            user_list_view.setFocusable(false);
            user_doting.setFocusable(false);
            // The same interactList instance is passed back to the adapter after it has been
            // refilled.
            listViewAdapter.dataChage(interactList);
        }
    }

    /**
     * 用户资料的网址
     *
     * @param ticket
     */
    @Override
    public void showUserInfo(String ticket) {
        // User type "1" opens one profile page; any other type opens a second page. In both cases
        // the ticket is appended as a query parameter.
        if (user.getUsertype().equals("1")) {
            HBWebViewActivity.intentActivity(getActivity(), "https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/userinfo.html?userType=1&ticket=" + ticket, "用户信息", "0", "0", "userhome");
        } else {
            HBWebViewActivity.intentActivity(getActivity(), "https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/coruserinfo.html?userType=2&ticket=" + ticket, "用户信息", "0", "0", "userhome");
        }

    }

    /**
     * gridview和listview所需要的待办信息
     *
     * @param list
     */
    @Override
    public void showUserDothingMsg(List<UserDothing> list) {
        // The list is stored so that later taps and later grid adapters see it. The grid adapter
        // may not exist yet if showInteract has not run.
        if (list != null) {
            dothings = list;
            if (gridViewAdapter != null) {
                gridViewAdapter.dothingChange(list);
            }
            listViewAdapter.dothingChange(list);
        }
    }

    /**
     * gridview图标设置宽高以及列数
     */
    public void setGridViewHorizontal() {
        // Integer math on a 1080px screen at density 3: with more than 3 items, (1080 - 66) / 3 -
        // 30 = 308, so 5 items give 308 * 5 + 30 = 1570px. With 3 or fewer, (1080 - 90) / 3 = 330,
        // so 3 items give 990 + 30 = 1020px.
        int size = dothingList.size();
        if (dothingList.size() > 3) {
            itemWidth = (DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 22)) / 3 - DensityUtils.dip2px(getActivity(), 10);
        } else {
            itemWidth = (DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 30)) / 3;
        }
        int allWidth = (itemWidth * size) + DensityUtils.dip2px(getActivity(), 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        user_doting.setLayoutParams(params);
        user_doting.setColumnWidth(itemWidth);
        user_doting.setStretchMode(GridView.NO_STRETCH);
        // One column per item lays the grid out as a single row of fixed-width cells.
        user_doting.setNumColumns(size);
    }

    @Override
    public void initUser() {
        // The user is re-read on each call; a null result triggers the logout listener instead of
        // updating the header.
        user = presenter.getUserMSg();
        if (user != null) {

            // Falls back to the login name when the user name is empty.
            if (!StringUtils.isEmpty(user.getUsername())) {
                txt_user_name.setText(user.getUsername());
            } else {
                txt_user_name.setText(user.getLoginname());
            }
            // User type "2" gets a fixed label. For other types, auth levels "1" to "4" map to
            // four labels, and an empty or unknown level falls back to the level-1 label.
            if (user.getUsertype().equals("2")) {
                tv_authlevel.setText("法人用户");
            } else {
                if (StringUtils.isEmpty(user.getAuthlevel())) {
                    tv_authlevel.setText("初级用户");
                } else {
                    if (user.getAuthlevel().equals("1")) {
                        tv_authlevel.setText("初级用户");
                    } else if (user.getAuthlevel().equals("2")) {
                        tv_authlevel.setText("中级用户");
                    } else if (user.getAuthlevel().equals("3")) {
                        tv_authlevel.setText("高级用户");
                    }else if (user.getAuthlevel().equals("4")) {
                        tv_authlevel.setText("实人用户");
                    } else {
                        tv_authlevel.setText("初级用户");
                    }
                }
            }
        } else {
            // The listener is set only through setOnUserLoginOutListener; if it was never set, a
            // missing user is silently ignored.
            if (onUserLoginOutListener != null) {
                onUserLoginOutListener.userLoginOut();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen refreshes the header and the to-do data, including after the
        // real-name or profile pages opened from here.
        initUser();
        presenter.reuqestDothingMsg();
    }

    private onUserLoginOutListener onUserLoginOutListener;

    public void setOnUserLoginOutListener(HBUserHomeFragment.onUserLoginOutListener onUserLoginOutListener) {
        this.onUserLoginOutListener = onUserLoginOutListener;
    }

    /**
     * Callback that initUser uses to report that the presenter has no user.
     */
    public interface onUserLoginOutListener {
        void userLoginOut();
    }
}
