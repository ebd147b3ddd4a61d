/*
 * Input screen for three numbers. On save, each EditText is parsed to a double, and a positive
 * result is written to the activity-scoped MainViewModel through setXz1, setXz2 or setXz3.
 * Afterwards MSG_FRAGMENT_BACK is posted to the shared handler, the same message the back button
 * sends, whether or not any value was accepted.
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

public class XzFragment extends AFragment {

    public static XzFragment newInstance() {
        return new XzFragment();
    }

    private MainViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xz_fragment, container, false);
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

        // Final so the anonymous click listener can read all three fields when save is pressed.
        final EditText xz1 = getView().findViewById(R.id.xz_1);
        final EditText xz2 = getView().findViewById(R.id.xz_2);
        final EditText xz3 = getView().findViewById(R.id.xz_3);

        View btnSave = getView().findViewById(R.id.xz_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(xz1.getText() != null) {
                    String _xz1 = xz1.getText().toString();
                    if(_xz1 != null) {
                        double dx1;
                        try {
                            // An empty or non-numeric entry makes parseDouble throw, which falls
                            // back to 0 and is then dropped by the positive check. For example, ""
                            // or "x" leaves xz1 unchanged, while "3" sets it to 3.0.
                            dx1 = Double.parseDouble(_xz1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dx1 = 0;
                        }
                        // Zero and negative numbers are ignored as well, so each stored value can
                        // only be replaced by a positive one.
                        if (dx1 > 0) {
                            // 更新ViewModel xz1
                            mViewModel.setXz1(dx1);
                        }
                    }
                }

                // Each field is parsed and checked on its own, so one bad entry never blocks the
                // others. For example, entries of "1", "", "-2" update xz1 only.
                if(xz2.getText() != null) {
                    String _xz2 = xz2.getText().toString();
                    if(_xz2 != null) {
                        double dx2;
                        try {
                            dx2 = Double.parseDouble(_xz2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dx2 = 0;
                        }
                        if (dx2 > 0) {
                            // 更新ViewModel xz2
                            mViewModel.setXz2(dx2);
                        }
                    }
                }

                // Same path as the first two fields: a parse failure or a non-positive result
                // leaves xz3 as it was.
                if(xz3.getText() != null) {
                    String _xz3 = xz3.getText().toString();
                    if(_xz3 != null) {
                        double dx3;
                        try {
                            dx3 = Double.parseDouble(_xz3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dx3 = 0;
                        }
                        if (dx3 > 0) {
                            // 更新ViewModel xz3
                            mViewModel.setXz3(dx3);
                        }
                    }
                }

                // Sent after all three fields are processed, even when none was stored, so saving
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
