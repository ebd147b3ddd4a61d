/*
 * Input screen for two numbers. On save, each EditText is parsed to a double, and a positive
 * result is written to the activity-scoped MainViewModel through setXt1 or setXt2. Afterwards
 * MSG_FRAGMENT_BACK is posted to the shared handler, the same message the back button sends,
 * whether or not any value was accepted.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

public class XtFragment extends AFragment {

    public static XtFragment newInstance() {
        return new XtFragment();
    }

    private MainViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained from the activity so that values saved here land in the MainViewModel instance
        // the other fragments of the same activity read.
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        ImageButton back = getView().findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        // Final so the anonymous click listener can read both fields when save is pressed.
        final EditText xt1 = getView().findViewById(R.id.xt_1);
        final EditText xt2 = getView().findViewById(R.id.xt_2);

        View btnSave = getView().findViewById(R.id.xt_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(xt1.getText() != null) {
                    String _xt1 = xt1.getText().toString();
                    if(_xt1 != null) {
                        double dx1;
                        // An empty or non-numeric entry makes parseDouble throw, which falls back
                        // to 0 and is then dropped by the positive check. For example, "" or "abc"
                        // leaves xt1 unchanged, while "2.5" sets it to 2.5.
                        try {
                            dx1 = Double.parseDouble(_xt1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dx1 = 0;
                        }
                        // Zero and negative numbers are ignored as well, so a stored value can
                        // only be replaced by a positive one.
                        if (dx1 > 0) {
                            // 更新ViewModel xt1
                            mViewModel.setXt1(dx1);
                        }
                    }
                }

                // Handled independently of the first field: a bad entry there does not stop this
                // one from being saved.
                if(xt2.getText() != null) {
                    String _xt2 = xt2.getText().toString();
                    if(_xt2 != null) {
                        double dx2;
                        try {
                            dx2 = Double.parseDouble(_xt2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dx2 = 0;
                        }
                        if (dx2 > 0) {
                            // 更新ViewModel xt2
                            mViewModel.setXt2(dx2);
                        }
                    }
                }

                // Sent after both fields are processed, even when neither was stored, so saving
                // always ends with the same message as the back button.
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }
}
