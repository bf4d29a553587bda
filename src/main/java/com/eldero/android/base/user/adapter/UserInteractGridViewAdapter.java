/*
 * Backs a grid of resource cells. Each cell is mWidth wide, with its height set from a 330:282
 * ratio. Backgrounds alternate with the position, then a network image is loaded over the
 * background. Each cell shows the resource name and either the matching to-do item's title and
 * time or a "暂无…信息" placeholder. As in the list adapter, resources come from the constructor or
 * dataChage and to-do items from dothingChange, and either call rebinds the grid.
 */
package com.eldero.android.base.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.StringUtils;
import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.user.mvp.UserDothing;
import com.eldero.android.util.other.ImageLoaderUtil;

import java.util.List;

public class UserInteractGridViewAdapter extends BaseAdapter {

    private List<ColumnEntity.ResourceEntity> list;
    private Context mContext;
    /**
     * Cell width in pixels from the caller. It is only read when a cell is first inflated, so
     * recycled cells keep the size they were given then.
     */
    private int mWidth;
    /**
     * Null until dothingChange is called, and while it is null every cell shows the placeholder
     * text.
     */
    private List<UserDothing> dothings;

    public void dothingChange(List<UserDothing> dothings) {
        this.dothings = dothings;
        notifyDataSetChanged();
    }

    public UserInteractGridViewAdapter(List<ColumnEntity.ResourceEntity> list, Context mContext, int mWidth) {
        this.list = list;
        this.mContext = mContext;
        this.mWidth = mWidth;
    }

    public void dataChage(List<ColumnEntity.ResourceEntity> list) {
        this.list =list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnEntity.ResourceEntity entity = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_interact_gridview_item, null);
            // 按 330:282 的宽高比计算条目高度
            int height=(mWidth*282)/330;
            viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            // AbsListView.LayoutParams is used because the cell's root is placed directly in the
            // grid; the size is set on rl_item, which is presumably the root.
            AbsListView.LayoutParams params=new AbsListView.LayoutParams(mWidth, height);
            viewHolder.rl_item.setLayoutParams(params);
            viewHolder.img_bg = (ImageView) convertView.findViewById(R.id.img_bg);
            viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.txt_frist_msg_title = (TextView) convertView.findViewById(R.id.txt_frist_msg_title);
            viewHolder.txt_time_into = (TextView) convertView.findViewById(R.id.txt_time_into);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions 0, 2, 4 get bg_01 and positions 1, 3, 5 get bg_02; the local drawable is set
        // before loadNetImage targets the same ImageView.
        if (position % 2 == 1) {
            viewHolder.img_bg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.user_home_interact_bg_02));
        } else {
            viewHolder.img_bg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.user_home_interact_bg_01));
        }
        ImageLoaderUtil.loadNetImage(entity.getCateimgUrl(), viewHolder.img_bg);
        viewHolder.txt_title.setText(entity.getResourceName());

        boolean ishave = false;
        if (dothings != null) {
            for (UserDothing dothing : dothings) {
                // The same matching as in the list adapter applies: the titles must be non-empty,
                // the names must be equal, and when several items match, the last one wins.
                if (!StringUtils.isEmpty(dothing.getDonthingtitle()) && dothing.getDothingname().equals(entity.getResourceName())) {
                    viewHolder.txt_frist_msg_title.setText(dothing.getDonthingtitle());
                    viewHolder.txt_time_into.setText(dothing.getDothingtime());
                    ishave = true;
                }
            }
        }
        // A recycled cell would otherwise keep the previous cell's title and time, so both are
        // overwritten here.
        if (!ishave) {
            // A spec of "Notice" gives "暂无Notice信息", and a null spec gives "暂无null信息".
            viewHolder.txt_frist_msg_title.setText("暂无" + entity.getSpec() + "信息");
            viewHolder.txt_time_into.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_item;
        ImageView img_bg;
        TextView txt_title;
        TextView txt_frist_msg_title;
        TextView txt_time_into;
    }
}
