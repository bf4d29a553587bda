/*
 * Manages one BLE GATT connection and reports its progress to a Handler. init must run before
 * connect, and setHandler must run before any state change. After connect, the GATT callback
 * discovers services and checks them with BleUtil.autoConfigUUIDs1, then turns on notifications by
 * writing the notify descriptor. Only a successful descriptor write moves the state to connected.
 * Each state change is posted as MSG_CONNECT_STATE_CHANGE: arg1 holds the reason, arg2 the new
 * state and obj the device. Outgoing data goes out in packets, each waiting for its write
 * callback; incoming notifications and reads go to the OnDataAvailableListener. mDiscoverLock and
 * mWriteLock pass results from the GATT callbacks to the calling thread.
 */
package zenlevex.key.bt.sdk.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import zenlevex.key.bt.sdk.bond.PairFuture;
import zenlevex.key.bt.sdk.util.BleUtil;
import zenlevex.key.bt.sdk.util.LogUtil;
import zenlevex.key.bt.sdk.util.StrUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 责任：<br>
 * 1.管理 BLE服务<br>
 * 2.管理连接的 所有 状态变化如：  连接和断开(被设备端主动断开 和 走断开流程)<br>
 * 3.负责 读写 蓝牙服务特征值<br>
 * 4.负责 开关通知<br>
 *
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Bluetooth4Service implements IBluetoothService {
    /**
     * These UUIDs are used to look up the service, the write and notify characteristics, and the
     * notify descriptor. Nothing in this class assigns them, so they must hold the device's values
     * before setCharacteristicNotification or writeCharacteristic runs, or those lookups fail and
     * the calls return false.
     */
    public static UUID UUID_SERVICE;       
    public static UUID UUID_CHAR_WRITE;    
    public static UUID UUID_CHAR_NOTIF;    
    public static UUID UUID_DESC_NOTIF;    

    private static final String TAG = Bluetooth4Service.class.getSimpleName();

    private Handler mHandler;
    
    private Context mContext;
    
    /**
     * Holds one of STATE_IDLE, STATE_CONNECTING or STATE_CONNECTED, and is changed only through
     * setConnectionState.
     */
    private int mConnectionState = STATE_IDLE;

    /**
     * Set when discoverServices starts and cleared in onServicesDiscovered; writeCharacteristic
     * waits on mDiscoverLock while it is set.
     */
    private boolean mIsDiscoveringServices;

    /**
     * This is the reason sent in arg1 of the next state message, so it is set before each
     * disconnect or state change. It starts as FAIL_TO_CONNECT, so a drop before notifications are
     * on counts as a failed connect. Once connected it becomes KEY_DISCONNECT, so a drop from the
     * device side is reported that way, unless disconnect() first sets PHONE_DISCONNECT.
     */
    private int mReasonToIdle = FAIL_TO_CONNECT;
    private Object mDiscoverLock = new Object();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    
    private OnDataAvailableListener mOnDataReadListener;
    
    @Override
    public void setHandler(Handler handler){
    	mHandler = handler;
    }

    //addCallback {
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        	log("onConnectionStateChange() status=" + status + ", newState=" + newState);
        	
        	// An error status together with STATE_CONNECTED or STATE_DISCONNECTED falls through to
        	// the normal handling below; any other newState goes straight to idle and closes the
        	// GATT.
        	if (status != BluetoothGatt.GATT_SUCCESS) {
        		log(String.format("connect err:0x%x", status));
            	
            	// 出错且处于非连接/非断开的中间状态时，直接回到空闲
            	if (newState != BluetoothProfile.STATE_CONNECTED
            			&& newState != BluetoothProfile.STATE_DISCONNECTED) {
            		mReasonToIdle = UNKNOW_EXCEPTION;
	                setConnectionState(STATE_IDLE);
	                destroy();
	                return;
            	}        		
        	}
        	
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	// 特殊处理： mBluetoothGatt有时没有返回  赋值
            	if(mBluetoothGatt == null){
            		log("调用 connectGatth 还未返回  mBluetoothGatt");
            		
            		try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            	
            	boolean r = gatt.discoverServices();
            	log("discoverServices:"+r);
            	
                // If discovery fails to start, the state goes idle at once. The disconnect then
                // brings STATE_DISCONNECTED, whose second idle call posts nothing because the
                // state is unchanged.
                if ( r ) {
                	mIsDiscoveringServices = true;
                } else {
                	log("discoverServices starts failed");
                	mIsDiscoveringServices = false;
                	mReasonToIdle = FAIL_TO_CONNECT;
                	setConnectionState(STATE_IDLE);
                	gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
            	log("newState == BluetoothProfile.STATE_DISCONNECTED");
            	
                setConnectionState(STATE_IDLE);
                
                // destroy closes and clears mBluetoothGatt, so any later use needs a new connect.
                destroy();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	
        	log("onServicesDiscovered() status=" + status);
        	
			if (status == BluetoothGatt.GATT_SUCCESS) {
				log(BleUtil.getServicesInfo(mBluetoothGatt.getServices()));

				// The state stays CONNECTING here; it only becomes CONNECTED in onDescriptorWrite
				// after the notification descriptor write succeeds.
				if (BleUtil.autoConfigUUIDs1(mBluetoothGatt.getServices())) {
					mHandler.obtainMessage(MSG_ServicesDiscovered_Success).sendToTarget();

					boolean ret = setCharacteristicNotification(true); // 开启通知
					if (!ret) {
						log("Notification Enable Fail !!");
						mReasonToIdle = FAIL_TO_CONNECT;
						// Each failure path in this method only disconnects with FAIL_TO_CONNECT;
						// the move to idle comes from the later STATE_DISCONNECTED callback.
						mBluetoothGatt.disconnect();
					}
					
				} else {
					mReasonToIdle = FAIL_TO_CONNECT;
					mBluetoothGatt.disconnect();
				}
			} else {
				mReasonToIdle = FAIL_TO_CONNECT;
				mBluetoothGatt.disconnect();
			}

			// This runs on every path, so a writer blocked in writeCharacteristic wakes even when
			// discovery failed.
			synchronized (mDiscoverLock) {
				// 发现服务完成
				mIsDiscoveringServices = false;
				mDiscoverLock.notify();
			}
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	
        	log("onCharacteristicRead() status=" + status);

        	// Only successful reads reach the listener, with the length taken from the value
        	// array.
        	if (status == BluetoothGatt.GATT_SUCCESS) {
        		byte[] data = characteristic.getValue();
        		if(mOnDataReadListener!=null){
        			mOnDataReadListener.onDataAvailable(data,data.length);
        		}
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	
        	log("onCharacteristicChanged()");

    		byte[] data = characteristic.getValue();
    		
    		log("len=" + data.length + ",value=" + StrUtil.byteArr2HexStr(data));

    		if(mOnDataReadListener!=null){

    			mOnDataReadListener.onDataAvailable(data,data.length);

    		}
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	
        	log("onCharacteristicWrite() status=" + status);
        	
        	// The flag is set only on success, but the lock is notified either way. That lets the
        	// waiting packet loop wake at once and read the flag.
        	if (status == BluetoothGatt.GATT_SUCCESS) {
        		log("onCharacteristicWrite() =GATT_SUCCESS");
        		mWriteSuccess = true;
        	}
        	
        	synchronized(mWriteLock){
	        	mWriteLock.notify();
	        	log("mLock.notify()");
        	}
        }

        // notification 完成后
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor 
        		descriptor, int status) {
        	
        	log(String.format("onDescriptorWrite() status=0x%x", status));
        	
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	log("通知监听打开成功！！！");
            	
                // The connection counts as established here, so later drops from the device report
                // KEY_DISCONNECT.
                mReasonToIdle = KEY_DISCONNECT;
            	setConnectionState(STATE_CONNECTED);
            } else {
            	log("通知监听打开失败！！！");            	
            	
            	mReasonToIdle = FAIL_TO_CONNECT;
                setConnectionState(STATE_IDLE);
                
            	mBluetoothGatt.disconnect();
            }        	
        }
    };
    //addCallback }

    @Override
	public boolean connect(Context context, BluetoothDevice device){
        // Returns false with no state change if init has not obtained an adapter.
        if (mBluetoothAdapter == null || device == null) {
            Log.w(TAG, "BluetoothAdapter not initialized.");
            return false;
        }
        
        log("Trying to create a new connection.");
        mBluetoothDevice = device;
        // The state is set before connectGatt so that the CONNECTING message is posted before any
        // callback can post the next state.
        setConnectionState(STATE_CONNECTING);

        // autoConnect is false, so this is a direct connection attempt to this device.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        log("Trying to create a new connection....");
        
        return true;
    }

    @Override
	public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        
        log("disconnect()......");
        
        // The reason is set before disconnecting so the idle message from the callback carries
        // PHONE_DISCONNECT; closing happens later in that callback through destroy.
        mReasonToIdle = PHONE_DISCONNECT;
        mBluetoothGatt.disconnect();

    }

    /**
     * Synchronized because both the GATT callbacks and caller threads use it. A message is posted
     * only on a real change, and it takes whatever mReasonToIdle holds at that moment.
     */
    private synchronized void setConnectionState(int newState){
    	final int oldState = mConnectionState;
    	if(oldState!=newState){
    		log("oldState=="+oldState+"***newState"+newState);
    		mConnectionState = newState;
    		
	    	Message msg = mHandler.obtainMessage(MSG_CONNECT_STATE_CHANGE);
	       	
	    	msg.arg1 = mReasonToIdle;
	    	msg.arg2 = newState;
	    	msg.obj = mBluetoothDevice;
	    	
	    	msg.sendToTarget();
    	}
    }
    
    private Object mWriteLock = new Object();
    private boolean mWriteSuccess = false;

    /**
     * Sends one packet and returns whether the write was queued. Whether it completed is reported
     * later in onCharacteristicWrite.
     */
    public boolean writeCharacteristic(byte[] data) {
    	
    	log("writeCharacteristic() - enter");
    	
        final BluetoothGatt gatt = mBluetoothGatt;
        if (mBluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }

        // Blocks until onServicesDiscovered clears the flag and notifies, so a write never runs
        // against a half-discovered service list.
        synchronized (mDiscoverLock) {
            if (mIsDiscoveringServices) {
                try {
					mDiscoverLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
        
        List<BluetoothGattService> services = gatt.getServices();
        if (services == null || services.size() == 0) {
            log("NO Services!!");
        	return false;
        }

        // get service
        BluetoothGattService gattService = gatt.getService(UUID_SERVICE);
        if(gattService==null){
        	log("writeCharacteristic() - service not found!");
        	return false;
        }
        
        // get characteristic
        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(UUID_CHAR_WRITE);
        if(gattChar==null){
        	log("writeCharacteristic() - charateristic not found!");
        	return false;
        }
        
        // write value
       	boolean valueSet = gattChar.setValue(data);	
		log("RxChar.setValue() : "+valueSet);
		
        if ( !valueSet ){
        	log("writeCharacteristic() - setValue() fail!");
        	return false;
        }

        boolean status = gatt.writeCharacteristic(gattChar);     
		log("writeCharacteristic() - status=" + status);
		
		return status;
	}

    /**
     * Splits data into packets of packSize and sends them one at a time. For example, dataLen 45
     * with packSize 20 sends [0,20), [20,40) and [40,45); offset reaches 60, which is at least 45,
     * so the result is true. A failed packet stops the loop with offset below dataLen, giving
     * false. dataLen 0 returns true without writing. packSize must be positive or offset never
     * advances.
     */
    public boolean writeCharacteristic(byte[] data, int dataLen, int packSize) {
        int offset = 0;
        boolean status = false;
        
        while(offset<dataLen){
        	
            int end = Math.min(offset + packSize, dataLen);

            byte[] value = Arrays.copyOfRange(data, offset, end);
            
            log("pack:"+offset+","+end);
            
            // The lock is held across both the write and the wait, so the callback's notify cannot
            // slip in before the wait starts; wait releases the lock meanwhile. mWriteSuccess is
            // reset for every packet.
            synchronized (mWriteLock) {
            	mWriteSuccess = false;
    	        if (writeCharacteristic(value)) {
    	        	
    				try {
    					// If no write callback arrives within 2 s, mWriteSuccess stays false and
    					// the remaining packets are not sent.
    					mWriteLock.wait(2000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
			
    				if(mWriteSuccess==true){
    					log("write package success");
    				}else{
    					log("===== write package fail");
    					break;
    				}
    				
	            } else {
	            	break;
	            }
            }
            
            // This adds a full packSize even after a short final packet, so offset can pass
            // dataLen, which the check below accepts.
            offset = offset + packSize;
        }

        if (offset >= dataLen) {
            status = true;
        }

        return status;
    }

    //openNotification
    public boolean setCharacteristicNotification(boolean enabled) {

    	log("setCharacteristicNotification() - enter");
    	
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }

        //get service
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID_SERVICE);
        if(gattService==null) {
        	log("setCharacteristicNotification() - service not found!");
        	return false;
        }
 
        // get characteristic
        BluetoothGattCharacteristic gattChar =  gattService.getCharacteristic(UUID_CHAR_NOTIF);
        if(gattChar==null){
        	log("setCharacteristicNotification() - charateristic not found!");
        	return false;
        }

        
		boolean ok =  mBluetoothGatt.setCharacteristicNotification(gattChar, enabled);
        log("setCharacteristicNotification() - status="+ok);
        
        if (!ok){
        	return false;
        }

        // get descriptor
        BluetoothGattDescriptor gattDesc = gattChar.getDescriptor(UUID_DESC_NOTIF);
		if(gattDesc==null){
        	log("setCharacteristicNotification() - descriptor not found!");	
        	return false;
		}
		
        ok = gattDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        log("desc.setValue() : " + ok);
        
        if ( !ok ){
        	return false;
        }

        //write data
        boolean status = mBluetoothGatt.writeDescriptor(gattDesc);
        log("setCharacteristicNotification() - writeDescriptor - status=" + status);

		return status;
        
    }

    /**
     * Returns null before init or when no GATT connection is held.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return null;
        }

        return mBluetoothGatt.getServices();
    }

    @Override
	public boolean init(Context context) {
		
        // Use this check to determine whether BLE is supported on the device.
        if (!BleUtil.isSystemSupportBLE(context)) {
            Log.e(TAG, "BLE not supported.");
            return false;
        }
        
        mContext = context;

        // Initializes Bluetooth adapter.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    @Override
	public void destroy() {

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
	public int getConnectionState(){
    	return mConnectionState;
    }
 
    /**
     * Created on the first bondDevice call from the context and device held then, and reused on
     * later calls.
     */
    private PairFuture pf;

	/**
	 * Can block for up to 20 s. If pairing starts, the result is true only when the future yields
	 * 0; interruption or timeout gives false, and pf is released in either case. An immediate
	 * PAIR_FAIL gives false, and PAIR_BONDED gives true without waiting.
	 */
	public boolean bondDevice(){		
		if(pf==null){
			pf = new PairFuture(mContext, mBluetoothDevice);
		}

		boolean result = true;
		switch(pf.buildPair()){
		case PairFuture.PAIR_STARTED:
			try {
				 if (pf.get(20, TimeUnit.SECONDS)!=0 ) {
					 log("XYZ test - 配对失败");
					 result = false;
	             }
			} catch (InterruptedException e) {
				e.printStackTrace();
				log("XYZ test - Interrupted");
				result = false;
			} catch (TimeoutException e) {
				e.printStackTrace();
				log("XYZ test - Timeout");
				result = false;
			}finally{
	            pf.release();		           
			}
			break;
		case PairFuture.PAIR_FAIL:
			result = false;
			break;
		case PairFuture.PAIR_BONDED:
			result = true;
			break;
		}

		return result;	
	}

	@Override
	public boolean writeData(byte[] data, int dataLen) {
		// Uses 20-byte packets, which fit one write with the default BLE ATT MTU of 23 bytes minus
		// the 3-byte header.
		return writeCharacteristic(data,dataLen,20);
	}

	@Override
	public void setOnDataAvailableListener(OnDataAvailableListener listener) {
		mOnDataReadListener = listener;
	}

	
    private static void log(String msg){
    	LogUtil.d(TAG, msg);
    }
    
}
