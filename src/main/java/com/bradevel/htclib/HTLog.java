/*
 * Appends one "tag:data" line to the file at fn, opening and closing it on each call; write errors
 * are printed, not thrown.
 */
package com.bradevel.htclib;

import java.io.FileOutputStream;

public class HTLog {

	public static String fn="/storage/sdcard0/htlog.txt";
	
	public static void Log(String tag, String data){
		
		try {
            FileOutputStream fout = new FileOutputStream(fn,true);
            try {
                fout.write((tag+":"+data+"\n").getBytes());
            } finally {
                fout.close();
            }
        }catch (Exception e){
            e.printStackTrace();
      	}
	}
}
