package com.lanbemex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class SmsHelper {
    
    static SmsHelper instance = null;
    
    /**
     * Static, and set only when the first instance is created.
     */
    private static SmsManager smsManager = null;
    
    private Class smsManagerClass = null;
    
    private Method getAllMessagesMethod = null;
    
    private Method updateMessageMethod = null;
    
    private SmsHelper() {
    }
    
    /**
     * context and handler are not used. Method lookup runs on a new thread on each call, so
     * the Method fields may still be null when this returns.
     */
    public static SmsHelper getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new SmsHelper();
            smsManager = SmsManager.getDefault();
        }
        new Thread(new SmsInitTask()).start();
        return instance;
    }
    
    /**
     * Produces lowercase hex, unlike SimDataUtil.bytesToHex.
     */
    private static String bytesToHex(byte[] bytes) {
        String result = "";
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            value = bytes[i];
            if (value < 0) {
                value += 256;
            }
            if (value < 16) {
                result += "0" + Integer.toString(value, 16);
            } else {
                result += Integer.toString(value, 16);
            }
        }
        return result;
    }
    
    private static byte[] getPdu(SmsMessage smsMessage) {
        byte[] pdu = null;
        Log.i("SMSHelper", "myGetPDU");
        if (smsMessage == null) {
            Log.e("SMSHelper", "paramSmsMessage is null");
            return null;
        }
        // Returns the message's user data, not the whole PDU.
        pdu = smsMessage.getUserData();
        return pdu;
    }
    
    private ArrayList getAllMessagesFromIcc() {
        Log.i("SMSHelper", "_getAllMessagesFromIcc");
        try {
            // Returns null if the list is null or the reflective call fails, including when
            // loadSmsMethods has not finished.
            ArrayList messages = (ArrayList) this.getAllMessagesMethod
                    .invoke(smsManager);
            if (messages != null) {
                Message.obtain().what = 1001;
                return messages;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("SMSHelper", "localArrayList is null");
        return null;
    }
    
    // 获取类，并初始化方法
    public final void loadSmsMethods() {
        try {
            // These SmsManager methods are looked up by reflection rather than called directly.
            smsManagerClass = Class.forName("android.telephony.SmsManager");
            Method[] methods = smsManagerClass.getMethods();
            if (methods != null) {
                // Lookup order matters: a NoSuchMethodException stops the remaining lookups, so if
                // copyMessageToIcc is missing, updateMessageMethod stays null. The copy and delete
                // results are discarded and serve only as existence checks. Other exceptions
                // escape to the calling thread.
                getAllMessagesMethod = smsManagerClass
                        .getMethod("getAllMessagesFromIcc");
                smsManagerClass.getMethod(
                        "copyMessageToIcc", byte[].class, byte[].class,
                        Integer.TYPE);
                updateMessageMethod = smsManagerClass.getMethod(
                        "updateMessageOnIcc", Integer.TYPE, Integer.TYPE,
                        byte[].class);
                smsManagerClass.getMethod(
                        "deleteMessageFromIcc", Integer.TYPE);
            }
            
        } catch (ClassNotFoundException e) {
            if (e.getMessage() != null) {
                Log.e("Exception", e.getMessage());
            }
        } catch (NoSuchMethodException e) {
            if (e.getMessage() != null) {
                Log.e("Exception", e.getMessage());
            }
        }
    }
    
    /**
     * 更新SIM卡上的短信记录，固定使用索引1、状态3
     * 
     * @param messageIndex
     *            未使用
     * @param status
     *            未使用
     * @param pdu
     *            写入的PDU数据
     */
    public final boolean updateMessageOnIcc(int messageIndex, int status,
            byte[] pdu) {
        // messageIndex and status are ignored; index 1 and status 3 are always passed. If
        // updateMessageMethod is still null, the NullPointerException is not caught. Returns false
        // on the caught reflection errors.
        boolean result = false;
        Log.e("SMSHelper", "_updateMessageOnIcc");
        Object[] args = new Object[3];
        args[0] = Integer.valueOf(1);
        args[1] = Integer.valueOf(3);
        args[2] = pdu;
        try {
            result = (Boolean) updateMessageMethod.invoke(smsManager,
                    args);
            Log.e("SMSHelper", "_updateMessageOnIcc>>>res:" + result);
        } catch (IllegalArgumentException e) {
        	if (e.getMessage() != null) {
                Log.e("Exception", e.getMessage());
            }
        } catch (IllegalAccessException e) {
            if (e.getMessage() != null) {
                Log.e("Exception", e.getMessage());
            }
        } catch (InvocationTargetException e) {
            if (e.getMessage() != null) {
                Log.e("Exception", e.getMessage());
            }
        }
        return result;
    }
    
    public final String[] readFirstTwoPdus() {
        Log.i("SMSHelper", "receiveData");
        ArrayList messages = getAllMessagesFromIcc();
        if (messages == null) {
            Log.e("SMSHelper", "localArrayList is null");
            return null;
        }
        if (messages.size() == 0) {
            Log.e("SMSHelper", "localArrayList size is 0");
            return null;
        }
        // Returns null when the list is missing or empty, or when either of the first two entries
        // is null. Otherwise index 0 holds the first message's user data as hex, and index 1 holds
        // the second, or null when there is only one message.
        SmsMessage first = (SmsMessage) messages.get(0);
        if (first == null) {
            Log.e("SMSHelper", "localSmsMessage0 is null");
            return null;
        }
        SmsMessage second = null;
        if (messages.size() > 1) {
            second = (SmsMessage) messages.get(1);
            if (second == null) {
                Log.e("SMSHelper", "localSmsMessage1 is null");
                return null;
            }
        }
        String[] pdus = new String[2];
        if (first != null) {
            pdus[0] = bytesToHex(getPdu(first));
        }
        if (second != null) {
            pdus[1] = bytesToHex(getPdu(second));
        }
        return pdus;
        
    }
}
