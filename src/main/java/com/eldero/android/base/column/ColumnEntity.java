package com.eldero.android.base.column;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * A column response: its flag (the version of the columns) and the column resources.
 */
public class ColumnEntity {
    private String flag;
    private List<ResourceEntity> resource;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<ResourceEntity> getResource() {
        return resource;
    }

    public void setResource(List<ResourceEntity> resource) {
        this.resource = resource;
    }

    /**
     * A column (a channel's card, a site, a service, a light app ...). The same resource is kept
     * once for each request (channelid or cateid) that delivered it, so rows have their own id.
     */
    @Table(name = "resources")
    public static class ResourceEntity {
        @Column(name = "id", isId = true, autoGen = true)
        private int id;
        @Column(name = "resourceid")
        private String resourceid;
        @Column(name = "inventtype")
        private String inventtype;
        @Column(name = "resourcename")
        private String resourcename;
        @Column(name = "commontype")
        private String commontype;
        @Column(name = "hudongtype")
        private String hudongtype;
        @Column(name = "parid")
        private String parid;
        @Column(name = "channelid")
        private String channelid;
        @Column(name = "cateid")
        private String cateid;
        @Column(name = "hudongurl")
        private String hudongurl;
        @Column(name = "lightapptype")
        private String lightapptype;
        @Column(name = "lightappurl")
        private String lightappurl;
        @Column(name = "resourcetype")
        private String resourcetype;
        @Column(name = "cateimgurl")
        private String cateimgurl;
        @Column(name = "islogin")
        private String islogin;
        @Column(name = "bannerid")
        private String bannerid;
        @Column(name = "orderid")
        private int orderid;
        @Column(name = "weibotype")
        private String weibotype;
        @Column(name = "iscomment")
        private int iscomment;
        @Column(name = "issearch")
        private int issearch;
        @Column(name = "time")
        private String time;
        @Column(name = "isshowtopview")
        private String isshowtopview;
        @Column(name = "showtype")
        private String showtype;
        @Column(name = "spec")
        private String spec;
        /** Marks a parent row while the site picker lists it; not kept. */
        private String istop;

        public String getResourceId() {
            return resourceid;
        }

        public void setResourceId(String resourceid) {
            this.resourceid = resourceid;
        }
        public String getInventtype() {
            return inventtype;
        }

        public void setInventtype(String inventtype) {
            this.inventtype = inventtype;
        }
        public String getResourceName() {
            return resourcename;
        }

        public void setResourceName(String resourcename) {
            this.resourcename = resourcename;
        }
        public String getCommonType() {
            return commontype;
        }

        public void setCommonType(String commontype) {
            this.commontype = commontype;
        }
        public String getHudongType() {
            return hudongtype;
        }

        public void setHudongType(String hudongtype) {
            this.hudongtype = hudongtype;
        }
        public String getParid() {
            return parid;
        }

        public void setParid(String parid) {
            this.parid = parid;
        }
        public String getChannelid() {
            return channelid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }
        public String getCateid() {
            return cateid;
        }

        public void setCateid(String cateid) {
            this.cateid = cateid;
        }
        public String getHudongUrl() {
            return hudongurl;
        }

        public void setHudongUrl(String hudongurl) {
            this.hudongurl = hudongurl;
        }
        public String getLightapptype() {
            return lightapptype;
        }

        public void setLightapptype(String lightapptype) {
            this.lightapptype = lightapptype;
        }
        public String getLightappurl() {
            return lightappurl;
        }

        public void setLightappurl(String lightappurl) {
            this.lightappurl = lightappurl;
        }
        public String getResourceType() {
            return resourcetype;
        }

        public void setResourceType(String resourcetype) {
            this.resourcetype = resourcetype;
        }
        public String getCateimgUrl() {
            return cateimgurl;
        }

        public void setCateimgUrl(String cateimgurl) {
            this.cateimgurl = cateimgurl;
        }
        public String getIslogin() {
            return islogin;
        }

        public void setIslogin(String islogin) {
            this.islogin = islogin;
        }
        public String getBannerid() {
            return bannerid;
        }

        public void setBannerid(String bannerid) {
            this.bannerid = bannerid;
        }
        public int getOrderid() {
            return orderid;
        }

        public void setOrderid(int orderid) {
            this.orderid = orderid;
        }
        public String getWeibotype() {
            return weibotype;
        }

        public void setWeibotype(String weibotype) {
            this.weibotype = weibotype;
        }
        public int getIscomment() {
            return iscomment;
        }

        public void setIscomment(int iscomment) {
            this.iscomment = iscomment;
        }
        public int getIssearch() {
            return issearch;
        }

        public void setIssearch(int issearch) {
            this.issearch = issearch;
        }
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
        public String getIsshowtopview() {
            return isshowtopview;
        }

        public void setIsshowtopview(String isshowtopview) {
            this.isshowtopview = isshowtopview;
        }
        public String getShowtype() {
            return showtype;
        }

        public void setShowtype(String showtype) {
            this.showtype = showtype;
        }
        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getIstop() {
            return istop;
        }

        public void setIstop(String istop) {
            this.istop = istop;
        }
    }
}
