/*
 * Keeps one process-wide record of a key's mode, key text and init flag. getInstance creates it
 * lazily, and remove discards it so the next getInstance starts empty.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.param;

import android.text.TextUtils;

import java.util.List;

/***
 * Used for login cache auto sign ,only use in single activity
 *
 */
public class LoginKeyInfo {

	public static LoginKeyInfo keyInfo=null;
	private String key;
	private String mode;
	private boolean initStatus;
	
	private LoginKeyInfo(){
		
	}
	public synchronized static LoginKeyInfo getInstance(){
		if(null==keyInfo){
			keyInfo=new LoginKeyInfo();
		}
		return keyInfo;
	}
	
	public boolean isInitStatus() {
		return initStatus;
	}
	public void setInitStatus(boolean initStatus) {
		this.initStatus = initStatus;
	}
	public String getKey() {
		return key;
	}
	@Override
	public String toString() {
		return "LoginKeyInfo [key=" + key + ", mode=" + mode + ", initStatus="
				+ initStatus + "]";
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public boolean hasKey(){
		// True only when both mode and key are non-null and non-empty.
		return !TextUtils.isEmpty(mode)&&!TextUtils.isEmpty(key);
	}
	
	/**
	 * Pairs modeList and keyList by index. It returns true when some mode equals this mode and the
	 * key at the same index contains this key as a substring. modeList drives the loop, so keyList
	 * must be at least as long. A null keyList gives false. Example: modes [A,B], keys [x1,k9],
	 * mode B and key k9 give true.
	 */
	public boolean hasMatchKey(List<String> modeList,List<String> keyList){
		int i;
		String appMode;
		String appKey;
		if(keyList!=null){
			System.out.println("modeList:"+modeList+" ,keyList:"+keyList+",LoginKeyInfo:"+this);
			for ( i=0;i<modeList.size();i++) {
				appMode=modeList.get(i);
				appKey=keyList.get(i);
				if(appMode.equals(mode)&&appKey.indexOf(key)!=-1){
					return true;
				}
			}
		}		
		return false;
	}
    /**
     * Callers still holding the old instance keep using it.
     */
    public static void remove(){
        keyInfo=null;
    }
}
