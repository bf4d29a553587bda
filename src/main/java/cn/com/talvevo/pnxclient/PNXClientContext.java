/*
 * Holds one process-wide context that picks and initializes a key-store handler, then hands out
 * cached service objects wired to it. getInstance stores the Android context and bind value, sets
 * the certificate cache directory once, and registers the BouncyCastle provider. initKeyStore or
 * findKeyType builds the handler and clears every cached service. The create methods then build
 * services lazily, falling back to the default STORAGEAREA store when no handler exists yet. The
 * handler, cached services and directory settings are shared state, so services made before a
 * re-initialization are not reused afterwards.
 */
package cn.com.talvevo.pnxclient;

import android.content.Context;
import android.os.Environment;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.cipher.param.LoginKeyInfo;
import cn.com.talvevo.mctk.process.Enevlope;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.mctk.process.PKCS7Signer;
import cn.com.talvevo.mctk.process.PKCS7SignerAndroid;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HaiDunHardCardStoreHandler;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.JavaKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PNXClientContext {

	private Context context;
	/**
	 * Only written by the deprecated setter; initKeyStore takes the mode as an argument instead of
	 * reading this field.
	 */
	private String keystoremode;

	private CertSupport certSupport = null;

	private AuthenticationSupport authenticationSupport = null;

	private AuthAskSupport authAskSupport = null;

	private PKCS7Signer pKCS7Signer = null;

	private PKCS1Signer pKCS1Signer = null;

	private Enevlope enevlope=null;

	/**
	 * Current store backend, replaced on every successful or failed-midway initKeyStore call and
	 * passed to each service built afterwards.
	 */
	private IKeyStoreHandler keyStoreHandler;

	/**
	 * Forwarded to every service through setbind when it is instantiated, so later changes reach
	 * only services created after them.
	 */
	private String bind;

	private PKCS7SignerAndroid pKCS7SignerAndroid = null;

	// Static singleton object
	private static PNXClientContext pnxclientContext = null;

	private PNXClientContext() {

	};

	public static String getVersion() {
		return "MCTK _ANDROID_1.0.14";
	}

	/**
	 * The first call with a null context returns null and creates nothing. Once the instance
	 * exists, a null context keeps the stored one, while bind is always overwritten, even with
	 * null.
	 */
	public static PNXClientContext getInstance(Context context, String bind) {
		if (pnxclientContext != null) {
			if (context != null)
				pnxclientContext.context = context;
			pnxclientContext.bind = bind;
			return pnxclientContext;
		}
		if (context == null)
			return null;
		// The holder class creates the object only when first touched here, so the private
		// constructor runs once per class loader.
		pnxclientContext = PNXClientContextHolder.instance;
		pnxclientContext.context = context;
		pnxclientContext.bind = bind;
		pnxclientContext.assignStore();
		// Registers the provider only when no provider named BC is present, so repeated first-time
		// setup does not add it twice.
		if (null == Security.getProvider("BC")) {
			Security.addProvider(new BouncyCastleProvider());
		}
		return pnxclientContext;
	}

	private static class PNXClientContextHolder {
		static PNXClientContext instance = new PNXClientContext();
	}

	/**
	 * PNXConfigConstant.CACHEDIR is static, so the first context to reach here fixes the directory
	 * for the whole process. It uses the app's external files directory when storage reports
	 * mounted, else internal storage.
	 */
	private void assignStore() {
		if (PNXConfigConstant.CACHEDIR != null)
			return;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Log.w("certificate store",
					"external storage available,certificate store will use the SD card");
			PNXConfigConstant.CACHEDIR = context.getExternalFilesDir(null)
					.getPath();
		} else {
			Log.w("certificate store",
					"external storage is not available, certificate store will use internal storage");
			PNXConfigConstant.CACHEDIR = context.getFilesDir().getPath();
		}

	}

	/**
	 * Copies the bundled pkitool.ini from assets only when no copy exists yet, so an edited file
	 * in the cache directory is kept.
	 */
	private void loadPKIConfig() {
		File tocertfile = new File(PNXConfigConstant.CACHEDIR + "/pkitool.ini");
		if (!tocertfile.exists()) {
			InputStream fosfrom;
			try {
				fosfrom = context.getAssets().open("pkitool.ini");
				FileUtil.copyFile(fosfrom, tocertfile);
			} catch (FileNotFoundException e) {
				Log.e("loadPKIConfig Exception", e.getMessage());
			} catch (IOException e) {
				Log.e("loadPKIConfig Exception", e.getMessage());
			}

		}
		// Set even when the copy failed, in which case the property names a file that does not
		// exist.
		System.setProperty("PKIToolConfig", tocertfile.getPath());
	}

	/**
	 * 
	 * @Title: setKeyStoreMode
	 * @Description: 设置KeyStoreMode (SDKEY：硬件证书存储区、 STORAGEAREA：软件证书存储区 ）
	 * @param keystoremode
	 */
	@Deprecated
	public void setKeyStoreMode(String keystoremode) {
		this.keystoremode = keystoremode;
	}

	/**
	 * 
	 * @Title: setJHardPassword
	 * @Description: 设置硬件证书存储区的初始化密码。
	 * @param password
	 *            硬件证书存储区的初始化密码
	 */
	public void setJHardPassword(String password) {
		PKIConstant.setJHardPassword(password);
	}

	/**
	 * 
	 * @Title: setJKeyInterface
	 * @Description: 设置介质接口类型
	 * @param keyinterface
	 *            接口类型
	 */
	public void setJKeyInterface(String keyinterface) {
		PKIConstant.setJKeyInterface(keyinterface);
	}

	/**
	 * Returns the shared LoginKeyInfo. On first use it tries each mode in list order until one
	 * initializes. Later calls only check that the requested modes and hard types match the key
	 * already chosen.
	 */
	public synchronized LoginKeyInfo findKeyType(List<String> keyStoreModeArry, List<String> inithardTypeArry)
			throws PNXClientException {
		// A null or empty mode list is rejected before any store is touched.
		if (null == keyStoreModeArry || keyStoreModeArry.size() == 0) {
			Log.w("Empty KeyStoreMode", "KeyStoreMode is empty ");
			throw new PNXClientException("C0000000");
		}
		LoginKeyInfo usedKey = LoginKeyInfo.getInstance();
		if (!usedKey.hasKey()) {
			boolean initKeyResult = false;
			// Example: modes SDKEY then STORAGEAREA; if SDKEY throws, the error is logged and
			// STORAGEAREA is tried, leaving mode STORAGEAREA and init status true.
			// inithardTypeArry must be at least as long, since a missing entry throws inside the
			// try and skips that mode.
			for (int i = 0; i < keyStoreModeArry.size(); i++) {
				try {
					this.initKeyStore(keyStoreModeArry.get(i), inithardTypeArry.get(i));
					initKeyResult = true;
					usedKey.setMode(keyStoreModeArry.get(i));
					usedKey.setInitStatus(initKeyResult);
					break;
				} catch (Exception e) {
					Log.e("initAllKeyStore exception",
							"keystoremode:" + keyStoreModeArry.get(i) + "==>" + e.getMessage());
					continue;
				}
			}
			if (!initKeyResult) {
				System.out.println("all mode:" + keyStoreModeArry + ",init fail");
				throw new PNXClientException("C0000000");
			}
			return usedKey;
		} else {
			if (!usedKey.hasMatchKey(keyStoreModeArry, inithardTypeArry)) {
				throw new PNXClientException("C0000003", "初始化key类型不匹配");
			}
			// False here tells the caller that no new initialization took place on this call.
			usedKey.setInitStatus(false);
			return usedKey;
		}

	}

	/**
	 *
	 * @Title: initKeyStore
	 * @Description: 填入初始化的参数，设置完参数后才能进行后续操作。
	 * @param keystoremode
	 *            介质模式（SDKEY:证书硬件小盾模式，STORAGEAREA:软件证书模式 默认是STORAGEAREA）
	 * @param hardType
	 *            硬件类型
	 */
	public synchronized void initKeyStore(String keystoremode, String hardType) throws PNXClientException {
		// An empty mode falls back to the software store, the same mode initDefaultKeyStore uses.
		if (CommonUtil.isEmpty(keystoremode)) {
			Log.w("Empty KeyStoreMode", "KeyStoreMode is empty,will use default Configure. ");
			keystoremode = "STORAGEAREA";
		}
		try {
			// Only this branch loads the PKI config and calls finalizes on a previous handler
			// before replacing it.
			if ("SDKEY".equals(keystoremode)) {
				loadPKIConfig();
				if (keyStoreHandler != null)
					keyStoreHandler.finalizes();
				keyStoreHandler = new HardCardHandler();
			} else if ("STORAGEAREA".equals(keystoremode)) {
				keyStoreHandler = new SoftKeyStoreHandler();
			} else if ("SDKEY_JAVA_INTERFACE".equals(keystoremode)) {
				keyStoreHandler = new JavaKeyStoreHandler();
			} else if ("OLDHAIDUNSDKEY".equals(keystoremode)) {
				keyStoreHandler = new HaiDunHardCardStoreHandler();
			} else {
				throw new PNXClientException("C0000000", "unknow keystoremode");
			}
			keyStoreHandler.setContext(context);
			PKIConstant.setAndroidContext(context);
			// A null hardType throws here, and the generic catch below reports it as C0000000.
			hardType.getBytes();
			PKIConstant.setJHardType(hardType);
			keyStoreHandler.initialize();
		} catch (PNXClientException e) {
			Log.e(e.getErrorCode(), e.getErrorDesc());
			throw e;
		} catch (Exception e) {
			Log.e("C0000000", "initializ KeyStore fail", e);
			throw new PNXClientException("C0000000", e);
		} finally {
			// Runs on success and failure alike, dropping cached services so the next create call
			// wires them to the new handler.
			reset();
		}

	}

	public void removeDefaultKey() {
		LoginKeyInfo.remove();
	}

	/**
	 * Returns an empty string instead of throwing when the ID cannot be generated.
	 */
	public String getDeviceId() {
		try {
			return CommonUtil.genDeviceId(this.context);
		} catch (PNXClientException e) {
			Log.e("getDeviceId", e.toString());
		}
		return "";
	}

	private Context getApplicationContext() {
		return null;
	}

	private void initDefaultKeyStore() {
		try {
			initKeyStore("STORAGEAREA", "");
		} catch (PNXClientException e) {
			Log.e(e.getErrorCode(), e.getErrorDesc());
		}
	}

	/**
	 * Needs an accessible no-argument constructor on clazz. Any reflection failure is logged and
	 * null is returned, and a null result stays uncached, so the next create call tries again.
	 */
	private <T> T instantiateSupport(Class<? extends PNXClientSupport> clazz) {
		if (keyStoreHandler == null) {
			initDefaultKeyStore();
		}
		PNXClientSupport<?> support = null;
		try {
			support = clazz.newInstance();
			support.setKeyStoreHandler(keyStoreHandler);
			support.setbind(this.context, this.bind);
		} catch (InstantiationException e) {
			Log.e("InstantiationException", "Instantiate Support Object Exception", e);
		} catch (IllegalAccessException e) {
			Log.e("IllegalAccessException", "Instantiate Support Object Exception", e);
		}
		return (T) support;
	}

	/**
	 * Chooses the constructor whose parameter types exactly match params and passes objects to it.
	 * Any failure, including one thrown inside the constructor, is logged and yields null.
	 */
	private <T> T instantiateSupport(Class<? extends PNXClientSupport> clazz, Class[] params, Object[] objects) {
		if (keyStoreHandler == null) {
			initDefaultKeyStore();
		}
		PNXClientSupport<?> support = null;
		try {
			Constructor<?> constructor = clazz.getConstructor(params);
			support = (PNXClientSupport<?>) constructor.newInstance(objects);
			support.setKeyStoreHandler(keyStoreHandler);
			support.setbind(this.context, this.bind);
		} catch (Exception e) {
			Log.e("InstantiationException", "Instantiate Support Object Exception", e);
		}
		return (T) support;
	}

	public CertSupport createCertSupport() {
		if (certSupport == null) {
			certSupport = instantiateSupport(CertSupport.class);
		}
		return certSupport;
	}

	public AuthenticationSupport createAuthenticationSupport() {
		if (authenticationSupport == null) {
			authenticationSupport = instantiateSupport(AuthenticationSupport.class);
		}
		return authenticationSupport;
	}

	public AuthAskSupport createAuthAskSupport() {
		if (authAskSupport == null) {
			authAskSupport = instantiateSupport(AuthAskSupport.class);
		}
		return authAskSupport;
	}

	public PKCS7Signer createPKCS7Signer() {
		if (pKCS7Signer == null) {
			pKCS7Signer = instantiateSupport(PKCS7Signer.class);
		}
		return pKCS7Signer;
	}

	/**
	 * The arguments only matter when no signer is cached; otherwise the existing signer is
	 * returned unchanged, whatever types it was built with.
	 */
	public PKCS7Signer createPKCS7Signer(String signType, String digestAlg) {
		Class[] paramType = { String.class, String.class };
		Object[] objects = { signType, digestAlg };
		if (pKCS7Signer == null) {
			pKCS7Signer = instantiateSupport(PKCS7Signer.class, paramType, objects);
		}
		return pKCS7Signer;
	}

	public PKCS1Signer createPKCS1Signer() {
		if (pKCS1Signer == null) {
			pKCS1Signer = instantiateSupport(PKCS1Signer.class);
		}
		return pKCS1Signer;
	}

	/**
	 * As with the PKCS7 variant, digestAlg is ignored once a signer is cached.
	 */
	public PKCS1Signer createPKCS1Signer(String digestAlg) {
		Class[] paramType = { String.class };
		Object[] objects = { digestAlg };
		if (pKCS1Signer == null) {
			pKCS1Signer = instantiateSupport(PKCS1Signer.class, paramType, objects);
		}
		return pKCS1Signer;
	}

	public Enevlope createEnevlope() {
		if (enevlope == null) {
			enevlope =instantiateSupport(Enevlope.class);
		}
		return enevlope;
	}

	public PKCS7SignerAndroid createpKCS7SignerAndroid() {
		if (pKCS7SignerAndroid == null) {
			pKCS7SignerAndroid = instantiateSupport(PKCS7SignerAndroid.class);
		}
		return pKCS7SignerAndroid;
	}

	/**
	 * Clears every lazily built service, but not the handler or LoginKeyInfo.
	 */
	private void reset() {
		certSupport = null;

		authenticationSupport = null;

		authAskSupport = null;

		pKCS7Signer = null;

		pKCS1Signer = null;

		enevlope = null;

		pKCS7SignerAndroid = null;
	}

	/**
	 * Fails with C0000116 unless external storage is mounted, without storing the path.
	 */
	public void setModulCertFilePath(String path) throws PNXClientException {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.i("certificate store", "external storage is not available, certificate store will use internal storage");
			throw new PNXClientException("C0000116", "无 sd外部存储，无法设置路径");
		}
		Log.i("certificate store", "external storage available,certificate store will use the SD card");
		PKIConstant.setJitModelAppPath(path);
	}

	/**
	 * Derives another package's external files directory from this app's own path, failing with
	 * C0000116 when external storage is not mounted.
	 */
	public String getModulCertFilePathByPkg(String packageName) throws PNXClientException {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.i("certificate store", "external storage is not available, certificate store will use internal storage");
			throw new PNXClientException("C0000116", "无 sd存储，无法设置路径");
		}
		Log.i("certificate store", "external storage available,certificate store will use the SD card");
		boolean isSuc = false;
		String mcPath = "";
		try {
			mcPath = context.getExternalFilesDir(null).getPath();
			// Example: /storage/emulated/0/Android/data/com.a/files with own package com.a and
			// packageName com.b gives /storage/emulated/0/Android/data/com.b/files. The
			// replacement uses the package of the context stored in PKIConstant, which
			// initKeyStore sets.
			if (mcPath.indexOf(context.getPackageName()) > 0) {
				mcPath = mcPath.replace(PKIConstant.getAndroidContext().getPackageName(), packageName);
				isSuc = true;
			}
		} catch (Exception e) {
			Log.e("getModulCertFilePathByPkg", e.toString());
		}
		// Fallback when the path lacks the package name or lookup threw: builds the standard
		// Android/data/<package>/files path under the external storage root.
		if (!isSuc) {
			mcPath = Environment.getExternalStorageDirectory().getAbsolutePath().trim();
			mcPath = String.format("%s/Android/data/%s/files", mcPath, packageName);
		}
		return mcPath;

	}

}
