/*
 * Turns a JSON column response into a ColumnEntity that holds the response flag and one
 * ResourceEntity per element of the "resource" array. Each missing field gets a fixed default. The
 * caller's id is written into either channelid or cateid.
 */
package com.eldero.android.base.column;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ColumnResponseParser {

    public ColumnEntity parseCol(String result, String id, boolean isAllcol) {
        ColumnEntity columnEntity = new ColumnEntity();
        // null, an empty string and a bare "{}" all return null, not an empty entity.
        if (result == null || "".equals(result) || "{}".equals(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            columnEntity.setFlag(jsonObject.optString("flag", ""));
            // If "resource" is absent or not an array, setResource is never called and the entity
            // carries only the flag.
            JSONArray jsonArray = jsonObject.optJSONArray("resource");

            List<ColumnEntity.ResourceEntity> resourceList = new ArrayList<ColumnEntity.ResourceEntity>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                    ColumnEntity.ResourceEntity entity = new ColumnEntity.ResourceEntity();

                    entity.setResourceId(jsonObject2.optString("resourceid", ""));
                    entity.setInventtype(jsonObject2.optString("inventtype", ""));
                    entity.setResourceName(jsonObject2.optString("resourcename", ""));
                    entity.setCommonType(jsonObject2.optString("commontype", ""));
                    entity.setHudongType(jsonObject2.optString("hudongtype", ""));
                    entity.setParid(jsonObject2.optString("parid", ""));
                    // Which field receives id decides which cached rows ColumnModel deletes on the
                    // next refresh: channelid for full column lists, cateid for category lists.
                    if (isAllcol)
                        entity.setChannelid(id);
                    else
                        entity.setCateid(id);
                    entity.setHudongUrl(jsonObject2.optString("hudongurl", ""));
                    entity.setLightapptype(jsonObject2.optString("lightapptype", ""));
                    entity.setLightappurl(jsonObject2.optString("lightappurl", ""));
                    entity.setResourceType(jsonObject2.optString("resourcetype", ""));
                    entity.setCateimgUrl(jsonObject2.optString("cateimgurl", ""));
                    entity.setIslogin(jsonObject2.optString("islogin", ""));
                    entity.setBannerid(jsonObject2.optString("bannerid", ""));
                    // Numeric fields default to 0 except iscomment, which defaults to 1 when the
                    // key is missing.
                    entity.setOrderid(jsonObject2.optInt("orderid", 0));
                    entity.setWeibotype(jsonObject2.optString("weibotype", ""));
                    entity.setIscomment(jsonObject2.optInt("iscomment", 1));
                    entity.setIssearch(jsonObject2.optInt("issearch", 0));
                    entity.setTime(jsonObject2.optString("time", ""));
                    entity.setIsshowtopview(jsonObject2.optString("isshowtopview", "0"));//首页背景图模式
                    entity.setShowtype(jsonObject2.optString("showtype", "0"));//列表页模式
                    entity.setSpec(jsonObject2.optString("spec", ""));//更多频道类型
                    resourceList.add(entity);
                }
                // The list is attached only after the loop completes, so a failure partway through
                // leaves the entity without resources.
                columnEntity.setResource(resourceList);
            }
        } catch (Exception e) {
            // Parse errors are swallowed, and the partly filled entity is still returned rather
            // than null.
            e.printStackTrace();
        }

        return columnEntity;
    }

}
