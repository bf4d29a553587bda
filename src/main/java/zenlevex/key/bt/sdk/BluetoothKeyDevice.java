/*
 * Static front end for one Bluetooth key connection at a time. init stores the context, the
 * adapter and a type, TYPE_BT3 or TYPE_BT4, and that type later picks the scan and service
 * classes; scanning passes each named device to the native layer through mScanCallback.
 * connectDevicebyAddress creates a service, gives it mHandler and blocks on mConnectLock until
 * that main-looper handler records the new state and wakes it, trying up to three times. The
 * shared static fields currentKeyMac and mBTService together mark a live connection, and the send
 * methods collect replies through the service's data listener. init must run first, and destroy
 * clears the state.
 */
package zenlevex.key.bt.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import zenlevex.key.bt.sdk.scan.Bluetooth3Scan;
import zenlevex.key.bt.sdk.scan.Bluetooth4Scan;
import zenlevex.key.bt.sdk.scan.IBluetoothScan;
import zenlevex.key.bt.sdk.service.Bluetooth3Service;
import zenlevex.key.bt.sdk.service.Bluetooth4Service;
import zenlevex.key.bt.sdk.service.IBluetoothService;
import zenlevex.key.bt.sdk.util.BleUtil;
import zenlevex.key.bt.sdk.util.LogUtil;
import zenlevex.key.bt.sdk.util.StrUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BluetoothKeyDevice {
	private static final String TAG = BluetoothKeyDevice.class.getSimpleName();

	/**
	 * 当前使用的蓝牙类型
	 */
	private static int bluetoothType;

	/**
	 * 3.0蓝牙类型
	 */
	public static final int TYPE_BT3 = 3;

	/**
	 * 4.0蓝牙类型
	 */
	public static final int TYPE_BT4 = 4;

	/**
	 * Stored in connectResult by the handler on STATE_CONNECTED; the connect loop returns success
	 * only when it reads this value.
	 */
	public static final int CONEECTED_STATUS = 2;

	/**
	 * Initial value of connectResult and the value the handler restores on STATE_IDLE, which makes
	 * the connect loop try again.
	 */
	public static final int DIS_CONEECTED_STATUS = 1;

	public static final String SDK_VERSION = "2015.10.25";

	public static final int CKR_VENDOR_DEFINED = 0x80000000;
	/**
	 * Returned by connectDevicebyAddress when getStatebyAddress reports that the same key is
	 * already connected.
	 */
	public static final int ALREADY_CONNECT = -2130706432;
	// for synchronization error
	public static final int ERR_CONCURRENT_EXCEPTION = -16777247;

	// for initialization failed error
	public static final int ERR_INIT_CONNECT = -16777232;
	/**
	 * 设备不支持ble
	 */
	public static final int ERR_NO_BLE = -2130702312;

	/**
	 * 设备不支持蓝牙
	 */
	public static final int ERR_NO_BLU = -2130702311;

	/**
	 * 发送数据错误
	 */
	public static final int ERR_SEND_ERR = -2130702314;
	/**
	 * 接收数据错误
	 */
	public static final int ERR_RECV_DATA_ERR = -2130702315;
	/**
	 * 返回的buff太小
	 */
	public static final int ERR_BUF_SMALL = -2130702316;

	/**
	 * 与钥匙连接失败
	 */
	public static final int ERR_CONNECT_FAIL = -2130702317;
	/**
	 * 失去与钥匙的连接
	 */
	public static final int ERR_DIS_CONNECTED = -2130702320;

	/**
	 * 没有进行过初始化
	 */
	public static final int ERR_INIT = -2130702333;

	/**
	 * 参数不合法
	 */
	public static final int ERR_PARAM_INVALID = -2130702334;

	/**
	 * 蓝牙没有打开
	 */
	public static final int ERR_BLU_UNENABLE = -2130702304;

	/**
	 * 接收数据超时
	 */
	public static final int ERR_RECV_DATA_TIMEOUT = -2130702313;

	/**
	 * 蓝牙类型不正确
	 */
	public static final int ERR_BT_TYPE = -2130702332;

	/**
	 * 连接服务初始化失败
	 */
	public static final int ERR_CONNECT_INIT = -2130702329;

	/**
	 * 无效的蓝牙地址
	 */
	public static final int ERR_INVALID_BT_ADDR = -2130702327;

	/**
	 * 不能启动钥匙连接
	 */
	public static final int ERR_START_CONNECT=-2130702328;

	/**
	 * 钥匙扫描初始化失败
	 */
	public static final int ERR_SCAN_INIT=-2130702331;

	/**
	 * 不能启动钥匙扫描
	 */
	public static final int ERR_START_SCAN=-2130702330;

	public static final int ERR_NOT_FT_FJCA = -2130702303;

	/**
	 * 未连接该钥匙
	 */
	public static final int EXC_UN_CONNECT_IT = -2130702318;

	/**
	 * 没有连接信息
	 */
	public static final int EXC_UN_CONNECTED = -2130702319;

	/*默认的收发超时时间 */
	public static final int DEFAULT_TIMEOUT_MILLISECONDS = 1000;

	/**
	 * 当前的Bluetooth Service
	 */
	private static IBluetoothService mBTService;
	/**
	 * 当前的Bluetooth Scan
	 */
	private static IBluetoothScan mBTScan;

	/**
	 * Set by init and cleared by destroy; while it is null, the scan and connect calls return
	 * ERR_INIT.
	 */
	private static BluetoothAdapter localBluetooth;

	/**
	 * MAC of the connected key. The handler sets it on STATE_CONNECTED, and STATE_IDLE,
	 * deletConnectInfo and destroy clear it; the disconnect and state queries compare it as an
	 * exact string.
	 */
	private static String currentKeyMac = null;

	/**
	 * Written by the handler on the main looper and read by the connecting thread after it wakes
	 * from mConnectLock.
	 */
	private static int connectResult = BluetoothKeyDevice.DIS_CONEECTED_STATUS;

	/**
	 * Maps MAC to name for scanned devices whose name came from the scan bundle, keeping the first
	 * name seen for a MAC. destroy sets it to null and init recreates it, hence the null checks
	 * elsewhere.
	 */
	private static HashMap<String, String> BTScanDevice = new HashMap<String, String>();

	private static Context mContext;

	/**
	 * Monitor that the connecting thread waits on and that wakeConnectLock notifies.
	 */
	private static final Object mConnectLock = new Object();

	/**
	 * 连接状态消息处理
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Only MSG_CONNECT_STATE_CHANGE is handled: arg2 holds the new state, arg1 the reason when
		// the state is idle, and obj the BluetoothDevice concerned.
		public void handleMessage(android.os.Message msg) {
			// 2: 连接状态变化消息
			if (msg.what == IBluetoothService.MSG_CONNECT_STATE_CHANGE) {
				log("enter MSG_CONNECT_STATE_CHANGE");
				switch (msg.arg2) {

				case IBluetoothService.STATE_CONNECTING: // 正在连接
					log("enter STATE_CONNECTING");
					break;

				case IBluetoothService.STATE_CONNECTED: // 已连接
					log("enter STATE_CONNECTED");
					// The result is stored before the waiter is woken, so its check after wait
					// sees CONNECTED.
					connectResult = BluetoothKeyDevice.CONEECTED_STATUS;
					BluetoothDevice connectKey = (BluetoothDevice) msg.obj;
					BluetoothKeyDevice.currentKeyMac = connectKey.getAddress();
					BluetoothKeyDevice.wakeConnectLock();
					break;

				case IBluetoothService.STATE_IDLE: // 空闲
					log("enter STATE_IDLE");
					// Every idle message marks the key disconnected, whatever the reason in arg1.
					connectResult = BluetoothKeyDevice.DIS_CONEECTED_STATUS;
					BluetoothKeyDevice.currentKeyMac = null;
					switch (msg.arg1) {

					case IBluetoothService.KEY_DISCONNECT:
						log("enter KEY_DISCONNECT");
						// 钥匙端断开与手机端断开做相同处理

					case IBluetoothService.PHONE_DISCONNECT:
						log("enter PHONE_DISCONNECT");
						// Drops the service reference and the scanned names, then tells the native
						// layer which address went away; obj must be a BluetoothDevice here.
						BluetoothKeyDevice.deletConnectInfo();
						BluetoothDevice disKey = (BluetoothDevice) msg.obj;
						String disAddr = disKey.getAddress();
						BluetoothKeySDKNative.native_onDiscDevice(
								disAddr.getBytes(), disAddr.getBytes().length);
						break;

					// Falls through to UNKNOW_EXCEPTION. Both only wake the waiting connect loop, which
					// sees DIS_CONEECTED_STATUS and retries.
					case IBluetoothService.FAIL_TO_CONNECT:
						log("enter FAIL_TO_CONNECT");

					case IBluetoothService.UNKNOW_EXCEPTION:
						log("enter UNKNOW_EXCEPTION");
						BluetoothKeyDevice.wakeConnectLock();
						break;
					default:
						break;
					}
					break;

				// Any other state also wakes the connect loop; connectResult is left as it was, so
				// the loop tries again unless it already reads CONNECTED.
				default:
					BluetoothKeyDevice.wakeConnectLock();
					break;
				}
			}
		}
	};

	/**
	 * 扫描到设备回调
	 */
	private static IBluetoothScan.ScanCallback mScanCallback = new IBluetoothScan.ScanCallback() {
		// The platform name is preferred; when it is null, the name from the scan bundle is used,
		// and a device with no name from either source is not reported. Name and MAC go to the
		// native layer as default-charset bytes with their lengths and the scan type.
		public void onScanDevice(BluetoothDevice device, int type, Bundle bundle) {
			log("enter onScanDevice");

			String deviceMac = device.getAddress();
			String deviceName = device.getName();

			if (null == deviceName) {
				deviceName = bundle.getString("zenlevex.key.bt.sdk.scan.extra.NAME");
				if (null == BTScanDevice.get(deviceMac)) {
					BTScanDevice.put(deviceMac, deviceName);
				}
			}

			if (null == deviceName) {
				log("enter onScanDevice deviceName === NULL");
				return;
			}

			log("deviceName == " + deviceName);
			log("deviceMac == " + deviceMac);

			BluetoothKeySDKNative.native_onScanDevice(deviceName.getBytes(),
					deviceName.getBytes().length, deviceMac.getBytes(),
					deviceMac.getBytes().length, type);
		}

		public void onScanStop() {
		}
	};

	/**
	 * Forgets the current connection by clearing the service reference and the MAC and emptying
	 * the name map; the map check covers the null left by destroy.
	 */
	private static void deletConnectInfo() {
		mBTService = null;
		BluetoothKeyDevice.currentKeyMac = null;

		if (null != BTScanDevice) {
			BTScanDevice.clear();
		}
	}

	/*初始化蓝牙*/
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static int init(Context context, int type) {
		// Checks run in order: BLE support is tested first whatever the type, then a
		// BluetoothManager and its adapter must exist; the result is 0, ERR_NO_BLE or ERR_NO_BLU.
		log("enter init");
		int result = 0;

		mContext = context;

		if (null == BTScanDevice) {
			BTScanDevice = new HashMap<String, String>();
		}

		// 检测硬件是否支持ble
		if (!BleUtil.isSystemSupportBLE(mContext)) {
			result = BluetoothKeyDevice.ERR_NO_BLE;
		} else {
			BluetoothManager mBluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager != null) {
				localBluetooth = mBluetoothManager.getAdapter();
				if (localBluetooth != null) {
					// The type is not checked here; an unknown value shows up later as ERR_BT_TYPE
					// from startScanDevices or connectDevicebyAddress.
					bluetoothType = type;
					log("leave init");
					result = 0; // 成功
				} else {
					result = BluetoothKeyDevice.ERR_NO_BLU;
				}
			} else {
				result = BluetoothKeyDevice.ERR_NO_BLU;
			}
		}
		return result;
	}

	/*释放相关资源*/
	public static void destroy() {
		// Destroys the scan and the service before dropping them, then clears the MAC, context,
		// name map and adapter; with localBluetooth null, scan and connect return ERR_INIT until
		// init runs again.
		log("enter destroy");
		if (null != mBTScan) {
			mBTScan.destroy();
			mBTScan = null;
		}

		if (null != mBTService) {
			mBTService.destroy();
			mBTService = null;
		}
		log("leave destroy");

		currentKeyMac = null;
		mContext = null;

		if (null != BTScanDevice) {
			BTScanDevice.clear();
			BTScanDevice = null;
		}
		localBluetooth = null;
	}

	/*启动设备扫描*/
	public static int startScanDevices() {
		// Checks run in order (initialized, adapter enabled, known type, scan init, scan start),
		// and the first failure decides the code. Each call builds a new scan object for the
		// stored type and keeps it in mBTScan for stopScanDevices.
		log("enter startScanDevices");
		int result = 0;
		if (null == localBluetooth) {
			result = BluetoothKeyDevice.ERR_INIT;
		} else if (!localBluetooth.isEnabled()) {
			result = BluetoothKeyDevice.ERR_BLU_UNENABLE;
		} else {
			if (bluetoothType == TYPE_BT3) {
				mBTScan = new Bluetooth3Scan();
			} else if (bluetoothType == TYPE_BT4) {
				mBTScan = new Bluetooth4Scan();
			} else {
				// Returns at once, leaving mBTScan as it was.
				return BluetoothKeyDevice.ERR_BT_TYPE;
			}

			if (!mBTScan.init(mContext, mScanCallback)) {
				result = ERR_SCAN_INIT;
			} else if (!mBTScan.startScan()) {
				result = ERR_START_SCAN;
			} else {
				log("leave startScanDevices");
				result = 0;
			}
		}
		return result;
	}

	/*停止设备扫描*/
	public static int stopScanDevices() {
		// Returns 0 even when no scan is running; clearing mBTScan means the next start builds a
		// fresh scan object.
		log("enter stopScanDevices");
		int result = 0;
		if (null == mBTScan) {
			log("stopScanDevices: mBTScan == null ");
		} else {
			mBTScan.stopScan();
			mBTScan = null;
			log("leave stopScanDevices");
		}
		return result;
	}

	private static void wakeConnectLock() {
		// notify must hold the monitor, and taking it here also blocks the handler until the
		// connecting thread has reached wait.
		synchronized (mConnectLock) {
			mConnectLock.notify();
		}
	}

	/*连接钥匙*/
	public static int connectDevicebyAddress(byte[] btAddr) {
		// The address bytes are read as UTF-8 and must pass
		// BluetoothAdapter.checkBluetoothAddress, which needs the 17-character upper-case colon
		// form. This thread blocks until mHandler on the main looper wakes it, so it must not be
		// the main thread.
		int result = 0;
		if (null == localBluetooth) {
			result = BluetoothKeyDevice.ERR_INIT;
		} else if (!localBluetooth.isEnabled()) {
			result = BluetoothKeyDevice.ERR_BLU_UNENABLE;
		} else if (btAddr == null || btAddr.length <= 0) {
			result = BluetoothKeyDevice.ERR_PARAM_INVALID;
		} else {
			String btAddress = null;
			try {
				// If decoding fails, btAddress stays null, checkBluetoothAddress rejects it, and
				// the call returns ERR_INVALID_BT_ADDR.
				btAddress = new String(btAddr, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			log("connectDevicebyAddress btAddress" + btAddress);
			
			if (!BluetoothAdapter.checkBluetoothAddress(btAddress)) {
				result = BluetoothKeyDevice.ERR_INVALID_BT_ADDR;
			} else if (getStatebyAddress(btAddr) == 0) {
				result = BluetoothKeyDevice.ALREADY_CONNECT;
			} else {
				BluetoothDevice btDevice = localBluetooth
						.getRemoteDevice(btAddress);
				if (bluetoothType == TYPE_BT3) {
					mBTService = new Bluetooth3Service();
				} else if (bluetoothType == TYPE_BT4) {
					mBTService = new Bluetooth4Service();
				} else {
					return BluetoothKeyDevice.ERR_BT_TYPE;
				}

				boolean bInit = mBTService.init(mContext);
				if (!bInit) {
					result = BluetoothKeyDevice.ERR_CONNECT_INIT;
				} else {
					// The handler is set before connect so that every state message reaches
					// mHandler.
					mBTService.setHandler(mHandler);
					// Up to three attempts. connect is started while mConnectLock is held, and the
					// handler needs the same lock to notify, so a quick state change cannot be
					// lost before wait begins.
					for (int i = 0; i < 3; i++) {
						synchronized (mConnectLock) {
							boolean retConnect = mBTService.connect(mContext,
									btDevice);
							if (!retConnect) {
								return BluetoothKeyDevice.ERR_START_CONNECT;
							}
							try {
								// Waits without a timeout; an interrupt is only printed, and the
								// result check below still runs.
								mConnectLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						if (connectResult == BluetoothKeyDevice.CONEECTED_STATUS) {
							return result;
						}
					}

					// After three wakes without CONNECTED, the connection info is dropped and the
					// call fails.
					deletConnectInfo();
					result = BluetoothKeyDevice.ERR_CONNECT_FAIL;
				}
			}
		}
		return result;
	}

	public static int disconnectAllDevices() {
		// Only the one current key exists to disconnect. A 0 means the disconnect was requested;
		// the state change arrives later through the handler as STATE_IDLE.
		log("enter disconnectAllDevices");
		int result = BluetoothKeyDevice.ERR_CONNECT_FAIL;
		if (null == currentKeyMac || null == mBTService) {
			result = BluetoothKeyDevice.EXC_UN_CONNECTED;
		} else {
			mBTService.disconnect();
			log("leave disconnectAllDevices");
			result = 0;
		}
		return result;
	}

	public static int disconnectDevicebyAddress(byte[] btMacAddr) {
		// The parameter check comes first. The result is EXC_UN_CONNECTED when nothing is
		// connected and EXC_UN_CONNECT_IT when a different key is; the MAC string must match
		// currentKeyMac exactly, case included.
		int result = BluetoothKeyDevice.EXC_UN_CONNECT_IT;
		if (btMacAddr == null || btMacAddr.length <= 0) {
			result = BluetoothKeyDevice.ERR_PARAM_INVALID;
		} else {
			String btMacAddress = null;
			try {
				btMacAddress = new String(btMacAddr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 检测是否sdk已经初始化并连接外设
			if ((null == currentKeyMac) || (null == mBTService)) {
				result = BluetoothKeyDevice.EXC_UN_CONNECTED;
			} else {
				if (!currentKeyMac.equals(btMacAddress)) {
					result = BluetoothKeyDevice.EXC_UN_CONNECT_IT;
				} else {
					mBTService.disconnect();
					result = 0;
				}
			}
		}
		return result;
	}

	/*获取当前连接的所有设备信息*/
	public static int getConnectState() {
		int result;
		// Returns 0 only when a MAC is recorded and the service itself reports STATE_CONNECTED;
		// otherwise it returns EXC_UN_CONNECTED.
		log("enter getConnectState");
		if ((null == currentKeyMac) || (null == mBTService)) {
			result = BluetoothKeyDevice.EXC_UN_CONNECTED;
			log("getConnectState === EXC_UN_CONNECTED");
		} else {
			// 3: 已连接
			if (mBTService.getConnectionState() == IBluetoothService.STATE_CONNECTED) {
				result = 0;
			} else {
				result = BluetoothKeyDevice.EXC_UN_CONNECTED;
			}
		}
		return result;
	}

	/*根据MAC地址获取设备连接信息*/
	public static int getStatebyAddress(byte[] btMacAddr) {
		// Returns ERR_PARAM_INVALID for empty input and EXC_UN_CONNECTED with no connection. It
		// returns EXC_UN_CONNECT_IT for another MAC, or for the recorded MAC when its service is
		// not connected, and 0 otherwise.
		int result;
		if (btMacAddr == null || btMacAddr.length <= 0) {
			result = BluetoothKeyDevice.ERR_PARAM_INVALID;
		} else {
			String btMacAddress = null;
			try {
				btMacAddress = new String(btMacAddr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if ((null == currentKeyMac) || (null == mBTService)) {
				result = BluetoothKeyDevice.EXC_UN_CONNECTED;
			} else {
				if (!currentKeyMac.equals(btMacAddress)) {
					result = BluetoothKeyDevice.EXC_UN_CONNECT_IT;
				} else {
					// 3: 已连接
					if (mBTService.getConnectionState() == IBluetoothService.STATE_CONNECTED) {
						result = 0;
					} else {
						result = BluetoothKeyDevice.EXC_UN_CONNECT_IT;
					}
				}
			}
		}
		return result;
	}

	/*异步发送并接收数据*/
	public static int sendAndRecvAsync(byte[] sendData, int sendDataLen,
			IBluetoothService.OnDataAvailableListener dataAvailableListener) {
		log("send:" + StrUtil.byteArr2HexStr(sendData, 0, sendDataLen));
		// 获取设备连接信息
		IBluetoothService service = mBTService;
		// The field is read once into a local, so a concurrent deletConnectInfo cannot null it
		// between the check and the calls.
		if (null == service) {
			return BluetoothKeyDevice.EXC_UN_CONNECTED;
		} else {
			// 设置到回调函数
			service.setOnDataAvailableListener(dataAvailableListener);
			// The listener is installed before writing so that a fast reply is not missed; a 0
			// return covers only the send, and replies arrive through the listener.
			boolean bWrite = service.writeData(sendData, sendDataLen);
			log("== Write Data Success ? : " + bWrite);
			if (!bWrite) {
				return BluetoothKeyDevice.ERR_SEND_ERR;
			}
		}
		return 0;
	}

	/*同步发送并接收数据*/
	public static int sendAndRecv(byte[] sendData, int sendDataLen, byte[] recvData, int[] recvDataLen,
			IRecvDataAnalyzer recvDataAnalyzer, int timeoutMillisec) {
		// A fresh lock per call; RecvSyncHelper writes the outcome into resultCode and the
		// caller's arrays, then notifies lockObj.
		Object lockObj = new Object();
		final int[] resultCode = new int[1];

		// A timeout of zero or less becomes DEFAULT_TIMEOUT_MILLISECONDS, so 0 gives a 1000 ms
		// wait.
		if (timeoutMillisec <= 0) {
			timeoutMillisec = DEFAULT_TIMEOUT_MILLISECONDS;
		}

		IBluetoothService.OnDataAvailableListener recvDataCallback = new RecvSyncHelper(
				recvDataAnalyzer, lockObj, recvData, recvDataLen, resultCode);

		synchronized (lockObj) {
			// Preset so that a wait ending with no notify reports a timeout. The send happens
			// while lockObj is held, so the helper's notify cannot run before wait releases the
			// lock.
			resultCode[0] = BluetoothKeyDevice.ERR_RECV_DATA_TIMEOUT;
			int asyncRet = sendAndRecvAsync(sendData, sendDataLen,
					recvDataCallback);
			if (asyncRet != 0)
				return asyncRet;
			log("send success, wait(" + timeoutMillisec + "ms)");
			try {
				lockObj.wait(timeoutMillisec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			log("wait end... ResultCode=" + resultCode[0]);
		}

		// 获取设备连接信息
		IBluetoothService service = mBTService;
		// If the service was dropped during the wait, EXC_UN_CONNECTED is returned in place of the
		// collected result.
		if (null == service) {
			return BluetoothKeyDevice.EXC_UN_CONNECTED;
		}
		// Removes this call's listener so that later data is not fed to it.
		service.setOnDataAvailableListener(null);
		return resultCode[0];
	}

	public static int sendAndRecv2(byte[] sendData, int sendDataLen, byte[] recvData, int[] recvDataLen,
			IRecvDataAnalyzer recvDataAnalyzer, int timeoutMillisec) {

		if (timeoutMillisec <= 0) {
			timeoutMillisec = DEFAULT_TIMEOUT_MILLISECONDS;
		}

		// Same send path as sendAndRecv, but the reply is awaited through the RecvSyncHelper2
		// Future; a null analyzer makes its constructor throw IllegalArgumentException.
		RecvSyncHelper2 recvDataCallback = new RecvSyncHelper2(recvDataAnalyzer);

		int asyncRet = sendAndRecvAsync(sendData, sendDataLen, recvDataCallback);
		int resultCode = asyncRet;
		if (asyncRet == 0) {
			try {
				// Blocks up to the timeout. On success, the data is copied only if recvData can
				// hold it: a 300-byte reply into a 256-byte array gives ERR_BUF_SMALL and leaves
				// recvDataLen untouched.
				RecvSyncHelper2.RecvResult result = recvDataCallback.get(timeoutMillisec, TimeUnit.MILLISECONDS);
				if (result.mResultCode == BluetoothKeySDKNative.JNI_ERR_BT_SUCCESS) {
					if (recvData.length < result.mBufDataLen) {
						resultCode = BluetoothKeyDevice.ERR_BUF_SMALL;
					} else {
						System.arraycopy(result.mBuffer, 0, recvData, 0, result.mBufDataLen);
						recvDataLen[0] = result.mBufDataLen;
						resultCode = result.mResultCode;
					}
				} else {
					resultCode = result.mResultCode;
				}
			} catch (InterruptedException e) {
				resultCode = BluetoothKeyDevice.ERR_CONCURRENT_EXCEPTION;
				e.printStackTrace();
			} catch (ExecutionException e) {
				resultCode = BluetoothKeyDevice.ERR_CONCURRENT_EXCEPTION;
				e.printStackTrace();
			} catch (TimeoutException e) {
				resultCode = BluetoothKeyDevice.ERR_RECV_DATA_TIMEOUT;
				e.printStackTrace();
			} finally {
				// 获取设备连接信息
				IBluetoothService service = mBTService;
				// A return in finally replaces any result set above, so a service dropped during
				// the wait yields EXC_UN_CONNECTED.
				if (null == service) {
					return BluetoothKeyDevice.EXC_UN_CONNECTED;
				}
				service.setOnDataAvailableListener(null);
			}
		}
		return resultCode;
	}

	public static int sendAndRecv(byte[] sendData, int sendDataLen, byte[] recvData, int[] recvDataLen,
			int timeoutMillisec) {
		// Unlike the other overloads, this one also requires a recorded MAC; it then uses
		// DefaultRecvDataAnalyzer on the Future path.
		if (null == currentKeyMac || null == mBTService) {
			return BluetoothKeyDevice.EXC_UN_CONNECTED;
		}

		return sendAndRecv2(sendData, sendDataLen, recvData, recvDataLen,
				new DefaultRecvDataAnalyzer(), timeoutMillisec);
	}

	private static void log(String msg) {
		LogUtil.d(TAG, msg);
	}
}
