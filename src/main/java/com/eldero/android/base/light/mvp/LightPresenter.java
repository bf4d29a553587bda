package com.eldero.android.base.light.mvp;

import com.eldero.android.base.column.ColumnContract;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.column.ColumnModel;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the light apps of a site: each class under the site (resourcetype "1") with its apps after
 * it; the apps of a "202" class go to the scroll strip, which takes the class's row. The cached
 * columns are shown; when none are cached they are requested first.
 */
public class LightPresenter extends BasePresenterImp<LightConstract.View> implements LightConstract.Presenter {

    private ColumnModel columnModel = new ColumnModel();

    @Override
    public void getSiteIndex(String parid) {
        List<ColumnEntity.ResourceEntity> classes = columnModel.getColumnList(parid);
        if (classes != null) {
            show(classes);
            return;
        }
        columnModel.requestCates(parid, new ColumnContract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<ColumnEntity.ResourceEntity> list) {
                List<ColumnEntity.ResourceEntity> fetched = columnModel.getColumnList(parid);
                if (fetched != null) {
                    show(fetched);
                } else {
                    view.showError();
                }
            }

            @Override
            public void requestFailed(String msg) {
                view.showError();
            }
        });
    }

    private void show(List<ColumnEntity.ResourceEntity> classes) {
        List<ColumnEntity.ResourceEntity> rows = new ArrayList<>();
        List<ColumnEntity.ResourceEntity> scroll = new ArrayList<>();
        for (ColumnEntity.ResourceEntity entity : classes) {
            List<ColumnEntity.ResourceEntity> apps = columnModel.getColumnList(entity.getResourceId());
            if (apps == null) {
                continue;
            }
            rows.add(entity);
            if ("1".equals(entity.getResourceType()) && "202".equals(entity.getInventtype())) {
                scroll.addAll(apps);
            } else {
                rows.addAll(apps);
            }
        }
        view.showScrollList(scroll);
        view.showLocalList(rows);
    }
}
