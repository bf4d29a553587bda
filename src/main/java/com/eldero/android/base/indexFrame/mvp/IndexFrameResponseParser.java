package com.eldero.android.base.indexFrame.mvp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"channels":[{"id","name","firstpic"}]}; a body that is not such JSON fails the request.
 */
public class IndexFrameResponseParser implements ResponseParser<String> {

    @Override
    public void beforeRequest(UriRequest request) {
    }

    @Override
    public void afterRequest(UriRequest request) {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        JSONArray array = new JSONObject(result).optJSONArray("channels");
        List<IndexFrameEntity.ChannelsBean> channels = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            IndexFrameEntity.ChannelsBean bean = new IndexFrameEntity.ChannelsBean();
            bean.setId(object.optString("id", ""));
            bean.setName(object.optString("name", ""));
            bean.setFirstpic(object.optString("firstpic", ""));
            channels.add(bean);
        }
        IndexFrameEntity entity = new IndexFrameEntity();
        entity.setChannels(channels);
        return entity;
    }
}
