/*
 * Holds one app cell in the light app grid: it shows the entry's name and category image and, when
 * tapped, opens the entry's light app URL in HBWebViewActivity with the name as title.
 */
package com.eldero.android.base.light.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.util.other.ImageLoaderUtil;

public class CountItemViewHolder extends RecyclerView.ViewHolder{
    private TextView title;
    private ImageView imageView;
    private View view;
    public CountItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // The whole row is kept so the click target covers the entire cell.
        view = itemView;
    }

    public void setViewData(Activity activity, ColumnEntity.ResourceEntity entity){
        title.setText(entity.getResourceName());
        ImageLoaderUtil.loadNetImage(entity.getCateimgUrl(),imageView);
        ImageLoaderUtil.loadNetImageListener(entity.getCateimgUrl(),imageView,activity);
        setItemClick(activity,entity);
    }

    public void setItemClick(Activity activity, ColumnEntity.ResourceEntity entity){
        // The listener is replaced on each bind, so a recycled cell opens the entry it currently
        // shows.
        view.setOnClickListener(view1 -> HBWebViewActivity.intentActivity(activity, entity.getLightappurl(),entity.getResourceName(),"0","0"));
    }
}
