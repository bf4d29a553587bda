/*
 * Shows a swipeable guide on first launch, or a timed splash on later launches, and then opens the
 * index frame. initView chooses the mode from the "isFirst" preference and wires up the guide
 * pager. initData asks for phone and storage permissions. Only when that dialog finishes or closes
 * does a returning user get the skip button, a 4-second progress countdown and the splash request.
 * The presenter answers through showPic and showSplash, which set the background image and the
 * link target. The countdown is cancelled on pause, destroy or skip.
 */
package com.eldero.android.base.splash;

import android.Manifest;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.StringUtils;
import com.eldero.android.R;
import com.eldero.android.base.indexFrame.activity.HBIndexFrameActivity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.platform.widget.RoundProgressBar;
import com.eldero.android.util.baseactivity.BaseTranBarActivity;
import com.eldero.android.util.indicator.CircleIndicator;
import com.eldero.android.util.other.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.xutils.view.annotation.ViewInject;

public class SplashActivity extends BaseTranBarActivity<SplashConstract.Preserent> implements SplashConstract.View {

    @ViewInject(R.id.splash_round_pb)
    private RoundProgressBar mRoundProgressBar;
    /**
     * This countdown drives the round progress bar. It stays null until the permission dialog ends
     * for a returning user, hence the null checks before cancel.
     */
    private MyCount myCount;
    @ViewInject(R.id.rl_splash)
    private RelativeLayout rl_splash;
    @ViewInject(R.id.rl_guide)
    private RelativeLayout rl_guide;
    @ViewInject(R.id.splash_bg_iv)
    private ImageView bgIv;
    @ViewInject(R.id.splash_jump_rl)
    private RelativeLayout jumpRl;
    @ViewInject(R.id.indicator)
    private CircleIndicator indicator;
    //指引页
    @ViewInject(R.id.guidePages)
    private ViewPager viewPager;

    /**
     * Holds the link of the first splash picture, which gotolinkOnClick opens. It stays empty
     * until showSplash runs, so a tap before then does nothing.
     */
    private String linkUrl = "";
    /**
     * Empty means the guide has never been completed, because "isFirst" is only written after
     * swiping past the last guide page.
     */
    private String isFristInto = "";
    private HelpGuidAdapter mAdapter;
    /**
     * Becomes non-zero once a drag produces any pixel offset, and is reset to 0 when scrolling
     * goes idle. If it is still 0, the user swiped but the page did not move.
     */
    private int max = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

        isFristInto = SPUtils.init().getString("isFirst", "");
        if (StringUtils.isEmpty(isFristInto)) {
            rl_splash.setVisibility(View.GONE);
            rl_guide.setVisibility(View.VISIBLE);
        } else {
            rl_splash.setVisibility(View.VISIBLE);
            rl_guide.setVisibility(View.GONE);
        }

        // The skip button stays hidden until the permission flow ends, so it cannot be tapped
        // during the guide or the dialog.
        jumpRl.setVisibility(View.GONE);

        mAdapter = new HelpGuidAdapter(this);
        viewPager.setAdapter(mAdapter);
        indicator.setPageSize(mAdapter.getCount());
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (max == 0) {
                    max = Math.max(max, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A swipe on the last page cannot move it, so max stays 0. For example, with 3
                    // guide images, going idle on item 2 with no offset marks the guide done and
                    // moves on.
                    if (max == 0 && viewPager.getCurrentItem() == mAdapter.getImgUrls().length - 1) {
                        SPUtils.init().put("isFirst", "isNotFirst");
                        intentNext();
                    }
                    max = 0;
                }
            }
        });
    }

    @Override
    protected void initData() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.CALL_PHONE, "手机状态", R.drawable.permission_ic_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "内存读取", R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "内存写入", R.drawable.permission_ic_storage));
        HiPermission.create(this)
                .title("权限申请")
                .permissions(permissionItems)
                .msg("只有开启权限才能完整使用功能")
                .animStyle(R.style.PermissionAnimModal)
                .style(R.style.PermissionDefaultGreenStyle)
                .checkMutiPermission(new PermissionCallback() {

                    @Override
                    public void onClose() {
                        // Closing the permission dialog goes on without the permissions (the
                        // splash would otherwise wait for ever, with no skip button).
                        onFinish();
                    }

                    @Override
                    public void onFinish() {
                        // First-time users are shown the guide instead, so the countdown and the
                        // splash request start only for returning users.
                        if (!StringUtils.isEmpty(isFristInto)) {
                            jumpRl.setVisibility(View.VISIBLE);
                            // 4000 ms at 40 ms ticks gives roughly 100 ticks, and each tick adds 1
                            // to the progress, approaching the 100 set in onFinish.
                            myCount = new SplashActivity.MyCount(4000, 40, SplashActivity.this);
                            myCount.start();
                            requestSplash();
                        }
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    private void requestSplash() {
        presenter.requestSplash();
    }

    private static class MyCount extends CountDownTimer {
        private int progress = 0;
        /**
         * A weak reference means a pending tick does not keep a finished activity alive. Each
         * callback skips its work once the reference is cleared.
         */
        private WeakReference<SplashActivity> mActivity;

        MyCount(long millisInFuture, long countDownInterval, SplashActivity activity) {
            super(millisInFuture, countDownInterval);
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mActivity.get() != null) {
                progress++;
                mActivity.get().mRoundProgressBar.setProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            if (mActivity.get() != null) {
                // Forces the bar to full even if fewer ticks arrived before the timer ended.
                mActivity.get().mRoundProgressBar.setProgress(100);
                mActivity.get().intentNext();
            }
        }
    }

    @Override
    public void setPresenter() {
        presenter = new SplashPresenter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer so that navigation cannot fire while the activity is in the background.
        // onResume does not start it again.
        if (myCount != null) {
            myCount.cancel();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myCount != null) {
            myCount.cancel();
        }
        // Cancels any splash request still in flight, so its success callback does not reach this
        // destroyed view.
        presenter.cancleRequest();
        bgIv = null;
    }

    public void jumpRlOnClick(View view) {
        if (myCount != null) {
            myCount.cancel();
        }
        intentNext();
    }

    public void gotolinkOnClick(View view) {
        if (linkUrl != null && !"".equals(linkUrl)) {
            HBWebViewActivity.intentActivity(SplashActivity.this,linkUrl,"","","0");

        }
    }

    @Override
    public void showPic(String picUrl, boolean isUpdate) {
        //有图片地址时加载网络图片，否则清空图片并使用白色背景
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoaderUtil.loadNetImage(picUrl, bgIv);
        } else {
            bgIv.setImageDrawable(null);
            getWindow().setBackgroundDrawableResource(R.color.white);
        }
    }

    @Override
    public void showSplash(SplashEntity splashEntity) {
        // Only the first picture is used. The model calls back only when the pictures list is
        // non-empty.
        SplashEntity.PicsBean entity = splashEntity.getPics().get(0);
        linkUrl = entity.getLink();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void intentNext() {
        HBIndexFrameActivity.intentActivity(SplashActivity.this);
    }
}
