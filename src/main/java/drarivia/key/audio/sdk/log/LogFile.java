/*
 * Appends a byte range to a file, creating parent directories first; writePcmFile resolves a
 * relative path under a per-device external storage directory and hands off to write.
 */
package drarivia.key.audio.sdk.log;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogFile {

   /**
    * The folder name includes the manufacturer and model, so output from different devices is kept
    * apart.
    */
   public static String LOG_DIR_EXTER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/0FT_" + Build.MANUFACTURER + '_' + Build.MODEL;

    public static void write(File file, byte[] data, int offset, int count) {
       file.getParentFile().mkdirs();
       OutputStream outputStream = null;
       try {
           // Append mode, so repeated calls add to the end of an existing file instead of
           // replacing it.
           outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
           outputStream.write(data, offset, count);
           outputStream.flush();
           outputStream.close();
       } catch (Exception e) {
           // Failures are only printed, so callers get no error signal.
           e.printStackTrace();
       } finally {
           if (outputStream != null) {
               try {
                   outputStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }
    }

    public static void writePcmFile(String path, byte[] data, int offset, int count) {
        File target = new File(LOG_DIR_EXTER, path);
        LogFile.write(target, data, offset,count);
    }
}
