package zenlevex.key.bt.sdk.bond;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Pairs with one device and waits for the outcome, reported by ACTION_BOND_STATE_CHANGED.
 */
public class PairFuture {

    public static final int PAIR_STARTED = 0;
    public static final int PAIR_FAIL = 1;
    public static final int PAIR_BONDED = 2;

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile int mResult = PAIR_FAIL;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || !device.equals(mDevice)) {
                return;
            }
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (state == BluetoothDevice.BOND_BONDED) {
                mResult = 0;
                mLatch.countDown();
            } else if (state == BluetoothDevice.BOND_NONE) {
                mResult = PAIR_FAIL;
                mLatch.countDown();
            }
        }
    };

    public PairFuture(Context context, BluetoothDevice device) {
        mContext = context;
        mDevice = device;
    }

    /**
     * @return PAIR_BONDED if already paired, PAIR_STARTED if pairing began (wait with get),
     *         PAIR_FAIL if it could not start
     */
    public int buildPair() {
        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            return PAIR_BONDED;
        }
        if (!mRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            mRegistered = true;
        }
        return mDevice.createBond() ? PAIR_STARTED : PAIR_FAIL;
    }

    /**
     * @return 0 once bonded, PAIR_FAIL if pairing ended without a bond
     */
    public int get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!mLatch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return mResult;
    }

    public void release() {
        if (mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
