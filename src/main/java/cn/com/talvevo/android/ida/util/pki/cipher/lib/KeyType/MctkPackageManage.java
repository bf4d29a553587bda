/*
 * Returns the app's package name. On SDK above 18 it also creates the Android/data/<package>
 * directory on each storage volume that holds an IO.SYS file, with volume paths obtained
 * reflectively from StorageManager.getVolumePaths.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib.KeyType;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/***
 * use for mtck  setup apk path env
 *
 */
public class MctkPackageManage {
    @SuppressLint({ "NewApi" })
    public static String getPackageName(Context context) throws Exception {
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT > 18) {
            File packagePath = null;
            StorageManager sm = null;
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                // The returned path is ignored; the call is made for its side effect of creating
                // the primary external files directory.
                context.getExternalFilesDir(null);
            }
            try {
                sm = (StorageManager)context.getSystemService("storage");
                Method method = sm.getClass().getMethod("getVolumePaths", new Class[0]);
                String[] paths = (String[])method.invoke(sm, new Object[0]);
                for (int i = 0; i < paths.length; i++) {
                    File ioFile = new File(paths[i]  + "/IO.SYS");
                    if (ioFile.exists()) {
                        packagePath = new File(paths[i]  + "/Android/data/" + packageName
                                + "/");
                        if (!packagePath.exists()) {
                            packagePath.mkdirs();
                        }
                    }
                }
            } catch (Exception e) {
                // Any reflection or storage failure is logged by its message and rethrown, so the
                // caller gets no package name.
                Log.e("PackageManage", String.valueOf(e.getMessage()));
                throw e;
            }
        }
        return packageName;
    }
}
