package com.eldero.android.application.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.versionUpdate.CheckVersion;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;

/**
 * About the app: its name and version, and a check for a newer version.
 */
public class AboutUsActivity extends BaseSwipeBackActivity<BasePresenter> {

    public static void intent(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    @Override
    public void setPresenter() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.about_us_activity;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("关于我们");
        findViewById(R.id.rl_left_back).setOnClickListener(v -> finish());
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txt_version)).setText("版本 " + version);
        findViewById(R.id.rl_check_version).setOnClickListener(v -> {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在检查...");
            dialog.show();
            CheckVersion.getInstance().requestNewVersion("about", this, dialog);
        });
    }

    @Override
    protected void initData() {
    }
}
