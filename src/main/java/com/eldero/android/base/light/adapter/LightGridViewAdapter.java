package com.eldero.android.base.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.util.other.ImageLoaderUtil;

import java.util.List;

/**
 * The light-app screen's scroll strip: one cell per app, its picture and name, twice the given
 * width.
 */
public class LightGridViewAdapter extends BaseAdapter {
    private final List<ColumnEntity.ResourceEntity> apps;
    private final Context context;
    private final int itemWidth;

    public LightGridViewAdapter(List<ColumnEntity.ResourceEntity> apps, Context context, int itemWidth) {
        this.apps = apps;
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.light_grid_item, parent, false);
        }
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth * 2, AbsListView.LayoutParams.WRAP_CONTENT));
        ColumnEntity.ResourceEntity entity = apps.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(entity.getResourceName());
        ImageLoaderUtil.loadNetImage(entity.getCateimgUrl(), (ImageView) convertView.findViewById(R.id.imageView));
        return convertView;
    }
}
