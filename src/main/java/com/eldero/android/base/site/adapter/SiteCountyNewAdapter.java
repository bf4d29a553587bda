package com.eldero.android.base.site.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;

import java.util.List;

/**
 * The site picker's cities (groups) with their counties (children) (a city opens to its counties when tapped).
 */
public class SiteCountyNewAdapter extends BaseExpandableListAdapter {
    private List<ColumnEntity.ResourceEntity> groups;
    private List<List<ColumnEntity.ResourceEntity>> children;
    private final Context context;

    public SiteCountyNewAdapter(List<ColumnEntity.ResourceEntity> groups, List<List<ColumnEntity.ResourceEntity>> children, Context context) {
        this.groups = groups;
        this.children = children;
        this.context = context;
    }

    public void dataChange(List<ColumnEntity.ResourceEntity> groups, List<List<ColumnEntity.ResourceEntity>> children) {
        this.groups = groups;
        this.children = children;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.site_county_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.site_name_tv)).setText(groups.get(groupPosition).getResourceName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.site_county_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.site_name_tv)).setText(children.get(groupPosition).get(childPosition).getResourceName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
