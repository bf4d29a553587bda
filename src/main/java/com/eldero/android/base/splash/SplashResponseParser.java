/*
 * Turns the splash endpoint's JSON text into a SplashEntity for xUtils. A null, empty or "{}"
 * response yields null. Otherwise the flag, logintype and overall strings are copied, with missing
 * keys becoming empty. Each entry in pics that has a non-empty "pic" becomes a PicsBean. The
 * request hooks do nothing.
 */
package com.eldero.android.base.splash;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

//启动页响应解析
public class SplashResponseParser implements ResponseParser<String> {

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {

    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        SplashEntity splashEntity = new SplashEntity();
        // A null return gives the caller no entity at all, rather than an entity with empty
        // fields.
        if (result == null || "".equals(result) || "{}".equals(result)) {
            splashEntity = null;
        } else {
            try {

                JSONObject jsonObject = new JSONObject(result);
                splashEntity.setFlag(jsonObject.optString("flag", ""));
                splashEntity.setLogintype(jsonObject.optString("logintype", ""));
                splashEntity.setOverall(jsonObject.optString("overall", ""));
                JSONArray picsArray = jsonObject.optJSONArray("pics");
                List<SplashEntity.PicsBean> mList=new ArrayList<>();
                for(int i=0;i<picsArray.length();i++){

                    JSONObject object=picsArray.optJSONObject(i);
                    SplashEntity.PicsBean picsBean=new SplashEntity.PicsBean();
                    String pic_ = object.optString("pic", "");
                    String text_ = object.optString("text", "");
                    String link_ = object.optString("link", "");

                    // Entries without a picture are dropped, so pics can end up empty. For
                    // example, two entries where one lacks "pic" give a one-item list.
                    if(pic_ != null && !"".equals(pic_)){
                        picsBean.setPic(pic_);
                        picsBean.setText(text_);
                        picsBean.setLink(link_);
                        mList.add(picsBean);
                    }
                }
                splashEntity.setPics(mList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return splashEntity;
    }
}
