/*
 * Backs a list of resource entries, each showing its spec text and a logo loaded from a URL. It
 * takes data from two sources. The resources come in through the constructor or dataChage, and the
 * user's to-do items come in through dothingChange. Either call triggers a rebind. In each row, a
 * to-do item whose name equals the resource name fills a title-and-time panel. Rows with no such
 * match show a default image instead.
 */
package com.eldero.android.base.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.StringUtils;
import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.user.mvp.UserDothing;
import com.eldero.android.util.other.ImageLoaderUtil;

import java.util.List;

public class UserDothingListViewAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount and getView dereference it with no check.
     */
    private List<ColumnEntity.ResourceEntity> list;
    private Context mContext;
    /**
     * Stays null until dothingChange is first called, and while it is null every row shows the
     * default image.
     */
    private List<UserDothing> dothings;


    public UserDothingListViewAdapter(List<ColumnEntity.ResourceEntity> list, Context mContext) {
        this.list =list;
        this.mContext = mContext;
    }

    public void dothingChange(List<UserDothing> dothings) {
        this.dothings = dothings;
        notifyDataSetChanged();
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
        // The position indexes the resource list only, and the to-do items are matched by name,
        // not by position.
        ColumnEntity.ResourceEntity entity = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_dothing_item, null);
            viewHolder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.txt_spec = (TextView) convertView.findViewById(R.id.txt_spec);
            viewHolder.ll_dothing = (LinearLayout) convertView.findViewById(R.id.ll_dothing);
            viewHolder.txt_dothing_title = (TextView) convertView.findViewById(R.id.txt_dothing_title);
            viewHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.img_default = (ImageView) convertView.findViewById(R.id.img_default);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txt_spec.setText(entity.getSpec());
        // The logo is loaded again on every bind, including when a recycled row is rebound.
        ImageLoaderUtil.loadNetImage(entity.getCateimgUrl(), viewHolder.img_logo);
        boolean ishave = false;
        if (dothings != null) {
            for (UserDothing dothing : dothings) {
                // A to-do item with an empty title never matches. getDothingname must be non-null
                // because equals is called on it. The loop does not stop at the first hit, so when
                // several items match, the last one's title and time are shown.
                if (!StringUtils.isEmpty(dothing.getDonthingtitle()) && dothing.getDothingname().equals(entity.getResourceName())) {
                    viewHolder.ll_dothing.setVisibility(View.VISIBLE);
                    viewHolder.img_default.setVisibility(View.GONE);
                    viewHolder.txt_dothing_title.setText(dothing.getDonthingtitle());
                    viewHolder.txt_time.setText(dothing.getDothingtime());
                    ishave = true;
                }
            }
        }
        // Explicitly hiding the panel is needed because a recycled row may still show the panel
        // from the entry it displayed before.
        if (!ishave) {
            viewHolder.ll_dothing.setVisibility(View.GONE);
            viewHolder.img_default.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img_logo;
        TextView txt_spec;
        LinearLayout ll_dothing;
        TextView txt_dothing_title;
        TextView txt_time;
        ImageView img_default;
    }
}
