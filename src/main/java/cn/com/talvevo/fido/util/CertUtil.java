/*
 * Sorts a certificate list in place by notBefore, newest first, because compare orders p2 before
 * p1; the same list object is returned.
 */
package cn.com.talvevo.fido.util;

import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CertUtil {
    private static final boolean asc = false;

    public static List<CertEntry> sort(List<CertEntry> list) {
        Collections.sort(list, new Comparator<CertEntry>() {

            public int compare(CertEntry p1, CertEntry p2) {
                return p2.getNotBefore().compareTo(p1.getNotBefore());
            }
        });
        return list;

    }
}
