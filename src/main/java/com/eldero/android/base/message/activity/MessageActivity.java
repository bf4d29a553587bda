package com.eldero.android.base.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserDothing;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages: the to-dos kept for the logged-in user, each with its service and time.
 */
public class MessageActivity extends BaseSwipeBackActivity<BasePresenter> {

    public static void intentActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    @Override
    public void setPresenter() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.message_activity;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的消息");
        findViewById(R.id.rl_left_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        List<String> lines = new ArrayList<>();
        for (UserDothing dothing : new UserModel().getUserDothing()) {
            lines.add(dothing.getDonthingtitle() + "\n" + dothing.getDothingname() + "  " + dothing.getDothingtime());
        }
        ((ListView) findViewById(R.id.lv_message)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        findViewById(R.id.txt_no_message).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
