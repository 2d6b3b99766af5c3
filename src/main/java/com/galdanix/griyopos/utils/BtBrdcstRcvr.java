/*
 * Forwards Bluetooth discovery broadcasts to a callback. For each ACTION_FOUND intent it takes the
 * BluetoothDevice extra and passes it, together with the intent, to the listener given at
 * construction. Intents with any other action are ignored.
 */
package com.galdanix.griyopos.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BtBrdcstRcvr extends BroadcastReceiver {
    public interface DeviceFoundListener {
        void onDeviceFound(BluetoothDevice device, Intent intent);
    }

    DeviceFoundListener listener;

    public BtBrdcstRcvr() {
    }

    public BtBrdcstRcvr(DeviceFoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            listener.onDeviceFound(device, intent);
        }
    }
}
