package cn.com.talvevo.finger.page;

/**
 * The long-running work FingerDlgWait runs behind its progress dialog; it calls wait.Close()
 * when done.
 */
public interface FingerInterFaceWait {

	void WaitFucn(FingerDlgWait wait);
}
