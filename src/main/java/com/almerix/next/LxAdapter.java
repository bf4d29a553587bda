/*
 * Binds a list of payment channel beans to list rows, showing each channel's icon, name, label, an
 * optional notice, up to three tags and a check mark on one selected row. The selected position is
 * kept in the adapter and set from outside through setChecked, and getView reads it on every bind.
 * Rows are recycled through a ViewHolder stored in the view tag, so every bind sets each
 * visibility again rather than relying on the inflated defaults.
 */
package com.almerix.next;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class LxAdapter extends BaseAdapter {
    List<BeanNewpay.ChannelsBean> list;
    Context context;
    /**
     * Position of the row that shows the check mark; it starts at 0, so the first row is marked
     * until setChecked is called.
     */
    private int checked = 0;
    private View view1;

    public LxAdapter(List<BeanNewpay.ChannelsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Only stores the position; the mark moves once the list view binds its rows again, since
     * nothing here notifies the list of the change.
     */
    public void setChecked(int pos) {
        this.checked = pos;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list size, so the list passed to the constructor
        // must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so the layout is inflated once and its
        // child views are looked up and cached in the holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.itemleixing_almerix, null);
            viewHolder = new ViewHolder();
            viewHolder.lxtubiao = (ImageView) view.findViewById(R.id.lxtubiaoa);
            viewHolder.name = (TextView) view.findViewById(R.id.lxname);
            viewHolder.lxdaijiao = (TextView) view.findViewById(R.id.lxdaijiao);
            viewHolder.lxbiaoyu = (TextView) view.findViewById(R.id.lxbiaoyu);
            viewHolder.tagFirst = (TextView) view.findViewById(R.id.lxa);
            viewHolder.tagSecond = (TextView) view.findViewById(R.id.lxb);
            viewHolder.tagThird = (TextView) view.findViewById(R.id.lxc);
            viewHolder.lxduihao = (ImageView) view.findViewById(R.id.lxduihao);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (checked == i) {
            viewHolder.lxduihao.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lxduihao.setVisibility(View.INVISIBLE);
        }
        viewHolder.name.setText(list.get(i).getChannelName());
        // A null label shows as empty text, so a recycled row does not keep the previous channel's
        // label.
        viewHolder.lxbiaoyu.setText(list.get(i).getChannelLabel() == null ? "" : list.get(i).getChannelLabel().toString());

        Glide.with(context).load(list.get(i).getIconUrl()).into(viewHolder.lxtubiao);

        // Payer code "01" shows the fixed notice text; any other value, including null, hides the
        // notice and frees its space.
        if ("01".equals(list.get(i).getPayer())) {
            viewHolder.lxdaijiao.setText("(不支持代缴)");
            viewHolder.lxdaijiao.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lxdaijiao.setVisibility(View.GONE);
        }

        if (list.get(i).getChannelTags() != null) {
            // Tags arrive as one string joined by #. For example, "fast#safe" splits into two
            // entries and fills the first two tag views, while an empty string splits into one
            // empty entry and hides all three. Trailing empty parts are dropped by split, so
            // "fast#" counts as one tag.
            String[] tag = list.get(i).getChannelTags().toString().split("#");

            if (tag.length == 1) {
                if (!"".equals(tag[0])) {
                    viewHolder.tagFirst.setText(tag[0]);
                    viewHolder.tagFirst.setVisibility(View.VISIBLE);
                    viewHolder.tagSecond.setVisibility(View.GONE);
                    viewHolder.tagThird.setVisibility(View.GONE);
                } else {
                    viewHolder.tagFirst.setVisibility(View.GONE);
                    viewHolder.tagSecond.setVisibility(View.GONE);
                    viewHolder.tagThird.setVisibility(View.GONE);
                }
            } else if (tag.length == 2) {
                viewHolder.tagFirst.setText(tag[0]);
                viewHolder.tagSecond.setText(tag[1]);
                viewHolder.tagFirst.setVisibility(View.VISIBLE);
                viewHolder.tagSecond.setVisibility(View.VISIBLE);
                viewHolder.tagThird.setVisibility(View.GONE);
            } else if (tag.length == 3) {
                viewHolder.tagFirst.setText(tag[0]);
                viewHolder.tagSecond.setText(tag[1]);
                viewHolder.tagThird.setText(tag[2]);
                viewHolder.tagFirst.setVisibility(View.VISIBLE);
                viewHolder.tagSecond.setVisibility(View.VISIBLE);
                viewHolder.tagThird.setVisibility(View.VISIBLE);
            }
        } else {
            // With no tags at all, the three views become INVISIBLE rather than GONE, so they keep
            // their space in the row.
            viewHolder.tagFirst.setVisibility(View.INVISIBLE);
            viewHolder.tagSecond.setVisibility(View.INVISIBLE);
            viewHolder.tagThird.setVisibility(View.INVISIBLE);
        }


        return view;
    }

    class ViewHolder {
        ImageView lxtubiao;
        TextView name;
        TextView lxdaijiao;
        TextView lxbiaoyu;
        TextView tagFirst;
        TextView tagSecond;
        TextView tagThird;
        ImageView lxduihao;
    }
}
