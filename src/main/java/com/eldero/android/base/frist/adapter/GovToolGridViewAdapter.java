package com.eldero.android.base.frist.adapter;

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
 * The home page's tool row: one cell of the given width per tool, its picture over its name.
 */
public class GovToolGridViewAdapter extends BaseAdapter {
    private final List<ColumnEntity.ResourceEntity> tools;
    private final Context context;
    private final int itemWidth;
    private final int layout;
    private final int nameId;

    public GovToolGridViewAdapter(List<ColumnEntity.ResourceEntity> tools, Context context, int itemWidth) {
        this(tools, context, itemWidth, R.layout.gov_tool_gridview_item, R.id.coursename);
    }

    /** Cells of this layout, the name in the view nameId. */
    protected GovToolGridViewAdapter(List<ColumnEntity.ResourceEntity> tools, Context context, int itemWidth,
            int layout, int nameId) {
        this.tools = tools;
        this.context = context;
        this.itemWidth = itemWidth;
        this.layout = layout;
        this.nameId = nameId;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
        ColumnEntity.ResourceEntity entity = tools.get(position);
        ((TextView) convertView.findViewById(nameId)).setText(entity.getResourceName());
        ImageLoaderUtil.loadNetImage(entity.getCateimgUrl(), (ImageView) convertView.findViewById(R.id.imageView));
        return convertView;
    }
}
