package com.eldero.android.base.infolist.mvp;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * An info list response: its flag and the info items.
 */
public class InfoListEntity {
    private String flag;
    private List<InfoEntity> info;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<InfoEntity> getInfo() {
        return info;
    }

    public void setInfo(List<InfoEntity> info) {
        this.info = info;
    }

    /**
     * An info item (news, notice, banner picture). Items of a list's first page are kept with mark
     * "c" to show them offline; pinned items have a higher topid.
     */
    @Table(name = "infos")
    public static class InfoEntity {
        @Column(name = "id", isId = true, autoGen = true)
        private int id;
        @Column(name = "resourceid")
        private String resourceid;
        @Column(name = "mark")
        private String mark;
        @Column(name = "titleid")
        private String titleid;
        @Column(name = "topid")
        private int topid;
        @Column(name = "orderid")
        private int orderid;
        @Column(name = "infotitle")
        private String infotitle;
        @Column(name = "source")
        private String source;
        /** Epoch milliseconds, as text. */
        @Column(name = "time")
        private String time;
        /** One or more picture URLs, comma separated. */
        @Column(name = "imageurl")
        private String imageurl;
        /** The page that shows the item. */
        @Column(name = "url")
        private String url;

        public String getResourceid() {
            return resourceid;
        }

        public void setResourceid(String resourceid) {
            this.resourceid = resourceid;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public String getTitleid() {
            return titleid;
        }

        public void setTitleid(String titleid) {
            this.titleid = titleid;
        }

        public int getTopId() {
            return topid;
        }

        public void setTopId(int topid) {
            this.topid = topid;
        }

        public int getOrderId() {
            return orderid;
        }

        public void setOrderId(int orderid) {
            this.orderid = orderid;
        }

        public String getInfotitle() {
            return infotitle;
        }

        public void setInfotitle(String infotitle) {
            this.infotitle = infotitle;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
