/*
 * Shows the signed-in user's real-name authentication level and offers the channels that can raise
 * it. initData and onResume ask UserRealLavelPresenter for the user, and initUser stores it, reads
 * its level, masks the phone and ID numbers, and redraws the level badge, labels and visible
 * channels. The same level field gates the click handlers set in initView, so a channel acts only
 * where initUser leaves it visible. The ali channel goes through the presenter, while the
 * population database channel opens a web page. The hint button shows a HintDialog created once in
 * initView.
 */
package com.eldero.android.base.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.StringUtils;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.user.mvp.UserRealLavelPresenter;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;
import com.eldero.android.util.other.HintDialog;

import org.xutils.view.annotation.ViewInject;

/**
 * 实名认证等级
 */
public class UserRealLavelActivity extends BaseSwipeBackActivity<UserConstract.UserRealLavelpresenter> implements UserConstract.UserRealLavelView {
    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_right_hint)
    private RelativeLayout rl_right_hint;
    @ViewInject(R.id.img_user_lavel)
    private ImageView img_user_lavel;
    @ViewInject(R.id.txt_user_lavel)
    private TextView txt_user_lavel;
    @ViewInject(R.id.txt_title_name_loginname)
    private TextView txt_title_name_loginname;
    @ViewInject(R.id.txt_user_name_loginname)
    private TextView txt_user_name_loginname;
    @ViewInject(R.id.txt_title_cardnum_phone)
    private TextView txt_title_cardnum_phone;
    @ViewInject(R.id.txt_user_card_num_phone)
    private TextView txt_user_card_num_phone;
    @ViewInject(R.id.rl_ali)
    private RelativeLayout rl_ali;
    @ViewInject(R.id.rl_card)
    private RelativeLayout rl_card;
    @ViewInject(R.id.txt_ali)
    private TextView txt_ali;
    @ViewInject(R.id.txt_card)
    private TextView txt_card;
    @ViewInject(R.id.ll_ali)
    private LinearLayout ll_ali;
    @ViewInject(R.id.ll_card)
    private LinearLayout ll_card;
    private HintDialog hintDialog;

    /**
     * Authentication level from the last loaded user, replaced on every initUser call; it gates
     * the two channel clicks, and a null or empty value counts as the lowest level.
     */
    private  String level;
    /**
     * Set in initUser; the population database click reads its mobile number and login name.
     */
    private UserEntity userEntity;


    @Override
    public void setPresenter() {
        presenter = new UserRealLavelPresenter();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hb_user_real_lavel_layout;
    }

    @Override
    protected void initView() {
        hintDialog = new HintDialog(this);
        tv_title.setText("认证通道");
        rl_right_hint.setVisibility(View.VISIBLE);
        rl_left_back.setOnClickListener(v -> finish());
        //支付宝
        rl_ali.setOnClickListener(v -> {
            // The ali channel responds for an empty level, 1 or 2, which matches initUser hiding
            // ll_ali only for levels 3 and 4.
            if (StringUtils.isEmpty(level) || level.equals("1") ||level.equals("2") ){
                presenter.aliRealName(this);
            }

        });
        //人口库认证
        rl_card.setOnClickListener(v -> {
            // This channel runs only for an empty level or level 1; at level 2 and above ll_card
            // is hidden and the click does nothing. The page receives the user's mobile number and
            // login name as query values.
            if (StringUtils.isEmpty(level)||level.equals("1")){
                String url = "https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/population_auth.html" + "?mobile=" + userEntity.getMobile() + "&loginname=" + userEntity.getLoginname();
                HBWebViewActivity.intentActivity(this, url, "人口库认证", "0", "0");
            }
        });
        rl_right_hint.setOnClickListener(v -> {
            hintDialog.show();
        });
    }

    @Override
    protected void initData() {
        presenter.getUser();
    }

    @Override
    public void initUser(UserEntity userEntity) {
        this.userEntity = userEntity;
        level = userEntity.getAuthlevel();
        String phone  = userEntity.getMobile();
        // Phone numbers of 11 or more characters keep the first three and last four characters, so
        // 13800001234 becomes 138****1234; shorter values are shown unchanged.
        if (!StringUtils.isEmpty(phone) && phone.length() >= 11){
            phone = phone.substring(0,3)+"****"+phone.substring(phone.length()-4);
        }
        String card  = userEntity.getCardid();
        // ID numbers of 15 or more characters keep only their first and last characters around 16
        // asterisks, so an 18-character value starting with 4 and ending with X shows as
        // 4****************X, and every masked value comes out 18 characters long.
        if (!StringUtils.isEmpty(card) && card.length() >= 15){
            card = card.substring(0,1)+"****************"+card.substring(card.length()-1);
        }
        // A switch on a null String throws NullPointerException, so a missing level is mapped to
        // "" and falls to default, which renders the same as level 1.
        switch (level == null ? "" : level){
            case "1":
                // Level 1 shows both upgrade channels and identifies the user by login name and
                // masked phone number.
                ll_ali.setVisibility(View.VISIBLE);
                ll_card.setVisibility(View.VISIBLE);
                img_user_lavel.setImageDrawable(getDrawable(R.mipmap.img_phone_01));
                txt_user_lavel.setText("初级实名");
                txt_title_name_loginname.setText("用户名");
                txt_title_cardnum_phone.setText("手机号");
                txt_user_name_loginname.setText(userEntity.getLoginname());
                txt_user_card_num_phone.setText(phone);
                break;

            case "2":
                // Level 2 leaves only the ali channel and switches the labels to real name and
                // masked ID number.
                ll_ali.setVisibility(View.VISIBLE);
                ll_card.setVisibility(View.GONE);
                img_user_lavel.setImageDrawable(getDrawable(R.mipmap.img_card_01));
                txt_user_lavel.setText("中级实名");
                txt_title_name_loginname.setText("姓名");
                txt_title_cardnum_phone.setText("身份证");
                txt_user_name_loginname.setText(userEntity.getUsername());
                txt_user_card_num_phone.setText(card);
                break;

            case "3"://高级
                // Levels 3 and 4 are both shown as the advanced level, with no upgrade channel
                // visible.
                ll_ali.setVisibility(View.GONE);
                ll_card.setVisibility(View.GONE);
                img_user_lavel.setImageDrawable(getDrawable(R.mipmap.img_ali_01));
                txt_user_lavel.setText("高级实名");
                txt_title_name_loginname.setText("姓名");
                txt_title_cardnum_phone.setText("身份证");
                txt_user_name_loginname.setText(userEntity.getUsername());
                txt_user_card_num_phone.setText(card);
                break;
            case "4":
                ll_ali.setVisibility(View.GONE);
                ll_card.setVisibility(View.GONE);
                img_user_lavel.setImageDrawable(getDrawable(R.mipmap.img_ali_01));
                txt_user_lavel.setText("高级实名");
                txt_title_name_loginname.setText("姓名");
                txt_title_cardnum_phone.setText("身份证");
                txt_user_name_loginname.setText(userEntity.getUsername());
                txt_user_card_num_phone.setText(card);
                break;
            default:
                ll_ali.setVisibility(View.VISIBLE);
                ll_card.setVisibility(View.VISIBLE);
                img_user_lavel.setImageDrawable(getDrawable(R.mipmap.img_phone_01));
                txt_user_lavel.setText("初级实名");
                txt_title_name_loginname.setText("用户名");
                txt_title_cardnum_phone.setText("手机号");
               txt_user_name_loginname.setText(userEntity.getLoginname());
                txt_user_card_num_phone.setText(phone);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is fetched again each time the screen returns to the foreground, so a level
        // that changed while another screen was on top is redrawn here.
        presenter.getUser();
    }

    /**
     * Plain start with no extras and no result expected.
     */
    public static void intent(Activity activity) {
        Intent intent = new Intent(activity, UserRealLavelActivity.class);
        activity.startActivity(intent);
    }

}
