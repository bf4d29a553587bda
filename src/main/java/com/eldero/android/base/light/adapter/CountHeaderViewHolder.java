/*
 * Holds a section header row in the light app list and shows the entry's resource name in its
 * title view.
 */
package com.eldero.android.base.light.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;

public class CountHeaderViewHolder extends RecyclerView.ViewHolder{
    private TextView title;
    public CountHeaderViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void setViewData(ColumnEntity.ResourceEntity entity){
        title.setText(entity.getResourceName());
    }
}
