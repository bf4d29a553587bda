package com.eldero.android.base.light.adapter;

import android.content.Context;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.frist.adapter.GovToolGridViewAdapter;

import java.util.List;

/**
 * The light-app screen's scroll strip: one cell per app, its picture and name, twice the given
 * width.
 */
public class LightGridViewAdapter extends GovToolGridViewAdapter {

    public LightGridViewAdapter(List<ColumnEntity.ResourceEntity> apps, Context context, int itemWidth) {
        super(apps, context, itemWidth * 2, R.layout.light_grid_item, R.id.title);
    }
}
