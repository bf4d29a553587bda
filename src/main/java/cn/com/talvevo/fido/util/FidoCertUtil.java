/*
 * Tracks which certificate is the default by storing its alias under the key "alias" in the "FIDO"
 * settings through Preferences. setDefault writes that alias. getDefault and isDefaultCert read it
 * back and compare it with each entry's alias, and getCertByAlias does the same match against an
 * alias the caller supplies.
 */
package cn.com.talvevo.fido.util;

import android.content.Context;

import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.List;

public class FidoCertUtil {
    public static void setDefault(CertEntry cert, Context context) {
        Preferences.setSettingsParam("alias", cert.getAilas(), context, "FIDO");
    }

    /**
     * 获取默认证书
     */
    public static CertEntry getDefault(List<CertEntry> certList, Context context) {
        CertEntry defaultCert = null;
        if (certList != null) {
            // The stored alias is read on every call, so a setDefault made earlier is seen here.
            String alias = Preferences.getSettingsParam("alias", context, "FIDO");
            LogUtil.i("defaultCert [alias]:" + alias);
            for (CertEntry cert : certList) {
                if (cert.getAilas().equals(alias)) {
                    LogUtil.i("getDefaultCert [alias]:" + alias + ",erialNumber:"
                            + cert.getStringSerialNumber()
                            + ",subject:" + cert.getSubject());
                    defaultCert = cert;
                    break;
                }
            }
            // If no alias matched, the first list entry becomes the default; an empty list yields
            // null.
            if (defaultCert == null && !certList.isEmpty()) {
                LogUtil.i(".....get first cert");
                defaultCert = certList.get(0);
            }
            return defaultCert;
        } else {
            return null;
        }
    }

    public static CertEntry getCertByAlias(List<CertEntry> certList, String alias) {
        CertEntry defaultCert = null;
        if (certList != null) {
            for (CertEntry cert : certList) {
                if (cert.getAilas().equals(alias)) {
                    LogUtil.i("getDefaultCert [alias]:" + alias + ",erialNumber:"
                            + cert.getStringSerialNumber()
                            + ",subject:" + cert.getSubject());
                    defaultCert = cert;
                    break;
                }
            }

            // Null when no entry's alias equals the given one; unlike getDefault, there is no
            // first-entry fallback.
            return defaultCert;
        } else {
            return null;
        }
    }

    public static boolean isDefaultCert(CertEntry cert, Context ctx) {
        String alias = Preferences.getSettingsParam("alias", ctx, "FIDO");
        if (cert.getAilas().equals(alias)) {
            return true;
        }
        return false;
    }
}
