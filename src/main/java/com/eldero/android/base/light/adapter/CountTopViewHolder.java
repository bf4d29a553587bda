/*
 * Holds the top row of the light app list: a grid forced into a single horizontal row showing
 * every scroll entry, each cell opening that entry's light app URL in HBWebViewActivity when
 * tapped. setViewData must size the grid first, since that sets the cell width the new grid
 * adapter receives.
 */
package com.eldero.android.base.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.util.other.DensityUtils;

import java.util.List;

public class CountTopViewHolder extends RecyclerView.ViewHolder {
    private MyGridView light_grid;
    private int hotItemWidth = 0;
    private LightGridViewAdapter govToolAdapter;

    public CountTopViewHolder(View itemView) {
        super(itemView);
        light_grid = (MyGridView)itemView.findViewById(R.id.light_grid);
    }

    public void setViewData(List<ColumnEntity.ResourceEntity> list,Context context){
        setGridViewHorizontal(list,context);
        govToolAdapter = new LightGridViewAdapter(list, context, hotItemWidth);
        light_grid.setAdapter(govToolAdapter);
        light_grid.setOnItemClickListener((parent, view, position, id) -> HBWebViewActivity.intentActivity((Activity)context, list.get(position).getLightappurl(),list.get(position).getResourceName(),"0","0"));

    }

    public void setGridViewHorizontal(List<ColumnEntity.ResourceEntity> list,Context context) {
        int size = list.size();
        // 按条目宽度×2 计算整体宽度，使所有条目横向排成一行
        hotItemWidth = DensityUtils.getScreenW(context) / 4 - DensityUtils.dip2px(context,20);
        int gridGroupSize = hotItemWidth * 2 * size+DensityUtils.dip2px(context,10)*size;
        // 宽度需设置为精确值，否则放不下所有列时会换行
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridGroupSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        light_grid.setLayoutParams(params);
        // 这里需要指定每个条目的宽度为hotItemWidth的2倍
        light_grid.setColumnWidth(hotItemWidth * 2);
        light_grid.setStretchMode(GridView.NO_STRETCH);
        // One column per entry keeps everything on a single row; an empty list gives zero width
        // and no columns.
        light_grid.setNumColumns(size);
    }
}
