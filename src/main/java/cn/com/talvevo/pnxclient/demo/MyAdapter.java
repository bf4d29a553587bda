/*
 * Feeds certificate items to a spinner, showing each item's subject, issuer, time and serial
 * number in an inflated row. Rows are reused through a view holder kept in the view's tag. The
 * item list is a static field, so building a new adapter replaces the list seen by every adapter
 * instance.
 */
package cn.com.talvevo.pnxclient.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.R;

import java.util.List;

public class MyAdapter extends BaseAdapter
{
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Static and public, so it holds whichever list the most recent constructor received.
	 */
	public static List<SelectCertItem> items;

	public MyAdapter(Context context, List<SelectCertItem> it)
	{
		this.context = context;
		items = it;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the position as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SelectCertListViewHolder selectCertListViewHolder;
		// Inflates the row and caches its text views only for a new row. A recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			int itemLayout = R.layout.hb_home_page_bottom;
			convertView = inflater.inflate(itemLayout, null);
			selectCertListViewHolder = new SelectCertListViewHolder();
			selectCertListViewHolder.tvSelectCert_Subject = (TextView) convertView
					.findViewById(R.id.spinner_cert_subject);
			selectCertListViewHolder.tvSelectCert_Issuer = (TextView) convertView
					.findViewById(R.id.spinner_cert_issuer);
			selectCertListViewHolder.tvSelectCert_Time = (TextView) convertView
					.findViewById(R.id.spinner_cert_time);
			selectCertListViewHolder.tvSelectCert_SerialNum = (TextView) convertView
					.findViewById(R.id.spinner_cert_serialNum);
			convertView.setTag(selectCertListViewHolder);
		} else {
			selectCertListViewHolder = (SelectCertListViewHolder) convertView
					.getTag();
		}
		SelectCertItem selectCertItem = items.get(position);

		// A null item leaves the row's previous texts in place on a recycled view.
		if (selectCertItem != null) {
			selectCertListViewHolder.tvSelectCert_Subject
					.setText(selectCertItem.getSubject());
			selectCertListViewHolder.tvSelectCert_SerialNum
					.setText(selectCertItem.getSerialNum());
			selectCertListViewHolder.tvSelectCert_Issuer
					.setText(selectCertItem.getIssuer());
			selectCertListViewHolder.tvSelectCert_Time.setText(selectCertItem
					.getTime());
		}

		return convertView;
	}

}
