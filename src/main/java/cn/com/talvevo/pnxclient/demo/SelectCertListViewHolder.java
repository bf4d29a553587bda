package cn.com.talvevo.pnxclient.demo;

import android.widget.TextView;

/**
 * The views of one certificate row of MyAdapter, kept as the row's tag.
 */
class SelectCertListViewHolder {

	TextView tvSelectCert_Subject;

	TextView tvSelectCert_Issuer;

	TextView tvSelectCert_Time;

	TextView tvSelectCert_SerialNum;
}
