package com.eldero.android.base.infolist.mvp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads info list responses: [{"flag", "info":[item...]}...], and one item {item}. An item holds
 * titleid, resourceid, infotitle, source, time, imageurl, url, orderid and topid.
 */
public class InfoListParserJson {

    /** Returns null when the text is not such JSON. */
    public List<InfoListEntity> parserInfo(String result) {
        try {
            JSONArray array = new JSONArray(result);
            List<InfoListEntity> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                InfoListEntity entity = new InfoListEntity();
                entity.setFlag(object.optString("flag", ""));
                List<InfoListEntity.InfoEntity> infos = new ArrayList<>();
                JSONArray items = object.optJSONArray("info");
                for (int j = 0; items != null && j < items.length(); j++) {
                    infos.add(item(items.getJSONObject(j)));
                }
                entity.setInfo(infos);
                entities.add(entity);
            }
            return entities;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    /** Returns null when the text is not such JSON. */
    public InfoListEntity.InfoEntity parserInfodetail(String result) {
        try {
            return item(new JSONObject(result));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    private static InfoListEntity.InfoEntity item(JSONObject object) {
        InfoListEntity.InfoEntity info = new InfoListEntity.InfoEntity();
        info.setTitleid(object.optString("titleid", ""));
        info.setResourceid(object.optString("resourceid", ""));
        info.setInfotitle(object.optString("infotitle", ""));
        info.setSource(object.optString("source", ""));
        info.setTime(object.optString("time", ""));
        info.setImageurl(object.optString("imageurl", ""));
        info.setUrl(object.optString("url", ""));
        info.setOrderId(object.optInt("orderid", 0));
        info.setTopId(object.optInt("topid", 0));
        info.setMark("c");
        return info;
    }
}
