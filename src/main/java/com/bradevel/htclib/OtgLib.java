/*
 * Drives a USB device over Android's USB host API through static shared state. Init stores the
 * application context and UsbManager, then uses the shared broadcast receiver to ask for
 * permission on the first listed device, or to wait for a device to be attached. Connect then
 * picks the first listed device, finds a bulk OUT and a bulk IN endpoint on interface 0, opens the
 * device and claims that interface, filling the static connection and endpoint fields. Transmit
 * uses those fields to send one command and read back its reply through two command-block
 * exchanges. DisConnect releases the interface and closes the connection, and Final unregisters
 * the receiver, so calls run Init, Connect, Transmit, DisConnect.
 */
package com.bradevel.htclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;

public class OtgLib {
	
	/**
	 * Copied as the first 8 bytes of every 31-byte command block that Transmit builds; Transmit
	 * fills bytes 8 onward itself.
	 */
	static final byte[] header={0x55, 0x53, 0x42, 0x43 , 8 , (byte) 0xA0 , 0x6A , ( byte ) 0x87};
	
    static final String ACTION_USB_PERMISSION = "com.bradevel.USB_PERMISSION";
    
    /**
     * State shared by all the static methods: mManager comes from Init, and connection, intf and
     * both endpoints come from Connect; Transmit and DisConnect use them as Connect left them.
     */
    static PendingIntent mPermissionIntent = null;
    static UsbManager mManager = null;    
    static UsbDeviceConnection connection = null;
    static UsbInterface intf = null ; 
    static UsbEndpoint epOut = null;
	static UsbEndpoint epIn = null;
	
	/**
	 * Stays -1 until a permission broadcast arrives, then mUsbReceiver sets it to 1 when granted
	 * and 0 when denied.
	 */
	static int    iDeviceAllowed = -1;
	static public Context context;
	
	
	/**
	 * Each byte becomes two lowercase hex digits; the mask passes a value in 0..255, so (byte)0xA0
	 * prints as a0.
	 */
	public static String byteArrayToHex(byte[] a) {
		   StringBuilder sb = new StringBuilder();
		   for(byte b: a)
		      sb.append(String.format("%02x", b&0xff));
		   return sb.toString();
		}
	
	/*************************连接设备*****************************//**
	 * @brif 连接线控Key设备
	 * @return 
	 *  @retval 0 - 成功；
	 */
	
	public static int Connect(String id)
	{
		// Returns 0 once the device is open and interface 0 is claimed, otherwise a negative code:
		// -1 no device, -2 no permission, -4 no interface, -5 a bulk endpoint missing, -6 open
		// failed, -7 claim failed. Needs Init to have set mManager first.
		int ret = 0;
		ret = 0;
		
		HashMap<String, UsbDevice> devs = mManager.getDeviceList();
        if(devs.isEmpty())
        {
        	HTLog.Log("OTGLIB", "NO DEVICE!");
        	return -1;
        }
    	// Only the first value of the device map is used; with several devices attached, which one
    	// that is follows HashMap iteration order, not attach order.
    	UsbDevice device  = (UsbDevice) devs.values().toArray()[0];
    	if(mManager.hasPermission(device) == false)
    	{
    		HTLog.Log("OTGLIB", "NO Permission!");
    		return -2;
    	}
    	else {
    		int pid = device.getProductId();
    		int vid = device.getVendorId();
    		HTLog.Log("OTGLIB", "pid="+pid+";vid="+vid);
			intf = device.getInterface(0);	
			HTLog.Log("OTGLIB", "InterfaceClass="+intf.getInterfaceClass()+";InterfaceSubclass="+intf.getInterfaceSubclass()+";InterfaceProtocol="+intf.getInterfaceProtocol());
			if(intf != null){
		 		epOut = null;
		 		epIn = null;
		 		// Keeps the last bulk OUT and the last bulk IN endpoint found and ignores other
		 		// endpoint types; both directions must be present or the method returns -5 before
		 		// the device is opened.
		 		for(int i = 0; i < intf.getEndpointCount();i++){
		 			UsbEndpoint ep = intf.getEndpoint(i);
		 			if( ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
		 				if(ep.getDirection() == UsbConstants.USB_DIR_OUT){
		 					epOut = ep;
		 				}
		 				else{
		 					epIn = ep;
		 				}
		 			}
		 		}
		 		if(epOut == null || epIn == null){
		 			HTLog.Log("OTGLIB", "epOut="+epOut+":epIn="+epIn);
		 			return -5;
		 		}
		 		else{
		 			HTLog.Log("OTGLIB", "OK epOut="+epOut.toString()+":epIn="+epIn.toString());			 			
		 		}
		    }
			else
			{
				 HTLog.Log("OTGLIB", "getInterface NULL!");
				 return -4;
			}
		 	// The device is opened only after the endpoints check out, so the earlier return codes
		 	// leave no open connection behind.
		 	connection = mManager.openDevice(device);
		 	if(connection == null)
		 	{
	    		HTLog.Log("OTGLIB", "openDevice NULL!");
	    		return -6;
		 	}
		 	else
		 	{
	    		HTLog.Log("OTGLIB", "openDevice OK!");
		 	}
		 	
			// Claims with force set, which detaches a kernel driver if one holds the interface; on
			// failure the connection opened just above is closed before -7 is returned.
			if(connection.claimInterface(intf, true)==false){						  		
		 		HTLog.Log("OTGLIB", "claimInterface ERROR!");
		 		connection.close();
		 		return -7; 		 		
		 	}
			else
			{
	    		HTLog.Log("OTGLIB", "claimInterface OK!");
			}
    	}
		return ret;
		

	}

