/*
 * Feeds the light app RecyclerView from one list of resource entries, one row per entry, choosing
 * each row's kind from the entry itself. An entry with resource type "1" and inventtype "202"
 * becomes the top row, which shows the whole separate scroll list; other type "1" entries become
 * section headers; the rest become app cells. The scroll list adds no rows of its own.
 */
package com.eldero.android.base.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

public class LightRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative values mark the three row kinds; the activity's span lookup compares against them.
     */
    public final static int TYPE_SECTION_HEADER = -1;
    public final static int TYPE_SECTION_VIEW = -2;
    public final static int TYPE_SECTION_TOP = -3;

    private Context mContext;
    private List<ColumnEntity.ResourceEntity> scrollList = new ArrayList<>();
    private List<ColumnEntity.ResourceEntity> list = new ArrayList<>();

    public LightRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Both lists are stored by reference, not copied, and every row is rebound.
     */
    public void dataChange(List<ColumnEntity.ResourceEntity> list, List<ColumnEntity.ResourceEntity> scrollList) {
        this.list = list;
        this.scrollList = scrollList;
        this.notifyDataSetChanged();
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_SECTION_HEADER) {
            View view = getLayoutInflater().inflate(R.layout.light_view_count_header, parent, false);
            viewHolder = new CountHeaderViewHolder(view);
        } else if (viewType == TYPE_SECTION_TOP) {
            View view = getLayoutInflater().inflate(R.layout.light_scroll_list, parent, false);
            viewHolder = new CountTopViewHolder(view);
        } else {
            View view = getLayoutInflater().inflate(R.layout.light_view_count_item, parent, false);
            viewHolder = new CountItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast relies on onCreateViewHolder having built the matching holder for the
        // same type, and item cells need mContext to be an Activity.
        if (getItemViewType(position) == TYPE_SECTION_HEADER){
            ((CountHeaderViewHolder) holder).setViewData(list.get(position));
        }else if(getItemViewType(position) == TYPE_SECTION_TOP){
            ((CountTopViewHolder) holder).setViewData(scrollList,mContext);
        }else{
            ((CountItemViewHolder) holder).setViewData((Activity)mContext,list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, type "1" with inventtype "202" gives TYPE_SECTION_TOP, type "1" with any
        // other inventtype gives TYPE_SECTION_HEADER, and any other type gives TYPE_SECTION_VIEW.
        return list.get(position).getResourceType().equals("1")&&list.get(position).getInventtype().equals("202")? TYPE_SECTION_TOP:list.get(position).getResourceType().equals("1")?TYPE_SECTION_HEADER:TYPE_SECTION_VIEW;
    }
}
