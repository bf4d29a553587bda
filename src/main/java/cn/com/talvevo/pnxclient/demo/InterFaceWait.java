package cn.com.talvevo.pnxclient.demo;

/**
 * The long task a wait box (cn.com.talvevo.finger.page.DlgWait) runs on a background thread.
 */
public interface InterFaceWait {

	void WaitFucn();
}
