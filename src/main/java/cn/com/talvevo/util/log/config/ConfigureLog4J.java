/*
 * Configures log4j through LogConfigurator so output goes to a dated file capped at 10 MiB
 * (1024*1024*10 bytes). When external storage is mounted, the file goes there in an app-ID folder;
 * otherwise it goes in the app's private files folder. configure(ctx, appID) stores the ID in
 * static state that configure(fileName, ctx) reads, so calling the latter directly uses the last
 * ID set, which starts empty. Any failure during setup falls back to log4j without a file
 * appender.
 */
package cn.com.talvevo.util.log.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

public class ConfigureLog4J {
	private static final int MAX_FILE_SIZE = 1024*1024*10;
	private static final String DEFAULT_LOG_FILE_NAME = "log4j_%s.txt";
	private static final String TAG = "Log4jConfigure";
	private static  String APPID = "";
	private static final String DEFAULT_LOG_DIR ="//JitApp//Log//";
	public  static void configure(String fileName,Context ctx) {
		final LogConfigurator logConfigurator = new LogConfigurator();
		SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = formatter.format(new Date());
		// The date fills the first %s, so the default pattern yields log4j_ followed by yyyy-MM-dd
		// and .txt; this step runs outside the try, so a bad pattern is not caught by the fallback
		// below.
		fileName = String.format(fileName, dateStr);
		try {
			if(isSdcardMounted()){
			logConfigurator.setFileName(Environment.getExternalStorageDirectory()
					+ DEFAULT_LOG_DIR + File.separator + APPID +File.separator+fileName);
			}else{
				logConfigurator.setFileName("//data//data//"+ctx.getPackageName()+"//files"
						+ File.separator + fileName);
			}
			logConfigurator.setMaxFileSize(MAX_FILE_SIZE);
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			logConfigurator.setUseFileAppender(true);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.configure();
			Log.e(TAG, "Log4j config finish");
		} catch (final Throwable throwable) {
			logConfigurator.setResetConfiguration(true);
			logConfigurator.setUseFileAppender(false);
			logConfigurator.configure();
			Log.e(TAG, "Log4j config error, use default config. Error:" + throwable);
		}
	}

	public static void configure(Context ctx,String appID) {
		APPID = appID;
		configure(DEFAULT_LOG_FILE_NAME,ctx);
	}

	private static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
