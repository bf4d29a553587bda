/*
 * Hosts the app's main screen: a bottom bar of three channels (first page, scan, user page) over a
 * frame that holds the first-page and user-page fragments. Once the location permission dialog
 * calls back, the presenter's getChannelsList and requestChannelsList run. showChannelsList then
 * stores the channels, fills the bar and shows the first page. Both fragments are created on first
 * use and afterwards only hidden and shown inside R.id.frame. Scan results come back through
 * onActivityResult and are routed by prefix to a web page, a login authorization or a payment
 * screen.
 */
package com.eldero.android.base.indexFrame.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.DoubleClickUtils;
import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.almerix.next.JiaofeiActivity;
import com.eldero.android.R;
import com.eldero.android.base.frist.fragment.HBFristFragment;
import com.eldero.android.base.indexFrame.mvp.IndexFrameContract;
import com.eldero.android.base.indexFrame.mvp.IndexFrameEntity;
import com.eldero.android.base.indexFrame.mvp.IndexFramePresenter;
import com.eldero.android.base.user.activity.AccreditLoginActivity;
import com.eldero.android.base.user.activity.UserLoginActivity;
import com.eldero.android.base.user.fragment.HBUserHomeFragment;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.android.base.versionUpdate.CheckVersion;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.util.baseactivity.BaseTranBarActivity;
import com.eldero.android.util.other.ImageLoaderUtil;
import com.eldero.android.widget.qrcode.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 */
public class HBIndexFrameActivity extends BaseTranBarActivity<IndexFrameContract.Presenter> implements IndexFrameContract.View {

    @ViewInject(R.id.img_frist)
    private ImageView img_frist;
    @ViewInject(R.id.tv_frist)
    private TextView tv_frist;
    @ViewInject(R.id.img_scan)
    private ImageView img_scan;
    @ViewInject(R.id.img_user)
    private ImageView img_user;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;

    @ViewInject(R.id.ll_frist_page)
    private LinearLayout ll_frist_page;
    @ViewInject(R.id.ll_user_page)
    private LinearLayout ll_user_page;

    @ViewInject(R.id.home_reload_re)
    private RelativeLayout reloadRe;
    @ViewInject(R.id.bottomimg)
    private ImageView bottomimg;

    /**
     * Null until first shown; the user fragment is reset to null on logout, so the next visit
     * builds a new one.
     */
    private HBFristFragment fristFragment;
    private HBUserHomeFragment userHomeFragment;

    /**
     * Kept across the login round trip so the authorization can continue once login returns.
     */
    private String accreditCode ="";
    /**
     * Order matters: entry 0 is the first page, 1 the scan button and 2 the user page.
     */
    private List<IndexFrameEntity.ChannelsBean> channelsList = new ArrayList<>();


    @Override
    protected int getContentViewId() {
        return R.layout.hb_home_activity;
    }

