/*
 * Keeps one shared registry of loaded crypto libraries, keyed by library type joined to a config
 * name that defaults to "PKITOOL". initialize builds and stores a library for the key. openSession
 * returns that stored object cast to Session. finalize releases it and drops the key. A session
 * can only be opened after initialize has succeeded for the same type and config. The soft type
 * registers the BouncyCastle provider. The hardware type picks JCaviumLib or JHARDLib from its
 * loaded config. The Android type loads its class by reflection.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.lib.JCaviumLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftJNILib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JCrypto {
    public static final int CKC_ID_30 = 5;
    public static final int CKC_ID_56 = 6;
    public static final int CKC_ID_EKEY = 8;
    public static final int CKC_ID_MIKEY = 7;
    public static final int CKC_ID_SJY03Card = 3;
    public static final int CKC_ID_SJY05PC = 2;
    public static final int CKC_ID_SOFTCRY = 1;
    public static final int CKC_ID_TIMECOS = 4;

    /**
     * 普通软算法使用JCE的BC加密
     */
    public static final String JSOFT_LIB = "JSOFT_LIB";

    /**
     * 第三方扩展加密设备接口
     */
    public static final String JSJY05B_LIB = "JSJY05B_LIB";
    public static final String JHARD_ANDROID="JHARD_ANDROID"; 
    /**
     * Created lazily by getInstance, so every caller shares the same registry.
     */
    private static JCrypto jCrypto = null;

    /**
     * Maps key strings such as "JSOFT_LIBPKITOOL" to library objects. Hashtable synchronizes each
     * get, put and remove on its own.
     */
    private Hashtable htable = null;

    private JCrypto() {
        this.htable = new Hashtable();
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances.
     */
    public static synchronized JCrypto getInstance() {
        if (jCrypto == null) {
            jCrypto = new JCrypto();
            return jCrypto;
        } else {
            return jCrypto;
        }
    }

    /**
     * 加载加密动态库，建立会话
     * @param LibName 加密设备动态库类型
     * @param CfgName 加密配置字串
     * @throws PKIException
     */
    public synchronized boolean initialize(String LibName, Object CfgName)
            throws PKIException {
        try {
        	 // Any non-String config, null included, becomes "PKITOOL". For example, (JSOFT_LIB,
        	 // null) yields the key "JSOFT_LIBPKITOOL".
        	 if(CfgName == null || !(CfgName instanceof String)){
                 CfgName = "PKITOOL";
             } 
             String hastag=LibName+CfgName.toString();
            // A repeated call with the same pair leaves the stored library untouched and still
            // returns true.
            if (!htable.containsKey(hastag)) {
                if (LibName.equals(JSOFT_LIB)) {
                    String vmVender = System.getProperty("java.vm.vendor");
                    String vmVersion = System.getProperty("java.vm.version");
                    // The VM vendor and version decide whether BC is appended at the end of the
                    // provider list or inserted at position 2. Either way it is added only if no
                    // "BC" provider is present yet.
                    if (-1 != vmVender.toUpperCase().indexOf("IBM") || -1 == vmVersion.indexOf("1.4")) {
                        if (Security.getProvider("BC") == null)
                            Security.addProvider(new BouncyCastleProvider());
                    }else
                    	if(Security.getProvider("BC") == null)
                    		Security.insertProviderAt( new BouncyCastleProvider(), 2);
                    Provider pro = Security.getProvider("BC");
                    // Drops BC's KeyFactory alias entry for the EC public-key OID before any soft
                    // library is created.
                    pro.remove("Alg.Alias.KeyFactory."
                            + X9ObjectIdentifiers.id_ecPublicKey);
                    PKIToolConfig CfgTag = new PKIToolConfig();
                    // The soft path always loads the "PKITOOL" options, whatever config name was
                    // passed.
                    CfgTag.LoadOpt("PKITOOL");
                    // A static flag on PKIToolConfig chooses between the JNI-backed and the plain
                    // soft library.
                    if(PKIToolConfig.isSoftUseJni){
                    	JSoftJNILib softjni =new JSoftJNILib();
                    	softjni.setCfgTag(CfgTag);
                    	htable.put(hastag,softjni);
                    }else{
                    JSoftLib soft = new JSoftLib();
                    soft.setCfgTag(CfgTag);
                    htable.put(hastag,soft );
                    }
                } else if (LibName.equals(JSJY05B_LIB)) {
                
                    PKIToolConfig CfgTag = new PKIToolConfig();
                    if(CfgName == null){
                    	CfgTag.LoadOpt("PKITOOL");
                    }else{
                    	CfgTag.LoadOpt(CfgName.toString());
                    }
                    // A JNI setting of "JNI8" selects JCaviumLib, which is stored without a config
                    // object. Any other setting gets a configured and initialized JHARDLib.
                    if (new String(CfgTag.getJniUse()).equals("JNI8")) {
                        String vmVender = System.getProperty("java.vm.vendor");
                        String vmVersion = System.getProperty("java.vm.version");
                        
                        if(vmVender.toUpperCase().indexOf("IBM") != -1 ||vmVersion.indexOf("1.5")!=-1)
                        	Security.addProvider(new BouncyCastleProvider());
                        else
                        	Security.insertProviderAt( new BouncyCastleProvider(), 2);
                        htable.put(hastag, new JCaviumLib());

                    } else {
                        JHARDLib HardBase = new JHARDLib();
                        HardBase.setCfgTag(CfgTag);
                        if(CfgName == null){
                            HardBase.Initialize("PKITOOL");
                            htable.put(hastag, HardBase);
                        }else{
                        	HardBase.Initialize(CfgName.toString());
                        	 htable.put(hastag, HardBase);
                        }

                    }
                }else if (LibName.equals(JHARD_ANDROID)) {
                	// Loaded by name, so the class need not be present at compile time. It is
                	// created with its no-arg constructor and then sent Initialize(String) with
                	// the config name.
                	Class clazz = Class
							.forName("cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib");
					Object obj = clazz.newInstance();
					Object cfg = null;
					if (CfgName == null) {
						cfg = new String("PKITOOL");
					} else
						cfg = CfgName;
					java.lang.reflect.Method method = clazz.getMethod(
							"Initialize", new Class[] { String.class });
					method.invoke(obj, new Object[] { cfg.toString() });
					htable.put(hastag, obj);
				}
            }
            // An unknown LibName stores nothing but still returns true. A later openSession for it
            // fails with 8102.
            return true;
        } catch (Exception e) {
            // Every failure, reflective ones included, becomes code 8100. Keys are stored only
            // after their library is set up, so a failed load leaves no entry.
            throw new PKIException("8100", "初始化加密设备失败 " + LibName, e);
        }

    }
    
    /**
     * Takes two arguments, so it does not override Object.finalize(). A non-null, non-String o
     * keys by its toString(), whereas initialize would have used "PKITOOL".
     */
    public boolean finalize(String strLibType,Object o) throws PKIException {

        try {
        	if(o == null){
        		o = "PKITOOL";
            } 
            String hastag=strLibType+o.toString();
            // Soft libraries need no release; their key is only removed below.
            if (strLibType.equals(JSOFT_LIB)) {

            } else if (strLibType.equals(JSJY05B_LIB)) {
                JHARDLib libSjy ;
                if(o == null){
                	libSjy = (JHARDLib) htable.get(hastag);
                }else{
                	libSjy = (JHARDLib) htable.get(hastag);	
                }
              
                // A hardware entry that was never initialized counts as success.
                if (libSjy == null) {
                    return true;
                }
                libSjy.Finalize();
            } else if (strLibType.equals(JHARD_ANDROID)) {
                Object libSjy = htable.get(hastag);
				if (libSjy == null) {
					return true;
				}
				Class clazz = Class
						.forName("cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib");
				java.lang.reflect.Method method = clazz.getMethod("Finalize",
						new Class[] {});
				// Calls the stored object's no-arg Finalize through reflection.
				method.invoke(libSjy, new Object[] {});

			}
            // Removing the key lets a later initialize load the library afresh.
            htable.remove(hastag);
            return true;

        } catch (Exception e) {
            throw new PKIException("8101", "卸载加密设备失败 " + strLibType, e);
        }
    }

    /**
     * A null config resolves to "PKITOOL", matching initialize's default key.
     */
    public Session openSession(String LibName) throws PKIException{
    	return openSession(LibName, null);
    }
    /**
     * 根据加密设备动态库名称返回对应的加解密会话
     * 应用加密必须事先调用initialize，加载加密动态库，并取得会话，再进行加解密运算
     * @param strLibType 加密设备动态库类型
     * @param CfgName 加密配置字串
     * @return Session 加解密会话
     * @throws PKIException
     */
    public Session openSession(String strLibType, String CfgName)
            throws PKIException {
        Session sess = null;
        if(CfgName == null ){
    		CfgName = "PKITOOL";
    	}
        // Must build the same string initialize used; for example, ("JSJY05B_LIB", "PKITOOL")
        // gives "JSJY05B_LIBPKITOOL".
        String hastag=strLibType+CfgName;
        if (strLibType.equals(JSOFT_LIB)) {
            sess = (Session) htable.get(hastag);
        } else {
            sess = (Session) htable.get(hastag);
        }
        // Reached when the pair was never initialized, has been finalized, or named an unknown
        // type.
        if (sess == null) {
            throw new PKIException("8102", "加密会话未进行初始化 " + strLibType);
        }
        return sess;
    }
/**
 * Loads the hardware library with the default config and prints a marker if no exception was
 * thrown.
 */
public static void main(String[] args) throws Exception {
	getInstance().initialize(JSJY05B_LIB, null);
	System.out.println("success...");
}
 
}
