/*
 * Wraps one CertEntry, or none, and turns it into labelled display strings for the certificate
 * spinner. With no entry, getSubject returns 无证书 and the other getters return an empty string.
 */
package cn.com.talvevo.pnxclient.demo;

import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.text.SimpleDateFormat;

public class SelectCertItem {
	private CertEntry certEntry =null; //证书信息结构
	
	/*
	 * 构造器
	 */
	public SelectCertItem(){
		// The no-argument form is the placeholder used when there is no certificate.
		certEntry = null;
	}
	
	/*
	 * 构造器
	 */
	public SelectCertItem(CertEntry certEntry){
		this.certEntry = certEntry;
	}
	
	/**
	 * 获取证书信息
	 * @return
	 */
	public CertEntry getCertEntry(){
		return certEntry;
	}
	
	/**
	 * 获取证书主题信息
	 * @return
	 */
	public String getSubject(){
		if(certEntry == null)
			return "无证书";
		return certEntry.getSubject(); 
	}
    
	/**
	 * 获取证书序列号
	 * @return
	 */
    public String getSerialNum(){ 
    	String s="";
		if(certEntry == null) return "";
		
		// Radix 16, so serial 255 is shown as 序列号：ff.
		String serialNum = certEntry.getSerialNumber().toString(16);
		s = "序列号："+serialNum;
		return s; 
    	
    }
    
    /**
     * 获取证书颁发者信息
     * @return
     */
    public String getIssuer(){
    	String s="";
		if(certEntry == null) return "";
		
		String strTemp=certEntry.getIssuer();
		s = "颁发者："+strTemp;
		return s;
    }
    
    /**
     * 获取证书有效期限信息
     * @return
     */
    public String getTime(){ 
    	String s="";
		if(certEntry ==null) return "";
		    
		// A new formatter on each call, so no SimpleDateFormat instance is shared. Both validity
		// bounds print as year-month-day with 到 between them.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
		s = "有效期："+time.format(certEntry.getNotBefore())+"到"+time.format(certEntry.getNotAfter()); 
		return s;
    }
}
