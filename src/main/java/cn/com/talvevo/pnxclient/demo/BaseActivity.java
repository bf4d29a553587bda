package cn.com.talvevo.pnxclient.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the demo's tab screens. On creation it opens the key store of the mode chosen on the
 * main screen (once per mode: the tabs share the SDK's services), builds the view, then renders
 * it through the handler: message 1 renders the view (handlerRenderView), message 2 shows msg
 * (handlerShowMsg).
 */
public abstract class BaseActivity extends Activity {

	/** The key store mode chosen on the main screen ("SDKEY" or "STORAGEAREA"). */
	static String storeMode;

	private static String openedMode;

	private static final List<Activity> activities = new ArrayList<Activity>();

	protected String msg = "";

	protected Handler handler;

	protected CertSupport certSupport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		PNXClientContext pnxclient = PNXClientContext.getInstance(this, "");
		if (openedMode == null || !openedMode.equals(storeMode)) {
			try {
				pnxclient.initKeyStore(storeMode, "");
				openedMode = storeMode;
			} catch (PNXClientException e) {
				msg = e.getErrorDesc();
			}
		}
		certSupport = pnxclient.createCertSupport();
		handler = new Handler() {
			public void handleMessage(Message mesg) {
				if (mesg.what == 1) {
					handlerRenderView();
				} else if (mesg.what == 2) {
					handlerShowMsg();
				}
			}
		};
		initView();
		handler.sendEmptyMessage(1);
		if (msg.length() > 0) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/** Finishes every demo screen still open. */
	static void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public abstract void initView();

	public abstract void handlerRenderView();

	public abstract void handlerShowMsg();
}
