package com.eldero.android.base.splash;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * The splash response: a flag (the version of the pictures) and the pictures with their links.
 */
@HttpResponse(parser = SplashResponseParser.class)
public class SplashEntity {
    private String flag;
    private String logintype;
    private String overall;
    private List<PicsBean> pics;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getOverall() {
        return overall;
    }

    public void setOverall(String overall) {
        this.overall = overall;
    }

    public List<PicsBean> getPics() {
        return pics;
    }

    public void setPics(List<PicsBean> pics) {
        this.pics = pics;
    }

    /** A splash picture, kept in the database to show the last one offline. */
    @Table(name = "splash_pics")
    public static class PicsBean {
        @Column(name = "id", isId = true, autoGen = true)
        private int id;
        @Column(name = "pic")
        private String pic;
        @Column(name = "text")
        private String text;
        @Column(name = "link")
        private String link;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