    @Override
    protected void initView() {

        //无网络的时候点击重新加载的按钮
        reloadRe.setOnClickListener(view -> {
            // showNoChannelsList makes the panel visible again whenever it is called while fewer
            // than three channels are held.
            reloadRe.setVisibility(View.GONE);
            // 重新请求频道列表
            presenter.requestChannelsList();
        });

        //点击切换首页
        ll_frist_page.setOnClickListener(view -> {
            // Returns when no channel has loaded yet or the first page is already visible; &&
            // binds before ||, so the visibility test applies only when the fragment exists.
            if (channelsList.size() <= 0 || fristFragment != null && !fristFragment.isHidden()) {
                return;
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fristFragment != null) {
                transaction.hide(fristFragment);
            }
            if (userHomeFragment != null) {
                transaction.hide(userHomeFragment);
            }
            // The animations are set after the hide calls and before add or show, so only the page
            // being shown fades.
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            if (fristFragment == null) {
                fristFragment = HBFristFragment.newInstance(channelsList.get(0).getId());
                transaction.add(R.id.frame, fristFragment, "1");
            } else {
                transaction.show(fristFragment);
            }
            transaction.commit();

            tv_frist.setTextColor(getResources().getColor(R.color.app_main_color));
            tv_user.setTextColor(getResources().getColor(R.color.text_color_666));
        });

        ll_user_page.setOnClickListener(view -> {
            // A null user from the presenter means no local login.
            UserEntity userEntity = presenter.getUser();
            //如果没有登录
            if (userEntity == null) {
                // The double-click guard stops rapid taps from opening the login screen twice.
                if (!DoubleClickUtils.isDoubleClick()) {
                    UserLoginActivity.intentActivity(this, "home");
                }
            } else {
                // The user page is channel 2: it needs all three channels (the bar shows the reload panel
                // otherwise).
                if (channelsList.size() <= 2 || userHomeFragment != null && !userHomeFragment.isHidden()) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (fristFragment != null) {
                    transaction.hide(fristFragment);
                }
                if (userHomeFragment != null) {
                    transaction.hide(userHomeFragment);
                }
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                if (userHomeFragment == null) {
                    userHomeFragment = HBUserHomeFragment.newInstance(channelsList.get(2).getId());
                    transaction.add(R.id.frame, userHomeFragment, "2");
                    // On logout the first page is selected before the field is cleared: the click
                    // handler hides userHomeFragment only while the reference is still set, so
                    // clearing it first would leave it visible.
                    userHomeFragment.setOnUserLoginOutListener(() -> {
                        ll_frist_page.performClick();
                        userHomeFragment = null;
                    });
                } else {
                    transaction.show(userHomeFragment);
                }
                transaction.commit();
                tv_frist.setTextColor(getResources().getColor(R.color.text_color_666));
                tv_user.setTextColor(getResources().getColor(R.color.app_main_color));
            }
        });

        //点击扫描栏目
        img_scan.setOnClickListener(view -> {
            // Only a granted camera permission opens the scanner; its result arrives as request 1.
            HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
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
                    Intent intent = new Intent(HBIndexFrameActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
        });
    }

    @Override
    protected void initData() {
        // Channels load only after the location permission dialog calls back, from onFinish or
        // onGuarantee, and only onGuarantee also starts the version check.
        HiPermission.create(this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
            @Override
            public void onClose() {
            }
            @Override
            public void onFinish() {
                presenter.getChannelsList();
                presenter.requestChannelsList();
            }
            @Override
            public void onDeny(String permission, int position) {
            }

            @Override
            public void onGuarantee(String permission, int position) {
                presenter.getChannelsList();
                presenter.requestChannelsList();
                CheckVersion.getInstance().requestNewVersion("frist",HBIndexFrameActivity.this, null);
            }
        });
    }

    @Override
    public void setPresenter() {
        presenter = new IndexFramePresenter();
    }

