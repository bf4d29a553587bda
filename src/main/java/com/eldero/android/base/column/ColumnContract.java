package com.eldero.android.base.column;

import java.util.List;

/**
 * Callbacks of ColumnModel: cached columns and network answers.
 */
public class ColumnContract {
    public interface GetDataCallback {
        void onDataLoaded(List<ColumnEntity.ResourceEntity> list);

        void onDataNotAvailable();
    }

    public interface RequestDataCallback {
        void requestSuccessed(List<ColumnEntity.ResourceEntity> list);

        void requestFailed(String msg);
    }
}
