/*
 * Backs the info list with an in-memory list of InfoEntity rows that the activity replaces on
 * refresh or extends on load-more. Each row inflates info_list_title_item once and caches its
 * three TextViews in a ViewHolder kept as the view tag, so recycled rows skip findViewById. The
 * title, formatted time and source are written on every bind.
 */
package com.eldero.android.base.infolist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.TimeUtils;
import com.eldero.android.R;
import com.eldero.android.base.infolist.mvp.InfoListEntity;

import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter {
    private Activity activity;
    private List<InfoListEntity.InfoEntity> list = new ArrayList<>();

    public InfoListAdapter(Activity activity){
        this.activity = activity;
    }

    public void notifyRefresh(List<InfoListEntity.InfoEntity> refreshList) {
        // Keeps the caller's list itself rather than a copy, so a later notifyMore appends into
        // that same list object.
        list = refreshList;
        notifyDataSetChanged();
    }

    public void notifyMore(List<InfoListEntity.InfoEntity> moreList) {
        list.addAll(moreList);
        notifyDataSetChanged();
    }

    public List<InfoListEntity.InfoEntity> getList() {
        return list;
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

        // Formatting happens on every bind, before the view-recycling branch.
        InfoListEntity.InfoEntity information = list.get(position);
        String title = information.getInfotitle();
        String sources = information.getSource();
        String times = "";
        // A non-empty time must be a numeric string, because Long.parseLong throws otherwise. An
        // empty or null time leaves the time field blank.
        if (!StringUtils.isEmpty(information.getTime())) {
            times = TimeUtils.formatDate2(Long.parseLong(information.getTime()));
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.info_list_title_item, parent, false);
            viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.infolist_item_title);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.infolist_item_time);
            viewHolder.sourceTxt = (TextView) convertView.findViewById(R.id.infolist_item_source);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on every bind, even when empty, so a recycled row never keeps
        // text from the entry it showed before.
        viewHolder.timeTxt.setText(times);
        viewHolder.titleTxt.setText(title);
        viewHolder.sourceTxt.setText(sources);

        return convertView;
    }

    /**
     * Stored with setTag on the first inflation and read back with getTag when convertView is
     * reused.
     */
    private class ViewHolder {
        private TextView titleTxt = null;
        private TextView timeTxt = null;
        private TextView sourceTxt = null;
    }
}
