package com.eldero.android.base.site.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;

import java.util.List;

/**
 * The site picker's grid of cities, by name.
 */
public class SiteCityAdapter extends BaseAdapter {
    private List<ColumnEntity.ResourceEntity> cities;
    private final Context context;

    public SiteCityAdapter(List<ColumnEntity.ResourceEntity> cities, Context context) {
        this.cities = cities;
        this.context = context;
    }

    public void dataChage(List<ColumnEntity.ResourceEntity> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.site_city_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.site_name_tv)).setText(cities.get(position).getResourceName());
        return convertView;
    }
}
