package com.eldero.android.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;

/**
 * Recommends the app to a friend through another app (a share intent).
 */
public class ShareUsActivity extends BaseSwipeBackActivity<BasePresenter> {

    public static void intent(Activity activity) {
        activity.startActivity(new Intent(activity, ShareUsActivity.class));
    }

    @Override
    public void setPresenter() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.share_us_activity;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("分享给好友");
        findViewById(R.id.rl_left_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "推荐你使用「" + getString(R.string.app_name) + "」");
            startActivity(Intent.createChooser(send, "分享到"));
        });
    }

    @Override
    protected void initData() {
    }
}
