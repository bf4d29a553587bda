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
 * A flat list of sites: rows marked istop "1" are city titles, the others the counties under
 * them.
 */
public class SiteCountyAdapter extends BaseAdapter {
    private List<ColumnEntity.ResourceEntity> sites;
    private final Context context;

    public SiteCountyAdapter(List<ColumnEntity.ResourceEntity> sites, Context context) {
        this.sites = sites;
        this.context = context;
    }

    public void dataChage(List<ColumnEntity.ResourceEntity> sites) {
        this.sites = sites;
        notifyDataSetChanged();
    }

    /** The row of the first city title starting with the character section, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            ColumnEntity.ResourceEntity entity = sites.get(i);
            String name = entity.getResourceName();
            if ("1".equals(entity.getIstop()) && name != null && !name.isEmpty() && name.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return sites == null ? 0 : sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.site_county_item, parent, false);
        }
        ColumnEntity.ResourceEntity entity = sites.get(position);
        TextView name = convertView.findViewById(R.id.site_name_tv);
        name.setText(entity.getResourceName());
        name.setBackgroundResource("1".equals(entity.getIstop()) ? R.color.site_title_bg : android.R.color.transparent);
        return convertView;
    }
}
