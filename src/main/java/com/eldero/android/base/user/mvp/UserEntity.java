package com.eldero.android.base.user.mvp;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in user, kept in the database while logged in: usertype "1" a person, "2" an
 * enterprise; authlevel "1" to "4" the real-name level.
 */
@Table(name = "user")
public class UserEntity {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "username")
    private String username;
    @Column(name = "loginname")
    private String loginname;
    @Column(name = "usertype")
    private String usertype;
    @Column(name = "authlevel")
    private String authlevel;
    @Column(name = "mobile")
    private String mobile;
    @Column(name = "cardid")
    private String cardid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getAuthlevel() {
        return authlevel;
    }

    public void setAuthlevel(String authlevel) {
        this.authlevel = authlevel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }
}
