/*
 * Shows the about layout with a single back button. Once the activity is created, it fetches the
 * activity-scoped MainViewModel. It then wires the button to post MSG_FRAGMENT_BACK to the handler
 * kept in MainGlobal, leaving navigation to whatever handles that message.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

public class AboutFragment extends AFragment {

    private MainViewModel mViewModel;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity scope means every fragment of this activity gets the same model instance.
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        // getView() is already set here, since onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        final ImageButton buttonBack = getView().findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other fragments' back buttons send the same message.
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }

}
