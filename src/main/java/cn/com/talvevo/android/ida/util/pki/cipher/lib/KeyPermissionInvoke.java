/*
 * Runs a named static authorisation method on JSetPackageNameLib through reflection, passing the
 * package name and the key data as byte arrays plus an int id. auth calls setupEnv first. setupEnv
 * returns the package name and, on SDK above 18, creates the app's Android/data directory on each
 * storage volume that holds an IO.SYS file.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/***
 * some time need use Invoke-API to do something
 */
public class KeyPermissionInvoke {

    /**
     * methodName must name a public static method taking (byte[], byte[], int) and returning an
     * Integer. A missing method throws NoSuchMethodException, and an exception inside the method
     * arrives wrapped in InvocationTargetException. The strings are encoded with the platform
     * default charset.
     */
    public static int auth(Context context, String keyso,
                           String methodName, int keyId) throws Exception {
        String packageName = setupEnv(context);
        Class<?> threadClazz = Class
                .forName("cn.com.talvevo.android.ida.util.pki.cipher.lib.JSetPackageNameLib");
        Class[] argTypes = new Class[] { byte[].class, byte[].class,
                Integer.TYPE };
        Method method = threadClazz.getMethod(methodName, argTypes);
        int retCode = ((Integer) method.invoke(null, new Object[] {
                packageName.getBytes(), keyso.getBytes(),
                Integer.valueOf(keyId) })).intValue();
        return retCode;
    }

    @SuppressLint({"NewApi"})
    public static String setupEnv(Context context)
            throws Exception {
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT > 18) {
            // The returned path is discarded; the call is made for its side effect of creating the
            // app's primary external files directory.
            context.getExternalFilesDir(null);
            try {
                StorageManager sm = (StorageManager) context
                        .getSystemService("storage");
                // getVolumePaths is looked up reflectively. Any failure while locating volumes or
                // creating directories is logged and rethrown to auth's caller.
                Method method = sm.getClass().getMethod("getVolumePaths",
                        new Class[0]);
                String[] paths = (String[]) method.invoke(sm, new Object[0]);
                for (int i = 0; i < paths.length; i++) {
                    File ioFile = new File(paths[i] + "/IO.SYS");
                    if (ioFile.exists()) {
                        File packagePath = new File(paths[i]
                                + "/Android/data/" + packageName + "/");
                        if (!packagePath.exists())
                            packagePath.mkdirs();
                    }
                }
            } catch (Exception e) {
                Log.e("KeyPermissionInvoke", e.toString());
                throw e;
            }
        }
        return packageName;
    }
}
