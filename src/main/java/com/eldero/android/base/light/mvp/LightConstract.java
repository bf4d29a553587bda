package com.eldero.android.base.light.mvp;

import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

import java.util.List;

/**
 * Contract of the light-app screen.
 */
public class LightConstract {
    public interface View extends BaseView {
        /** Rows of the grid: class headers, the scroll strip's row and the apps. */
        void showLocalList(List<ColumnEntity.ResourceEntity> list);

        /** Apps of the scroll strip. */
        void showScrollList(List<ColumnEntity.ResourceEntity> list);

        void showError();
    }

    public interface Presenter extends BasePresenter<View> {
        void getSiteIndex(String parid);
    }
}
