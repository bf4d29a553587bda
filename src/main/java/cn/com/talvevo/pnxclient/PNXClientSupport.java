/*
 * Base for service wrappers that delegate to a manager object. Error codes, key-store handler and
 * bind settings all pass straight through to that manager, which the subclass constructor
 * supplies.
 */
package cn.com.talvevo.pnxclient;

import android.content.Context;

import cn.com.talvevo.pnxclient.constant.MessageCodeDec;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;

/**
 * 
 * Description: 服务支持基类
 * 具体子类实现如下接口 认证、认证问询、证书和数字签名和数字信封
 * 
 */
public class PNXClientSupport<T extends BaseManager>{
	
	protected Context context;

	protected String bind;
	/**
	 * 相应服务类型的远程服务 
	 */
	protected T pnxManager;
	
	/**
	 * 设置相应服务类型的管理对象
	 */
	public PNXClientSupport(T pnxManager){
		this.pnxManager = pnxManager;	
	}
	
	/**
	 * 获得请求的错误码
	 */
	public String getErrorCode(){
		return pnxManager.getErrorCode();
	}
	
	/**
	 * 获得请求的错误描述
	 */
	public String getErrorDesc(){
		// A null or empty code yields an empty string, so MessageCodeDec is only asked about real
		// codes.
		String ecode = getErrorCode();
		if(ecode != null && ecode.length() > 0){
			return MessageCodeDec.getDec(ecode);
		}else{
			return "";
		}
	}
	
	public void setKeyStoreHandler(IKeyStoreHandler keyStoreHandler){
		pnxManager.setKeyStoreHandler(keyStoreHandler);
		
	}
	
	public void setbind(Context context,String bind){
		pnxManager.setBind(context,bind);
		
	}
	
	
}
