package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists the scanned devices with their connection state; a click on a row connects to that device.
 */
public class ScanFragment extends AFragment {

    private MainViewModel mViewModel;
    private DevicesAdapter mAdapter;
    // Bluetooth state last seen by this screen; false again each time the screen stops.
    private boolean mBluetoothOn;

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        final ImageButton buttonBack = getView().findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        final RecyclerView deviceList = getView().findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DevicesAdapter(getContext(), mViewModel);
        mAdapter.setOnItemClickListener(new DevicesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DiscoveredBluetoothDevice device) {
                mViewModel.connect(device);
            }
        });
        deviceList.setAdapter(mAdapter);

        mViewModel.getScannerState().observe(this, new Observer<ScannerStateLiveData>() {
            @Override
            public void onChanged(ScannerStateLiveData state) {
                // Scanning starts when the screen shows with Bluetooth on, or when Bluetooth comes
                // on; a scan the view model stopped because the cup is ready is not restarted.
                if (state.isBluetoothEnabled() && !mBluetoothOn) {
                    mViewModel.startScan();
                }
                mBluetoothOn = state.isBluetoothEnabled();
            }
        });

        // A device's connection state changes without a post of the list, so the rows also
        // redraw when the connection posts.
        final Observer<Object> redraw = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                mViewModel.getDevices().moveConnectedToTop();
                mAdapter.notifyDataSetChanged();
            }
        };
        mViewModel.getDevices().observe(this, redraw);
        mViewModel.hasConnected().observe(this, redraw);
        mViewModel.isSupported().observe(this, redraw);
    }

    @Override
    public void onStop() {
        super.onStop();
        //离开页面时停止扫描
        mViewModel.stopScan();
        mBluetoothOn = false;
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }
}
