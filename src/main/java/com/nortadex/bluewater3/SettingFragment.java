/*
 * Settings screen that, once its layout is inflated, wires the back and about buttons to post
 * message codes to the shared handler from MainGlobal.INSTANCE. The notification switch reads and
 * writes the enabled flag through MainGlobal.INSTANCE, and toggleDrinkNoti keeps the label text
 * matching the switch. The update button shows a fixed dialog and performs no check.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.kongzue.dialog.v3.MessageDialog;

public class SettingFragment extends AFragment {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    private MainViewModel mViewModel;

    private Switch drinkNotiBtn;
    private TextView drinkNotiTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the host activity, so this fragment gets the same MainViewModel instance as
        // the other fragments of that activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        ImageButton back = getView().findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No navigation happens in the fragment itself; it only posts MSG_FRAGMENT_BACK,
                // and whatever handles that message decides what to show.
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        drinkNotiBtn = getView().findViewById(R.id.drinknoti_btn);
        drinkNotiTxt = getView().findViewById(R.id.drinknoti_txt);

        // The stored flag is applied before the listener is attached, so restoring the switch does
        // not call toggleNotifyEnable during setup.
        drinkNotiBtn.setChecked(MainGlobal.INSTANCE.isNotifyEnabled());
        toggleDrinkNoti(MainGlobal.INSTANCE.isNotifyEnabled());

        drinkNotiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Record the new state first, then refresh the label, so the text reflects the
                // value just stored.
                MainGlobal.INSTANCE.toggleNotifyEnable(isChecked);
                toggleDrinkNoti(isChecked);
            }
        });

        View appUpdate = getView().findViewById(R.id.btn_app_udpate);
        appUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppUpdate();
            }
        });

        View about = getView().findViewById(R.id.btn_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_ABOUT);
            }
        });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }

    /**
     * Fills the format slot in setting_drinknoti_title with either the enable or the disable
     * string, so one title resource serves both states.
     */
    public void toggleDrinkNoti(boolean enable){
        if(enable){
            drinkNotiTxt.setText(String.format(getString(R.string.setting_drinknoti_title), getString(R.string.setting_drinknoti_enable)));
        }else{
            drinkNotiTxt.setText(String.format(getString(R.string.setting_drinknoti_title), getString(R.string.setting_drinknoti_disable)));
        }
    }

    private void showAppUpdate(){
        // The cast requires the host activity to be an AppCompatActivity; the dialog has an empty
        // body and a single confirm button.
        MessageDialog.show((AppCompatActivity) getActivity(), "已是最新版本", "", "确定");
    }
}
