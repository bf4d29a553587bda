/*
 * Shows a layout and prints the path of the app's external files directory. init builds a fixed
 * registration request, unwraps it with extract, and runs it through the same proxy path as the
 * client activity, but with PIN verification and no facet id.
 */
package com.peldeno;

import android.app.Activity;
import android.os.Bundle;

import cn.com.talvevo.fido.client.op.FidoOpProxy;
import cn.com.talvevo.fido.client.op.IFidoOp;
import cn.com.talvevo.fido.client.op.Reg;
import cn.com.talvevo.fido.util.Constant;
import cn.com.talvevo.fido.util.FidoEntry;
import cn.com.talvevo.finger.constant.PNXFingerConstant;

import com.eldero.android.R;

import java.io.File;

import org.json.JSONObject;

public class MainActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general_default_imagebg1_1);

        File filesDir = getExternalFilesDir(null);
        // getExternalFilesDir can return null when shared storage is unavailable; in that case
        // "null" is printed.
        System.out.println("filePath===>" + (filesDir != null ? filesDir.getAbsolutePath() : null));
    }


    private void init()
    {
        /** 指纹识别扫描滚动条*/
        PNXFingerConstant.FINGER_SCAN= R.mipmap.hb_app_logo;
        PNXFingerConstant.COLORlACCENT=R.layout.jc_layout_base;
        Constant.FIDOINPUTPASSWORD = R.layout.general_default_imagebg2_1;
        Constant.FIDOETINPUTPASSWORD_PW = R.id.config;

        System.out.println("=====================注册测试开始=====================");
        // The sample request uses op "Reg" and an empty appID.
        String msg = "{\"uafProtocolMessage\":[{\"challenge\":\"MC4zMDk1MzI1OTkwNjE0NDU1\",\"header\":{\"appID\":\"\",\"op\":\"Reg\",\"serverData\":\"ZXhwaXJlRGF0ZTo6OjIwMjEtMTItMTMgMDI6NDc6MDk7VmVyc2lvbjo6OjEuMDo6OjZhYTc0YTI3LTAxMTQtNGEwNi1iNjU0LWFhYTIzMTEzNjZlYg\",\"upv\":{\"major\":1,\"minor\":0}},\"policy\":{\"accepted\":[[{\"aaid\":[\"jits#0001\"]}]]},\"username\":\"\"}]}";
        IFidoOp fidoOp = new FidoOpProxy();
        fidoOp.setFido(new Reg());
        String extract = extract(msg);
        FidoEntry fidoEntry = new FidoEntry();
        fidoEntry.setCtx(MainActivity.this);
        fidoEntry.setBind("0");
        // The software certificate store; the user is verified by PIN.
        fidoEntry.setIdentifyFlag("STORAGEAREA");
        fidoEntry.setHardType("");
        fidoEntry.setAppMode(Constant.FIDO_PIN);
        // No facet id is set here, unlike in the client activity. If extract fails, "" is passed
        // on as the message.
        fidoEntry.setUafMsg(extract);
        fidoOp.setFidoEntry(fidoEntry);
        try {
            fidoOp.excute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same logic as the client activity's extract: returns the uafProtocolMessage value as text,
     * or "" on any failure.
     */
    private String extract(String inMsg) {
        String outMsg = "";
        try {
            JSONObject jobj = new JSONObject(inMsg);
            outMsg = jobj.getString("uafProtocolMessage");
        } catch (Exception e) {
            outMsg = "";
        }
        return outMsg;
    }
}
