/*
 * Screen for requesting a certificate and listing the certificates already held; it uses the msg
 * text, handler and certSupport it inherits from BaseActivity. initView wires two buttons. One
 * reads the credential, gateway, password and key type and calls applyCert inside a DlgWait, and
 * the other puts the device ID into msg. handlerRenderView fills the spinner through
 * fetchCertList, and handlerShowMsg copies msg into the result view. Results travel through the
 * shared msg field, which is set inside wait tasks and read afterwards by the dialog or by
 * handlerShowMsg.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.finger.page.DlgWait;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import com.eldero.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 申请证书功能界面
 * 
 */
public class RequestCertActivity extends BaseActivity {

	private Spinner certListSpinner =null;
	private MyAdapter adapter =null;
	private List<SelectCertItem> certItemList = null;
	private EditText credential =null;
	private EditText gatewayIp =null;
	private EditText certPwd = null;
	private TextView resultMsg = null; // 操作结果字符
	/**
	 * Set by the apply task and read after it to choose the success or failure text.
	 */
	private boolean resultFlag = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.hb_home_frist_img);
		
		certListSpinner = (Spinner)this.findViewById(R.id.spinner_certlist);
		credential = (EditText)this.findViewById(R.id.editText_credential);
		gatewayIp = (EditText)this.findViewById(R.id.editText2_gateway_ip);
		certPwd = (EditText)this.findViewById(R.id.editText_cert_pass);
		final RadioGroup keyTypeGroup = (RadioGroup)this.findViewById(R.id.RadioGroup_keytype);
		
		Button bt_creatp10 = (Button)this.findViewById(R.id.button_creatp10);
		bt_creatp10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clearing both first keeps an earlier attempt's result out of this one.
				resultFlag = false;
				msg="";
				DlgWait dlgWait = new DlgWait();
				dlgWait.ShowWait(RequestCertActivity.this, "请等待。。。", "正在申请证书...", new InterFaceWait() {
				
					@Override
					public void WaitFucn() {
						String cred = credential.getText().toString().trim();
						String gateway = gatewayIp.getText().toString().trim();
						String pwd = certPwd.getText().toString().trim();
						RadioButton rgb = (RadioButton)keyTypeGroup.findViewById(keyTypeGroup.getCheckedRadioButtonId());
						// The key type is the checked radio button's label text; applyCert treats
						// only the exact text SM2 as SM2.
						String keyType = rgb.getText().toString();
						Log.d("keyType:", keyType);
						try {
							resultFlag = applyCert(cred, pwd, gateway, keyType);
						} catch (Exception e) {
							e.printStackTrace();
							// Detail is added only when the exception text differs from
							// certSupport's own description. Support text A with exception text B
							// gives A：B, while A with A gives just A. Any other exception leaves
							// msg empty, and a success overwrites any detail.
							if (e instanceof PNXClientException
									&& !((PNXClientException) e).getErrorDesc().equals(certSupport.getErrorDesc())) {
								msg = "：" + ((PNXClientException) e).getErrorDesc();
							}
						}
						if(resultFlag)
							msg = "申请证书成功！";
						else
							msg = certSupport.getErrorDesc()+msg;
					}
				});
				if(msg.length()> 0){
					MessageBox msgbox = new MessageBox();
					msgbox.ShowDialog(RequestCertActivity.this, "提示", msg);
				}
				handler.sendEmptyMessage(1);
			}
		});
		//加滚屏功能
		resultMsg = (TextView)this.findViewById(R.id.textView_reqcert_result);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		Button device_BTN = (Button)this.findViewById(R.id.button_device);
		device_BTN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				msg = certSupport.getDeviceID(RequestCertActivity.this);
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * Applies at the gateway "host" or "host:port" (port 443 when none is named) for a
	 * certificate of the key type (RSA or SM2).
	 */
	private boolean applyCert(String credential, String pwd, String gateway, String keyType)
			throws PNXClientException {
		String host = gateway;
		int port = AuthAskSupport.DEFAULT_GATEWAY_PORT;
		// lastIndexOf splits on the final colon, and colon > 0 skips a leading one. So host:8443
		// gives host and 8443, while host or :8443 keep the whole text as host with the default
		// port. A port that is not a number makes parseInt throw NumberFormatException, which the
		// caller's catch turns into a failed result.
		int colon = gateway.lastIndexOf(':');
		if (colon > 0) {
			host = gateway.substring(0, colon);
			port = Integer.parseInt(gateway.substring(colon + 1));
		}
		if ("SM2".equals(keyType)) {
			return certSupport.genSM2Cert(credential, pwd, host, port);
		}
		// Any key type other than SM2 goes to genRSACert with 2048.
		return certSupport.genRSACert(credential, pwd, host, port, 2048);
	}

	/**
	 * 读取证书列表
	 */
	public void fetchCertList() {
		// A fresh list on each call, so a re-render replaces the earlier entries instead of adding
		// to them.
		certItemList = new ArrayList<SelectCertItem>();
		DlgWait dlgWait = new DlgWait();
		dlgWait.ShowWait(RequestCertActivity.this, "请等待。。。", "正在读取证书...", new InterFaceWait() {
		
			@Override
			public void WaitFucn() {
				List<CertEntry> list = null;
				try {
					list = certSupport.getCertList();
				} catch (PNXClientException e) {
					e.printStackTrace();
					msg = e.getErrorDesc();
					// On failure the error text goes into msg and message 2 is sent; the list then
					// gets only the placeholder below.
					handler.sendEmptyMessage(2);
				}
				if(list!= null){
					for(int i = 0;i<list.size();i++){
						certItemList.add(new SelectCertItem(list.get(i)));
					}	
				}
		        
		        // An empty result gets one placeholder item whose subject reads 无证书, so the
		        // spinner never shows an empty list.
		        if(certItemList.size() == 0)
		        	certItemList.add(new SelectCertItem());
			}
		});
        
		// The adapter is given the same list object that the wait task fills.
		adapter = new MyAdapter(RequestCertActivity.this, certItemList);
		certListSpinner.setAdapter(adapter); //设置内容适配器
	}
	
	@Override
	public void handlerRenderView() {
		fetchCertList();
	}

	@Override
	public void handlerShowMsg() {
		resultMsg.setText(msg);
		// Cleared after display so the same text is not shown twice.
		msg="";
	}
}
