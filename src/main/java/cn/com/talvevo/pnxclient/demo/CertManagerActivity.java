/*
 * Lets the user pick a stored certificate from a spinner and then change its password, delete it,
 * or look up its file path, each through the certSupport object inherited from BaseActivity. The
 * change and delete buttons run their certSupport call inside a DlgWait callback. They then read
 * the shared msg and resultFlag fields to show the outcome in a MessageBox, and on success they
 * send what 1 to handler. fetchCertList rebuilds the spinner's item list and is what
 * handlerRenderView runs. handlerShowMsg puts msg into the result view and then clears it.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.finger.page.DlgWait;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import com.eldero.android.R;

import java.util.ArrayList;
import java.util.List;

public class CertManagerActivity extends BaseActivity
{
	private Spinner certListSpinner;
	private EditText etCertPWD;
	private EditText newCertPWD;
	private TextView resultMsg;

	private MyAdapter adapter = null;

	/**
	 * Backing list for the spinner. fetchCertList replaces it with a new list each time and adds a
	 * placeholder item when no certificate is found, so once built it holds at least one item.
	 */
	private List<SelectCertItem> certItemList = null;
	
	/**
	 * Outcome of the last change or delete. Each button resets it to false first, so an earlier
	 * success cannot trigger another reload.
	 */
	private boolean resultFlag = false;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initView()
	{
		setContentView(R.layout.hb_app_logo);
		certListSpinner = (Spinner) this.findViewById(R.id.cert_spinner);
		etCertPWD = (EditText) this.findViewById(R.id.et_certPWD);
		newCertPWD = (EditText) this.findViewById(R.id.et_newcertPWD);
		resultMsg = (TextView) this.findViewById(R.id.result_message);
		// Lets long results, such as a file path or error text, scroll inside the view.
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button changCertPwd = (Button) findViewById(R.id.changeCertPWD_BTN);
		changCertPwd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				msg = "";
				resultFlag=false;
				DlgWait dlgWait = new DlgWait();
				dlgWait.ShowWait(CertManagerActivity.this, "请等待。。。", "正在修改密码...",
						new InterFaceWait()
						{
							public void WaitFucn()
							{
								SelectCertItem selectCertItem = (SelectCertItem) certListSpinner
										.getSelectedItem();
								CertEntry selectKeyEntry = selectCertItem
										.getCertEntry();
								String certAlias = null;
								// The placeholder item added by fetchCertList can lack an entry.
								// In that case certAlias stays null, no call is made and
								// resultFlag stays false, so the failure message is built.
								if (selectKeyEntry != null) {
									certAlias = selectKeyEntry.getAilas();
								}
								String oldPassword = etCertPWD.getText().toString()
										.trim();
								String newPassword = newCertPWD.getText().toString()
										.trim();
								if (certAlias != null) {
									try {
										resultFlag = certSupport.changeCertPwd(certAlias, oldPassword, newPassword);
									} catch (PNXClientException e) {
										e.printStackTrace();
									}
								}
								if(resultFlag){
									msg = "密码修改成功！";
								}else{
									msg = "修改密码失败!"+certSupport.getErrorDesc();
								}
							}

						});
				// This relies on WaitFucn having set msg and resultFlag before ShowWait returns.
				// An empty msg means no outcome was recorded, so no dialog appears and the
				// password fields are kept.
				if (msg.length() > 0) {
					MessageBox msgbox = new MessageBox();
					msgbox.ShowDialog(CertManagerActivity.this, "提示", msg);
					etCertPWD.setText("");
					newCertPWD.setText("");
				}
				if (resultFlag) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		Button deleteCert_BTN = (Button) findViewById(R.id.deleteCert_BTN);
		deleteCert_BTN.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				msg = "";
				resultFlag=false;
				MessageBox msgBox = new MessageBox();
				boolean isOK = msgBox.ShowDialogYesNO(CertManagerActivity.this,
						"确定删除吗？", "您确定要删除这张证书吗？");
				// When the user declines, msg stays empty and resultFlag stays false, so neither
				// the dialog nor the reload below happens.
				if (isOK) {
					DlgWait dlgWait = new DlgWait();
					dlgWait.ShowWait(CertManagerActivity.this, "请等待。。。",
							"正在删除证书...", new InterFaceWait()
							{
								public void WaitFucn()
								{
									SelectCertItem selectCertItem = (SelectCertItem) certListSpinner
											.getSelectedItem();
									CertEntry selectKeyEntry = selectCertItem
											.getCertEntry();
									// Unlike the change handler, a missing entry here leaves msg
									// empty, so no dialog is shown.
									if (selectKeyEntry != null) {
										String password = etCertPWD.getText()
												.toString().trim();
										try {
											resultFlag = certSupport.deleteCert(selectKeyEntry.getAilas(), password);
										} catch (PNXClientException e) {
											e.printStackTrace();
										}
										if (resultFlag) {
											msg = "删除证书成功！";
										} else {
											msg = "删除证书失败！"
													+ certSupport
															.getErrorDesc();
										}
									}
								}

							});
				}
				if (msg.length() > 0) {
					MessageBox msgbox = new MessageBox();
					msgbox.ShowDialog(CertManagerActivity.this, "提示", msg);
				}
				if (resultFlag) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		Button getCertPath_BTN = (Button) this.findViewById(R.id.getCertPath_BTN);
		getCertPath_BTN.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SelectCertItem selectCertItem = (SelectCertItem) certListSpinner
						.getSelectedItem();
				CertEntry selectKeyEntry = selectCertItem.getCertEntry();
				if (selectKeyEntry != null) {
					String password = etCertPWD.getText().toString().trim();
					try {
						// On failure the exception's description replaces the path. Either text is
						// shown by sending what 2.
						msg = certSupport.getCertFilePath(selectKeyEntry.getAilas(), password);
					} catch (PNXClientException e) {
						e.printStackTrace();
						msg = e.getErrorDesc();
					}
					handler.sendEmptyMessage(2);
				}

			}
		});
	}

	public void fetchCertList()
	{
		// A fresh list is made on each load, so items from an earlier load do not repeat.
		certItemList = new ArrayList<SelectCertItem>();
		DlgWait dlgWait = new DlgWait();
		// 获取证书列表
		dlgWait.ShowWait(CertManagerActivity.this, "请等待。。。", "正在读取证书...",
				new InterFaceWait()
				{
					public void WaitFucn()
					{
						List<CertEntry> list = null;
						try {
							list = certSupport.getCertList();
						} catch (PNXClientException e) {
							e.printStackTrace();
							msg = e.getErrorDesc();
							// list stays null after this, so only the placeholder below is added.
							handler.sendEmptyMessage(2);
						}

						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								certItemList.add(new SelectCertItem(list.get(i)));
							}
						}
						// Keeps one placeholder entry, so the spinner always has a selected item
						// for the button handlers to read.
						if (certItemList.size() == 0) {
							certItemList.add(new SelectCertItem());
						}
					}
				});
		// The adapter is built after ShowWait, so the list must already be filled by then.
		adapter = new MyAdapter(CertManagerActivity.this, certItemList);
		certListSpinner.setAdapter(adapter);
		certListSpinner.refreshDrawableState();
	}

	@Override
	public void handlerRenderView()
	{
		fetchCertList();
	}

	@Override
	public void handlerShowMsg() {
		resultMsg.setText(msg);
		this.msg ="";
	}

}
