/*
 * Binds column resource entities to grid cells, each showing the resource name and its category
 * image. Every cell's height is forced to itemHeight. viewChange changes that height and
 * dataChagne swaps the list, and each one calls notifyDataSetChanged so the grid rebinds.
 */
package com.eldero.android.base.frist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.util.other.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class GovServiceGridViewAdapter extends BaseAdapter {
    private List<ColumnEntity.ResourceEntity> hotColumns = new ArrayList<ColumnEntity.ResourceEntity>();
    private Context mContext;
    private int itemHeight;
    public GovServiceGridViewAdapter(List<ColumnEntity.ResourceEntity> hotColumns, Context context,int itemHeight) {
        this.hotColumns = hotColumns;
        this.mContext = context;
        this.itemHeight=itemHeight;
    }
    /**
     * Applying a new height redraws every visible cell, because getView sets the layout params on
     * each bind.
     */
    public void viewChange(int itemHeight) {
        this.itemHeight=itemHeight;
        notifyDataSetChanged();
    }
    public void dataChagne(List<ColumnEntity.ResourceEntity> hotColumns) {
        this.hotColumns = hotColumns;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return hotColumns.size();
    }

    @Override
    public Object getItem(int position) {
        return hotColumns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entity when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ColumnEntity.ResourceEntity entity = hotColumns.get(position);
        ViewHolder viewHolder;
        // Inflated views are reused through the ViewHolder stored as the tag, so findViewById runs
        // only once per created view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent drops the root's XML layout params; the explicit params
            // set below supply the size instead.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gov_service_gridview_item,null);
            viewHolder.ll_item=(RelativeLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.coursename=(TextView)convertView.findViewById(R.id.coursename);
            viewHolder.imageView=(ImageView)convertView.findViewById(R.id.imageView);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not just at creation, so recycled views also take the current
        // itemHeight.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                itemHeight);
        viewHolder.ll_item.setLayoutParams(params);
        viewHolder.coursename.setText(entity.getResourceName());
        // mContext must be an Activity here; any other Context fails with a ClassCastException on
        // this cast.
        ImageLoaderUtil.loadNetImageListener(entity.getCateimgUrl(), viewHolder.imageView, (Activity) mContext);
        return convertView;
    }
    class ViewHolder {
        RelativeLayout ll_item;
        TextView coursename;
        ImageView imageView;
    }
}
