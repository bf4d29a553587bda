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
	private boolean resultFlag = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.mipmap.hb_home_frist_img);
		
		certListSpinner = (Spinner)this.findViewById(R.id.spinner_certlist);
		credential = (EditText)this.findViewById(R.id.editText_credential);
		gatewayIp = (EditText)this.findViewById(R.id.editText2_gateway_ip);
		certPwd = (EditText)this.findViewById(R.id.editText_cert_pass);
		final RadioGroup keyTypeGroup = (RadioGroup)this.findViewById(R.id.RadioGroup_keytype);
		
		Button bt_creatp10 = (Button)this.findViewById(R.id.button_creatp10);
		bt_creatp10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				resultFlag = false;
				msg="";
				DlgWait dlgWait = new DlgWait();
				dlgWait.ShowWait(RequestCertActivity.this, "请等待。。。", "正在申请证书...", new InterFaceWait() {
				
					@Override
					public void WaitFucn() {
						credential.getText().toString().trim();
						gatewayIp.getText().toString().trim();
						certPwd.getText().toString().trim();
						RadioButton rgb = (RadioButton)keyTypeGroup.findViewById(keyTypeGroup.getCheckedRadioButtonId());
						String keyType = rgb.getText().toString();
						Log.d("keyType:", keyType);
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
	 * 读取证书列表
	 */
	public void fetchCertList() {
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
				}
				if(list!= null){
					for(int i = 0;i<list.size();i++){
						certItemList.add(new SelectCertItem(list.get(i)));
					}	
				}
		        
		        if(certItemList.size() == 0)
		        	certItemList.add(new SelectCertItem());
			}
		});
        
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
		msg="";
	}
}
