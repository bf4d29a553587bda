/*
 * Keeps one shared object that holds an Android Context and a keystore name, and builds the finger
 * support objects from them. getInstance must first be called with a non-null Context. After that,
 * any call with a Context replaces both stored values. Each create method hands the current
 * Context and name to a reflective helper that calls the target class's public (Context, String)
 * constructor, and on any failure the create method returns null. The same Context also backs a
 * lookup in a local preference store for a saved key alias.
 */
package cn.com.talvevo.finger;

import android.content.Context;

import cn.com.talvevo.finger.support.FingerAuthAskSupport;
import cn.com.talvevo.finger.support.FingerAuthenicationSupport;
import cn.com.talvevo.finger.support.FingerCertSupport;
import cn.com.talvevo.finger.support.FingerEnevlope;
import cn.com.talvevo.finger.support.FingerPKCS1Signer;
import cn.com.talvevo.finger.support.FingerPKCS7Signer;
import cn.com.talvevo.finger.util.LocalSharedPreference;
import cn.com.talvevo.pnxclient.log.Log;

import java.lang.reflect.Constructor;

/**
* 获取各个组件的类
*/
public class PNXFingerContext {
	/**
	 * Replaced by getInstance and shared by every caller of the single instance.
	 */
	private Context context;

	/**
	 * Keystore name passed as the second constructor argument to every support object.
	 */
	private String bind;
	/**
	 * Created lazily by getInstance and reused from then on.
	 */
	private static PNXFingerContext pnxfingerContext;

	private PNXFingerContext() {
	}

	/**
	 * 获取 PNXFingerContext 的实例
	 * @param mContext 上下文
	 * @param keyStoreName 本地存储密钥库（keyStore）的名字
	 * @return PNXFingerContext
	 */
	public static PNXFingerContext getInstance(Context mContext, String keyStoreName) {
		if (pnxfingerContext != null) {
			// A null Context leaves both stored values unchanged even if keyStoreName differs, so
			// the name cannot be switched on its own.
			if (mContext != null) {
				pnxfingerContext.context = mContext;
				pnxfingerContext.bind = keyStoreName;
			}
			return pnxfingerContext;
		} else {
			if (mContext == null) {
				// With no instance yet, a null Context yields null, so callers must check the
				// result.
				return null;
			}
			pnxfingerContext = new PNXFingerContext();
			pnxfingerContext.context = mContext;
			pnxfingerContext.bind = keyStoreName;
			return pnxfingerContext;
		}
	}

	/**
	 * 创建 FingerCertSupport 的实例
	 * @return FingerCertSupport
	 */
	public FingerCertSupport createCertSupport() {
		return (FingerCertSupport) initSupport(FingerCertSupport.class,
				new Class[] { Context.class, String.class },
				new Object[] { context, bind });
	}

	/**
	 * 创建 FingerAuthAskSupport 的实例
	 * @return FingerAuthAskSupport
	 */
	public FingerAuthAskSupport createAuthAskSupport() {
		return (FingerAuthAskSupport) initSupport(FingerAuthAskSupport.class, new Class[] {
				Context.class, String.class }, new Object[] { context, bind });
	}

	/**
	 * 创建 FingerAuthenicationSupport 的实例
	 * @return FingerAuthenicationSupport
	 */
	public FingerAuthenicationSupport createAuthenticationSupport() {
		return (FingerAuthenicationSupport) initSupport(FingerAuthenicationSupport.class,
				new Class[] { Context.class, String.class }, new Object[] { context, bind });
	}

	/**
	 * 创建 FingerPKCS7Signer 的实例
	 * @return FingerPKCS7Signer
	 */
	public FingerPKCS7Signer createPKCS7Signer() {
		return (FingerPKCS7Signer) initSupport(FingerPKCS7Signer.class, new Class[] { Context.class,
				String.class }, new Object[] { context, bind });
	}

	/**
	 * 创建 FingerPKCS1Signer 的实例
	 * @return FingerPKCS1Signer
	 */
	public FingerPKCS1Signer createPKCS1Signer() {
		return (FingerPKCS1Signer) initSupport(FingerPKCS1Signer.class,
				new Class[] { Context.class, String.class }, new Object[] { context, bind });
	}

	/**
	 * 获取数字信封实例
	 * @return FingerEnevlope
	 */
	public FingerEnevlope createEnevlope() {
		return (FingerEnevlope) initSupport(FingerEnevlope.class, new Class[] { Context.class,
				String.class }, new Object[] { context, bind });
	}


	/**
	 * 通过反射调用指定构造方法创建实例，失败时返回 null
	 */
	@SuppressWarnings("rawtypes")
	private Object initSupport(Class cls, Class[] args, Object[] param) {
		Constructor c;
		Object obj = null;
		try {
			// getConstructor finds only public constructors with exactly these parameter types, so
			// a class lacking one ends up logged and returned as null.
			c = cls.getConstructor(args);
			// An exception thrown inside the constructor arrives wrapped by newInstance and is
			// caught by the same catch, again giving null.
			obj = c.newInstance(param);
		} catch (Exception e) {
			Log.e("initSupportException", "initSupport Object Exception", e);
		}

		return obj;
	}

	/**
	 * 是否生成过密钥
	 * @param Alias 密钥Alis
	 * @return 是否生成过密钥
	 */
	public boolean isFingerByKey(String Alias){
		// Builds a new LocalSharedPreference over the current Context on every call and returns
		// what containsKey reports for Alias.
		return new LocalSharedPreference(context).containsKey(Alias);
	}

}
