/*
 * Lets the user enter high and low blood-pressure readings and save them to the activity-scoped
 * MainViewModel. Save parses each field on its own and stores only positive whole numbers. It then
 * posts MSG_FRAGMENT_BACK through MainGlobal's handler whatever the outcome, as the back button
 * does.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

public class BloodPressureFragment extends AFragment {

    private MainViewModel mViewModel;

    public static BloodPressureFragment newInstance() {
        return new BloodPressureFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bloodpressure_fragment, container, false);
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

        final EditText bph = getView().findViewById(R.id.bloodpressure_high);
        final EditText bpl = getView().findViewById(R.id.bloodpressure_low);
        // The two fields are independent: a valid high reading with a blank low field updates only
        // the high value.
        getView().findViewById(R.id.bloodpressure_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bph.getText() != null) {
                    final String phs = bph.getText().toString();
                    if(phs != null) {
                        // The zero default makes an empty, non-numeric or out-of-int-range field
                        // fail the positive check, because parseInt throws and the catch only
                        // logs. For example, "120" stores 120, while "" or "0" stores nothing.
                        int phi = 0;
                        try {
                            phi = Integer.parseInt(phs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(phi > 0) {
                            mViewModel.setBloodPressureHigh(phi);
                        }
                    }
                }
                if(bpl.getText() != null) {
                    final String pls = bpl.getText().toString();
                    if(pls != null) {
                        // The same rule holds for the low value: "80" stores 80, while "-5" parses
                        // but is skipped as not positive.
                        int pli = 0;
                        try {
                            pli = Integer.parseInt(pls);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(pli > 0) {
                            mViewModel.setBloodPressureLow(pli);
                        }
                    }
                }
                // Sent even when nothing was stored, so saving always ends with the same message
                // as the back button.
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }

}
