/*
 * Binds a list of UsbDevice objects into RecyclerView rows, each showing a fixed icon, the device
 * name and product ID, and a check mark when the device's serial number matches the "address"
 * print field stored in AppPreferences. Row taps go to the DeviceListener along with the row's
 * ProgressBar and adapter position, so the caller decides what happens after a device is picked.
 * The device list is held by reference, and its size drives getItemCount.
 */
package app.adapter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import java.util.List;

import app.prefs.AppPreferences;

public class BluetoothDeviceAdapter2 extends RecyclerView.Adapter<BluetoothDeviceAdapter2.DeviceViewHolder> {
    private Context context;
    private List<UsbDevice> devices;
    private DeviceListener listener;

    public BluetoothDeviceAdapter2(Context context, List<UsbDevice> devices, DeviceListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        // Every view state is set on each bind because RecyclerView reuses holders; the icon is
        // set to the same drawable for every row.
        UsbDevice device = devices.get(position);
        holder.icon.setImageResource(R.drawable.ic_devices_other_black_24dp);

        // The product ID, an int, is shown in the address view via String.valueOf; any exception
        // from these two calls is swallowed and binding continues.
        try {
            holder.deviceName.setText(device.getDeviceName());
            holder.address.setText(String.valueOf(device.getProductId()));
        } catch (Exception e) {
        }

        //selected
        holder.selected.setVisibility(View.GONE);
        // The stored value is read from preferences again on every bind rather than cached in the
        // adapter.
        String address = AppPreferences.getInstance(context).getPrintField("address");
        // devices without a serial number report null
        String serialNumber = device.getSerialNumber();
        // The check mark was hidden just above, so it shows only when a non-null serial equals the
        // stored value; a null serial never matches.
        if (serialNumber != null && serialNumber.equals(address)) {
            holder.selected.setVisibility(View.VISIBLE);
        }

        holder.container.setOnClickListener(view -> {
            // The position passed on is the one captured when this row was bound.
            listener.onDeviceClick(device, holder.loading, position);
        });

    }

    /**
     * Callback Interface
     */
    public interface DeviceListener {
        void onDeviceClick(UsbDevice device, ProgressBar loading, int position);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView icon;
        TextView deviceName, address, paired;
        ProgressBar loading;
        ImageView selected;

        public DeviceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.clDataContainer);
            icon = view.findViewById(R.id.imgIcon);
            deviceName = view.findViewById(R.id.tvDeviceName);
            address = view.findViewById(R.id.tvAddress);
            loading = view.findViewById(R.id.pbLoading);
            paired = view.findViewById(R.id.tvPaired);
            selected = view.findViewById(R.id.imgSelected);
        }
    }
}
