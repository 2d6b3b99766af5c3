/*
 * Lists Bluetooth devices with a type icon, address and name, and marks the one whose address
 * equals the "address" print field stored in AppPreferences. A tap hands the device, that row's
 * progress bar and the position to the listener, so the listener can drive the loading indicator
 * of the row that was tapped.
 */
package app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import java.util.List;

import app.prefs.AppPreferences;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder> {
    private Context context;
    private List<BluetoothDevice> devices;
    private OnDeviceClickListener listener;

    public interface OnDeviceClickListener {
        void onDeviceSelected(BluetoothDevice device, ProgressBar pbLoading, int position);
    }

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices, OnDeviceClickListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bluetooth_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);

        // Dual-mode devices get the printer icon; every other type, including unknown, gets the
        // generic device icon.
        if(device.getType()==BluetoothDevice.DEVICE_TYPE_DUAL){
            holder.iconView.setImageResource(R.drawable.ic_local_printshop_black_24dp);
        }else{
            holder.iconView.setImageResource(R.drawable.ic_devices_other_black_24dp);
        }
        holder.addressText.setText(device.getAddress());
        holder.nameText.setText(device.getName());

        // The mark is hidden first because a recycled holder may still show it from another
        // device. The preference is read on every bind, so after a new address is saved the mark
        // moves once the rows are rebound.
        holder.selectedIcon.setVisibility(View.GONE);
        AppPreferences pref = AppPreferences.getInstance(context);
        String selectedAddress = pref.getPrintField("address");
        // The match is an exact, case-sensitive comparison of the full address text.
        if(device.getAddress().contentEquals(selectedAddress)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind so a recycled row reports the device it now
        // shows.
        holder.container.setOnClickListener(v -> onDeviceClicked(device, holder, position, v));

    }

    /**
     * Of the holder's views, only the progress bar is passed on.
     */
    private void onDeviceClicked(BluetoothDevice device, ViewHolder holder, int position, View v) {
        listener.onDeviceSelected(device, holder.progressBar, position);
    }

    /**
     * Each row's views are looked up once here and reused whenever the holder is recycled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView iconView;
        TextView nameText;
        TextView addressText;
        ProgressBar progressBar;
        TextView pairedText;
        ImageView selectedIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            iconView = itemView.findViewById(R.id.imgIcon);
            nameText = itemView.findViewById(R.id.tvDeviceName);
            addressText = itemView.findViewById(R.id.tvAddress);
            progressBar = itemView.findViewById(R.id.pbLoading);
            pairedText = itemView.findViewById(R.id.tvPaired);
            selectedIcon = itemView.findViewById(R.id.imgSelected);
        }
    }
}
