package com.eldero.android.base.user.mvp;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A to-do of the logged-in user: its title, the name of the service it belongs to and its time.
 */
@Table(name = "user_dothing")
public class UserDothing {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "donthingtitle")
    private String donthingtitle;
    @Column(name = "dothingname")
    private String dothingname;
    @Column(name = "dothingtime")
    private String dothingtime;

    public String getDonthingtitle() {
        return donthingtitle;
    }

    public void setDonthingtitle(String donthingtitle) {
        this.donthingtitle = donthingtitle;
    }

    public String getDothingname() {
        return dothingname;
    }

    public void setDothingname(String dothingname) {
        this.dothingname = dothingname;
    }

    public String getDothingtime() {
        return dothingtime;
    }

    public void setDothingtime(String dothingtime) {
        this.dothingtime = dothingtime;
    }
}
