/*
 * Backs a certificate list view, one row per SelectCertItem. Each row shows part of the issuer,
 * the subject's name and ID number in masked form, and the validity start and end dates formatted
 * as yyyy-MM-dd. dataChange swaps in a new list and asks the view to rebind. Row views are reused,
 * and each carries its ViewHolder as its tag.
 */
package com.eldero.android.base.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.demo.SelectCertItem;

import com.eldero.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ca证书列表适配器
 */
public class CaAuthListAdapter extends BaseAdapter {
    /**
     * The empty ArrayList is always replaced by the constructor argument, so a null list passed in
     * makes getCount throw.
     */
    private List<SelectCertItem> certItemList = new ArrayList<>();
    private Activity activity;

    public CaAuthListAdapter(List<SelectCertItem> certItemList, Activity activity) {
        this.certItemList = certItemList;
        this.activity = activity;

    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * on the next rebind.
     */
    public void dataChange(List<SelectCertItem> certItemList) {
        this.certItemList = certItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return certItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return certItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item after dataChange reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectCertItem certItem = certItemList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout_* attributes on the item's root are not
            // applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.ca_auth_list_item, null);
            viewHolder.txt_ca_auth_code = convertView.findViewById(R.id.txt_ca_auth_code);
            viewHolder.txt_ca_auth = convertView.findViewById(R.id.txt_ca_auth);
            viewHolder.txt_before_time = convertView.findViewById(R.id.txt_before_time);
            viewHolder.txt_after_time = convertView.findViewById(R.id.txt_after_time);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already holds its ViewHolder, so no findViewById lookups are
            // repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 从证书主题中取出姓名(CN)和证件号(T)并做脱敏显示
        String[] arr1 = certItem.getSubject().split(",");
        String txt_ca_auth = "";
        // For the subject "CN=Abc,T=12345" this builds "*bc  1****************5". A CN value is
        // always put in front, so it comes first whatever the order. Parts such as " T=..." with a
        // space after the comma do not match, one-character values are skipped, and text after a
        // second "=" in a part is dropped.
        for (int i = 0; i < arr1.length; i++) {
            String[] arr2 = arr1[i].split("=");
            if (arr2.length > 1 && arr2[0].equals("CN") && arr2[1].length() > 1) {
                txt_ca_auth = "*" + arr2[1].substring(1) + txt_ca_auth;
            } else if (arr2.length > 1 && arr2[0].equals("T") && arr2[1].length() > 1) {
                // The mask is always 16 stars, whatever the length of the ID.
                txt_ca_auth = txt_ca_auth + "  " + arr2[1].substring(0, 1) + "****************" + arr2[1].substring(arr2[1].length() - 1);
            }
        }
        String txt = certItem.getIssuer();
        // Shows the text between the issuer's first "=" and first ",". For example, "CN=Foo,O=Bar"
        // gives "Foo". With no "," the text runs to the end; a "," before the first "=" makes substring throw.
        int comma = txt.indexOf(",");
        viewHolder.txt_ca_auth_code.setText(txt.substring(txt.indexOf("=") + 1, comma < 0 ? txt.length() : comma));
        viewHolder.txt_ca_auth.setText(txt_ca_auth);
        // %tF needs a Date, Calendar or long; any other type throws
        // IllegalFormatConversionException.
        viewHolder.txt_before_time.setText(String.format("%tF", certItem.getCertEntry().getNotBefore()));
        viewHolder.txt_after_time.setText(String.format("%tF", certItem.getCertEntry().getNotAfter()));
        return convertView;
    }

    class ViewHolder {
        TextView txt_ca_auth_code;
        TextView txt_ca_auth;
        TextView txt_before_time;
        TextView txt_after_time;
    }
}
