/*
 * Turns on the default Bluetooth adapter and lets a caller block until the outcome is known.
 * turnOn either finishes at once when the adapter is already on, or registers a state-change
 * receiver. get then waits on a one-shot latch that the receiver releases and returns the flag it
 * set. The latch is never reset, so an instance serves one attempt.
 */
package zenlevex.key.bt.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BTSwitch {
    private Context mAppContext;
    /**
     * Count of one, released either by turnOn or by the receiver.
     */
    private CountDownLatch mLatch;
    /**
     * Volatile so a value written on the receiver's thread is visible to the thread blocked in
     * get.
     */
    private volatile boolean mResult;

    public BTSwitch(Context context) {
        this.mAppContext = context.getApplicationContext();
        this.mLatch = new CountDownLatch(1);
        this.mResult = false;
    }

    public boolean turnOn() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isEnabled()) {
            this.mLatch.countDown();
            this.mResult = true;
        } else if (btAdapter.enable()) {
            // the result arrives asynchronously through mReceiver
            this.mAppContext.registerReceiver(this.mReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        } else {
            System.err.println("enable bluetooth error!");
            return false;
        }
        // True here means the radio is on or the enable request was accepted; the final outcome
        // comes from get.
        return true;
    }

    /**
     * For example, get(5, SECONDS) returns true once STATE_ON arrives, or throws TimeoutException
     * if no terminal state arrives within five seconds.
     */
    public boolean get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (this.mLatch.await(timeout, unit)) {
            return this.mResult;
        }
        throw new TimeoutException("await() timeout");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                // TURNING_ON is intermediate and keeps waiting; each other handled state
                // unregisters, sets mResult, then counts down.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        mAppContext.unregisterReceiver(mReceiver);
                        mResult = true;
                        mLatch.countDown();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        mAppContext.unregisterReceiver(mReceiver);
                        mResult = false;
                        mLatch.countDown();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        mAppContext.unregisterReceiver(mReceiver);
                        mResult = false;
                        mLatch.countDown();
                        break;
                }
            }
        }
    };
}
