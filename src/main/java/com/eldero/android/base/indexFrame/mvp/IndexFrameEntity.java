package com.eldero.android.base.indexFrame.mvp;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * The channels response: the channels of the bottom bar (first page, scan, user page).
 */
@HttpResponse(parser = IndexFrameResponseParser.class)
public class IndexFrameEntity {
    private List<ChannelsBean> channels;

    public List<ChannelsBean> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelsBean> channels) {
        this.channels = channels;
    }

    /** A channel, kept in the database for the next start. */
    @Table(name = "channels")
    public static class ChannelsBean {
        @Column(name = "rowid", isId = true, autoGen = true)
        private int rowid;
        @Column(name = "id")
        private String id;
        @Column(name = "name")
        private String name;
        @Column(name = "firstpic")
        private String firstpic;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFirstpic() {
            return firstpic;
        }

        public void setFirstpic(String firstpic) {
            this.firstpic = firstpic;
        }
    }
}
