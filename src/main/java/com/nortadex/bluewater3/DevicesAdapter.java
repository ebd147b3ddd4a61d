/*
 * Renders the scanned Bluetooth devices held by MainViewModel as RecyclerView rows, reading
 * positions and the count from the view model each time rather than keeping a copy. Each row shows
 * the name or a fallback, the address, a signal icon level derived from RSSI, and a connection
 * state label with a matching background. Taps on a row's container go to the optional listener
 * with the device that row currently shows.
 */
package com.nortadex.bluewater3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    private Context mContext;
    private MainViewModel mViewModel;

    /**
     * Optional; while null, row taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public DevicesAdapter(final Context context, final MainViewModel viewModel) {
        this.mContext = context;
        this.mViewModel = viewModel;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(final DiscoveredBluetoothDevice device);
    }

    /**
     * Inner rather than static so the click handler can reach the adapter's listener and getItem;
     * the views are looked up once per holder and reused on every rebind.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView deviceAddress;
        private TextView deviceName;
        private TextView connectionState;
        private ImageView rssi;

        private ViewHolder(final View itemView) {
            super(itemView);
            deviceAddress = itemView.findViewById(R.id.device_address);
            deviceName = itemView.findViewById(R.id.device_name);
            rssi = itemView.findViewById(R.id.rssi);
            connectionState = itemView.findViewById(R.id.device_connected);
            // Only the device_container view takes clicks; the adapter position is resolved at
            // click time, so a recycled row reports the device it now shows, not the one it was
            // created for.
            itemView.findViewById(R.id.device_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getItem(getAdapterPosition()));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DiscoveredBluetoothDevice device = getItem(position);
        final String deviceName = device.getName();
        // Null and empty names both fall back to the unknown_device string.
        if (!TextUtils.isEmpty(deviceName))
            holder.deviceName.setText(deviceName);
        else
            holder.deviceName.setText(R.string.unknown_device);
        holder.deviceAddress.setText(device.getAddress());

        // map RSSI range [-127, 20] dBm to image level [0, 100]
        final int level = (int) ((device.getRssi() + 127) * 100 / 147f);
        // The sum is multiplied as an int before the float division and the result is truncated;
        // e.g. -50 dBm gives 77*100/147 = 52.38, so level 52, and -127 dBm gives 0.
        holder.rssi.setImageLevel(level);

        // Any positive state, from connecting through connected, highlights the row, while zero
        // and negative states get white; both branches set a colour because a recycled row keeps
        // its previous background.
        if (device.getConnState()>0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }

        // States the switch does not list, such as 0, leave this empty, so the row shows no state
        // text.
        String connectionState = "";
        switch (device.getConnState()) {
            case -4:
            case -3:
            case -2:
            case -1:
                connectionState = mContext.getString(R.string.state_disconnected);
                break;
            case 1:
                connectionState = mContext.getString(R.string.state_connecting);
                break;
            case 2:
                connectionState = mContext.getString(R.string.state_discovering_services);
                break;
            case 3:
                connectionState = mContext.getString(R.string.state_initializing);
                break;
            case 4:
                connectionState = mContext.getString(R.string.state_connected);
                break;
        }
        holder.connectionState.setText(connectionState);
    }

    /**
     * Positions map straight to the view model's device index, and the count comes from
     * getDevices, so both calls must describe the same list.
     */
    public DiscoveredBluetoothDevice getItem(final int position) {
        return mViewModel.getDevice(position);
    }

    @Override
    public long getItemId(final int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mViewModel.getDevices().size();
    }

    /**
     * True when the view model reports no devices.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }
}