    public static void intentActivity(Activity activity) {
        Intent intent = new Intent(activity, HBIndexFrameActivity.class);
        // CLEAR_TASK with NEW_TASK drops the existing back stack, so this screen becomes the only
        // one in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void showChannelsList(List<IndexFrameEntity.ChannelsBean> list, boolean needrefresh) {
        // The list must be non-null because addAll reads it. An empty list clears the held
        // channels and leaves the bar and fragments as they were.
        channelsList.clear();
        channelsList.addAll(list);
        if (channelsList.size() > 0) {
            showBottomView();
            // Each non-empty call returns to the first page, hiding the user page if it was open.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (userHomeFragment != null) {
                transaction.hide(userHomeFragment);
            }
            if (fristFragment == null) {
                fristFragment = HBFristFragment.newInstance(channelsList.get(0).getId());
                transaction.add(R.id.frame, fristFragment, "1");
            } else {
                transaction.show(fristFragment);
            }
            transaction.commit();
            tv_frist.setTextColor(getResources().getColor(R.color.app_main_color));
            tv_user.setTextColor(getResources().getColor(R.color.text_color_666));
        }
    }

    @Override
    public void showNoChannelsList() {
        // When called while three or more channels are held, the working bar stays; otherwise the
        // reload panel replaces it.
        if (channelsList == null || channelsList.size() <= 2) {
            reloadRe.setVisibility(View.VISIBLE);
            bottomimg.setVisibility(View.GONE);
        } else {
            reloadRe.setVisibility(View.GONE);
            bottomimg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    private void showBottomView(){
        // Fewer than three channels cannot fill the bar, so the reload panel is shown instead.
        // With three or more, entries 0, 1 and 2 give the icons, and only 0 and 2 give labels
        // because the scan button has no text view.
        if (channelsList == null || channelsList.size() <= 2) {
            reloadRe.setVisibility(View.VISIBLE);
            bottomimg.setVisibility(View.GONE);
        } else {
            reloadRe.setVisibility(View.GONE);
            bottomimg.setVisibility(View.VISIBLE);
            IndexFrameEntity.ChannelsBean fristbean = channelsList.get(0);
            IndexFrameEntity.ChannelsBean scanbean = channelsList.get(1);
            IndexFrameEntity.ChannelsBean userbean = channelsList.get(2);
            ImageLoaderUtil.loadNetImage(fristbean.getFirstpic(), img_frist);
            ImageLoaderUtil.loadNetImage(scanbean.getFirstpic(), img_scan);
            ImageLoaderUtil.loadNetImage(userbean.getFirstpic(), img_user);
            tv_frist.setText(fristbean.getName());
            tv_user.setText(userbean.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // A second press that isDoubleClick(2000) reports as a repeat closes the screen; a first
        // press only shows the exit hint.
        if (DoubleClickUtils.isDoubleClick(2000)) {
            ToastUtils.cancel();
            finish();
        } else {
            ToastUtils.showShort(R.string.apply_exit);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Results are matched by prefix: web links open in the web view, jislogin: carries a
            // login authorization code, and pay: carries a payment code.
            String result = data.getStringExtra("SCAN_RESULT");
            if (result.startsWith("http://") || result.startsWith("https://")) {
                HBWebViewActivity.intentActivity(this, result, "", "0", "0");
            } else if (result.startsWith("jislogin:")) {
                // "jislogin:" is nine characters, so "jislogin:abc" yields the code "abc".
                accreditCode = result.substring(9);
                UserModel usermodel = new UserModel();
                // Login state here is read from a new UserModel rather than from the presenter.
                UserEntity userEntity = usermodel.getUser();
                //如果本地没有用户则跳到登录界面
                if (userEntity != null) {
                    AccreditLoginActivity.intentAcivity(this, accreditCode);
                } else {
                    // For a result, so that the confirmation follows the login (request 2, result -1).
                    startActivityForResult(new Intent(this, UserLoginActivity.class), 2);
                }
            } else if(result.startsWith("pay:")){
                // "pay:" is four characters, so "pay:xyz" yields "xyz". The fixed type and product
                // id and the pay_url preference are passed to JiaofeiActivity along with the code.
                String mPaycode = result.substring(4);
                String mType = "03";
                String mProductid = "104";
                String mUrl = SPUtils.init().getString("pay_url", "https://service.payment.example/ggfw/pay-akasha");
                JiaofeiActivity.intentActivity(HBIndexFrameActivity.this,mUrl,mPaycode,mType,mProductid);
            }
        } else if (requestCode == 2 && resultCode == -2){
            ll_user_page.performClick();
        } else if (requestCode == 2 && resultCode == -1){
            AccreditLoginActivity.intentAcivity(this, accreditCode);
        }else if(requestCode == 100){
            if(resultCode == 200) {
                ToastUtils.showShort("支付成功");
            }else{
                ToastUtils.showShort("支付取消");
            }
        }
    }
}
