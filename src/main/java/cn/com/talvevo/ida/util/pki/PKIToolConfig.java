package cn.com.talvevo.ida.util.pki;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Options of a crypto library, read from one section of the ini file named by the system
 * property "PKIToolConfig" (e.g. /sdcard/pkitool.ini):
 * <pre>
 * [PKITOOL]
 * SoftUseJni=false          ; true: the soft library goes to the native PKIToolkits
 * JniUse=                   ; JNI8: the JSJY05B library is the Cavium card
 * VerifyP10Signature=true   ; false: PKCS#10 requests are loaded without checking the signature
 * </pre>
 * Without the file or a key the defaults above hold.
 */
public class PKIToolConfig {

    public static boolean isSoftUseJni = false;

    private String jniUse = "";
    private boolean verifyP10Signature = true;

    public PKIToolConfig() {
    }

    public void LoadOpt(String section) throws PKIException {
        boolean softUseJni = false;
        String path = System.getProperty("PKIToolConfig");
        if (path != null && new File(path).isFile()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
                boolean inSection = false;
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("[") && line.endsWith("]")) {
                        inSection = line.substring(1, line.length() - 1).trim().equals(section);
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (!inSection || eq < 0 || line.startsWith(";") || line.startsWith("#")) {
                        continue;
                    }
                    String key = line.substring(0, eq).trim();
                    String value = line.substring(eq + 1).trim();
                    int comment = value.indexOf(';');
                    if (comment >= 0) {
                        value = value.substring(0, comment).trim();
                    }
                    if (key.equals("SoftUseJni")) {
                        softUseJni = Boolean.parseBoolean(value);
                    } else if (key.equals("JniUse")) {
                        jniUse = value;
                    } else if (key.equals("VerifyP10Signature")) {
                        verifyP10Signature = Boolean.parseBoolean(value);
                    }
                }
            } catch (Exception e) {
                throw new PKIException("8100", "读取配置文件失败 " + path, e);
            }
        }
        isSoftUseJni = softUseJni;
    }

    public String getJniUse() {
        return jniUse;
    }

    public boolean isVerifyP10Signature() {
        return verifyP10Signature;
    }
}