	/*************************断开连接*****************************//**
	 * @brif 断开线控Key设备
	 * @return 
	 *  		
	 *  @retval 0 - 成功；
	 */
	public static int DisConnect()
	{
		// Assumes a successful Connect: releases the interface claimed there before closing the
		// connection, and always returns 0.
		int ret = 0;

			  connection.releaseInterface(intf);
			  connection.close();
			  ret = 0;
	
		return ret;
	}

	/**
	 * Sends a command to the device wrapped in a bulk-only CBW, then reads the
	 * response back with a second CBW.
	 * @return the response payload, or null on any transfer or status error
	 */
	@SuppressLint("NewApi")
	public static byte[] Transmit(byte[] cmd) {
		
		// Replies are read into this fixed 512-byte buffer, and the second command block asks for
		// the same 512 bytes.
		byte[] ucResp = new byte[512];
		int nRespLen =  512;
		byte[] send_cbw = new byte[31];
		byte[] recv_csw = new byte[13];
		
		System.arraycopy(header, 0, send_cbw, 0, 8);

		// Bytes 8 to 11 hold cmd.length little-endian; a 300-byte command gives 2C 01 00 00.
		send_cbw[8]=(byte) (cmd.length & 0xFF);
		send_cbw[9]=(byte) (cmd.length>>8 & 0xFF);
		send_cbw[10]=(byte) (cmd.length>>16 & 0xFF);
		send_cbw[11]=(byte) (cmd.length>>24 & 0xFF);
		send_cbw[12]=0;
		send_cbw[13]=0;
		send_cbw[14]=10;
		
		send_cbw[15]=(byte) 0xFF;
		send_cbw[16]=2;
		
		for(int i=17; i<31; i++)
			send_cbw[i]=0;
		
	    int         recv_len = 0;
	    int           outlen = 0;
		int 		 send_len = 0;
		
    	HTLog.Log("OTGLIB", "send_cbw="+OtgLib.byteArrayToHex(send_cbw));
		// Send phase: the block, then the raw command, then a 13-byte status reply. Each step must
		// move exactly the expected byte count and status byte 12 must be 0, or null is returned.
		// A timeout of 0 lets each transfer wait without limit.
		send_len = connection.bulkTransfer(epOut, send_cbw, send_cbw.length, 0);
		if(send_len != send_cbw.length)
		{
			HTLog.Log("OTGLIB", "bulkTransfer1 send_len="+send_len);

			return null;
		}
		else
		{
			HTLog.Log("OTGLIB", "bulkTransfer1 OK!");
				send_len = connection.bulkTransfer(epOut, cmd, cmd.length, 0);
				if(send_len != cmd.length)
				{
					HTLog.Log("OTGLIB", "bulkTransfer2 send_len="+send_len+";cmdlen="+cmd.length);
					return null;
				}
				else
					HTLog.Log("OTGLIB", "bulkTransfer2 OK!");
				recv_len = connection.bulkTransfer(epIn, recv_csw, recv_csw.length, 0);
				if(recv_len != recv_csw.length || recv_csw[12] != 0)
				{
					HTLog.Log("OTGLIB", "bulkTransfer3 recv_len="+recv_len+";recv_csw[12]="+recv_csw[12]);
					return null;
				}
				else
					HTLog.Log("OTGLIB", "bulkTransfer3 OK!recv_csw[12]="+recv_csw[12]);
		}		

		// Reuses the same block for the read phase: the length becomes 00 02 00 00 little-endian,
		// that is 512, byte 12 becomes 0x80 and byte 16 goes from 2 to 3, while all other bytes
		// keep their values.
		send_cbw[8]=0;
		send_cbw[9]=2;
		send_cbw[10]=0;
		send_cbw[11]=0;
		
		send_cbw[12]=(byte) 0x80;

		send_cbw[16]=3;

    	HTLog.Log("OTGLIB", "send_cbw="+OtgLib.byteArrayToHex(send_cbw));
		send_len = connection.bulkTransfer(epOut, send_cbw, send_cbw.length, 0);
		if(send_len != send_cbw.length)
		{
			HTLog.Log("OTGLIB", "bulkTransfer4 send_len="+send_len);
			return null;
		}
		else
		{
			HTLog.Log("OTGLIB", "bulkTransfer4 OK!");
		}
		

		// Only a negative result counts as failure here; how much of the reply is valid is taken
		// from the reply's own header below.
		if(connection.bulkTransfer(epIn, ucResp, nRespLen, 0)<0)
		{
			HTLog.Log("OTGLIB", "bulkTransfer5 send_len="+send_len);
			return null;
		}
		else
		{
			HTLog.Log("OTGLIB", "bulkTransfer5 OK!");
		}			
		
		// A second status reply closes the read phase and must again be 13 bytes with byte 12
		// equal to 0.
		recv_len = connection.bulkTransfer(epIn, recv_csw, recv_csw.length, 0);
		if(recv_len != recv_csw.length || recv_csw[12] != 0)
		{
			HTLog.Log("OTGLIB", "bulkTransfer6 recv_len="+recv_len+";recv_csw[12]="+recv_csw[12]);
			return null;
		}
		else
		{
			HTLog.Log("OTGLIB", "bulkTransfer6 OK!recv_csw[12]="+recv_csw[12]);
			// Reply layout: byte 0 is a status that must be 0, bytes 1 and 2 hold a big-endian
			// payload length, and the payload starts at byte 3.
			if(ucResp[0] != 0)
			{
				HTLog.Log("OTGLIB", "ucResp[0] != 0! ="+ucResp[0]);
				return null;
			}
			
			HTLog.Log("OTGLIB", "ucResp[0] = 0!");
			// For bytes 00 01 04 the length is 1*256+4 = 260, and 260 bytes are copied from offset
			// 3; accepted lengths run from 2 to 509, so offset 3 plus the length stays inside the
			// 512-byte buffer.
			outlen = (ucResp[1]&0xFF)*256+(ucResp[2]&0xFF);
			if(outlen < 2)
			{
				HTLog.Log("OTGLIB", "outlen < 2!");
				return null;
			}
			if(outlen > nRespLen - 3)
			{
				HTLog.Log("OTGLIB", "outlen too large! ="+outlen);
				return null;
			}
			HTLog.Log("OTGLIB", "outlen="+outlen);
			byte[] rvdata =new byte[outlen];
			System.arraycopy(ucResp, 3, rvdata, 0, outlen);
			

			return rvdata;
		}			
		}

	
	 /**
	  * Handles two broadcasts. A permission result records grant or denial in iDeviceAllowed. A
	  * device attach asks for permission when it is missing, registering this same receiver for
	  * the permission action first so the answer reaches it.
	  */
	 private static final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
		        if (ACTION_USB_PERMISSION.equals(action)) {
		            synchronized (this) {
		                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

		                // Permission counts as granted when the extra is absent, because the
		                // default passed here is true.
		                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) {
		                	iDeviceAllowed = 1;
		                    if(device != null){
		                   	Log.d("OTGLIB", "permission allowed for device " + device);
		                    }
		                } 
		                else {
		                	iDeviceAllowed = 0;
		                    Log.e("OTGLIB", "permission denied for device " + device);
		                }
		            }
		        } 
		        else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
		            synchronized (this) {
		                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		                if(mManager.hasPermission(device)==false)
		                {
		                	HTLog.Log("OTGLIB", "NO Permission2!");
		                    // A fresh one-shot pending intent is built for each request; it uses
		                    // the static context that Init set, which is also the only place the
		                    // attach action gets registered.
		                    mPermissionIntent = PendingIntent.getBroadcast(OtgLib.context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_ONE_SHOT);
		                    IntentFilter filter = new IntentFilter();
		                    filter.addAction(ACTION_USB_PERMISSION);
		                    OtgLib.context.registerReceiver(mUsbReceiver, filter);
		            		mManager.requestPermission(device, mPermissionIntent);
		                }
		            }
		        }
	    }
	};
	
	public static void Final()
	{
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException;
			// it is logged and swallowed so Final can be called in either case.
			context.unregisterReceiver(mUsbReceiver);
		} catch (IllegalArgumentException e) {
			HTLog.Log("OTGLIB", "receiver not registered");
		}
	}
	public static void Init(Activity activity) throws Exception  {
		Init((Context)activity);
	}
	public static void Init(Context cont) throws Exception {
        // Keeps the application context rather than the caller's Activity in the static field, so
        // later receiver registrations do not depend on that Activity.
        context = cont.getApplicationContext();
        
    	/* Acquire USB manager */        
        mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> devs = mManager.getDeviceList();
        // With no device attached yet, waits for an attach broadcast whose handler then asks for
        // permission. Otherwise it asks now for the first listed device if permission is lacking,
        // and Connect returns -2 until permission is granted.
        if(devs.isEmpty())
        {
        	HTLog.Log("OTGLIB", "NO DEVICE!");
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            context.registerReceiver(mUsbReceiver, filter);
        }
        else
        {        
        	UsbDevice device  = (UsbDevice) devs.values().toArray()[0];
        	
    	  	if(mManager.hasPermission(device)==false)
    		{
    			HTLog.Log("OTGLIB", "NO Permission!");
    			mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_ONE_SHOT);
    			IntentFilter filter = new IntentFilter();
    			filter.addAction(ACTION_USB_PERMISSION);
    			context.registerReceiver(mUsbReceiver, filter);
    			mManager.requestPermission(device, mPermissionIntent);
    		} 		      	
        }
	}
}
