/*
 * Shows the user's nickname, phone, gender and age, and lets each be edited. LiveData from the
 * activity-scoped MainViewModel fills the text views. Each edit button opens a dialog from the
 * kongzue dialog library, and the dialog's result is handed to the matching view-model setter. All
 * wiring happens in onActivityCreated, so mViewModel is set before any dialog can open.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends AFragment {

    /**
     * Shared with the other screens through the activity; assigned in onActivityCreated before any
     * edit button is wired, so the dialog handlers can use it.
     */
    private MainViewModel mViewModel;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_fragment, container, false);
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

        final TextView nicknameTxt = getView().findViewById(R.id.nickname_txt);
        // These observers use this fragment as lifecycle owner. They get values only while it is
        // started, receive the latest value on start so the fields fill at once, and are removed
        // when it is destroyed.
        mViewModel.getNickname().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                nicknameTxt.setText(s);
            }
        });
        final TextView phoneTxt = getView().findViewById(R.id.phone_txt);
        mViewModel.getPhone().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                phoneTxt.setText(s);
            }
        });
        final TextView genderTxt = getView().findViewById(R.id.gender_txt);
        mViewModel.getGender().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // GENDER_MALE and GENDER_FEMALE get their own labels; GENDER_NOTSET, GENDER_SECRET
                // and any unknown code all show the not-set string.
                switch (integer) {
                    case Constants.GENDER_MALE: {
                        genderTxt.setText(R.string.gender_male0);
                        break;
                    }
                    case Constants.GENDER_FEMALE: {
                        genderTxt.setText(R.string.gender_female0);
                        break;
                    }
                    default: {
                        genderTxt.setText(R.string.notset);
                        break;
                    }
                }
            }
        });
        final TextView ageTxt = getView().findViewById(R.id.age_txt);
        mViewModel.getAge().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Only positive ages are written; zero or a negative value leaves the field's
                // current text as it was.
                if(integer > 0) {
                    ageTxt.setText(String.valueOf(integer));
                }
            }
        });

        // Each edit button opens one dialog; the four handlers below differ only in title, input
        // limits and the setter they call.
        getView().findViewById(R.id.btn_edit_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyNameDialog();
            }
        });
        getView().findViewById(R.id.btn_edit_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyPhoneDialog();
            }
        });
        getView().findViewById(R.id.btn_edit_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyGenderDialog();
            }
        });
        getView().findViewById(R.id.btn_edit_age).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyAgeDialog();
            }
        });
    }

    /**
     * The dialog starts empty, and whatever is typed, even an empty string, is passed to
     * setNickname as is.
     */
    private void showModifyNameDialog() {
        InputDialog.show((AppCompatActivity) getActivity(), "重命名",
                "", "确定", "取消")
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        mViewModel.setNickname(inputStr);
                        return false;
                    }
                });
    }

    private void showModifyPhoneDialog() {
        // Input is capped at 11 characters with a phone keypad; no format check happens before
        // setPhone.
        InputDialog.show((AppCompatActivity) getActivity(), "手机号",
                "", "确定", "取消")
                .setInputInfo(new InputInfo().setMAX_LENGTH(11).setInputType(InputType.TYPE_CLASS_PHONE))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        mViewModel.setPhone(inputStr);
                        return false;
                    }
                });
    }
    private void showModifyGenderDialog() {
        // The order of the entries fixes the index mapping used below: 0 is the male label, 1 the
        // female label.
        List<String> list = new ArrayList<>();
        list.add("男");
        list.add("女");
        // show returns the menu, so the title is set on it after it has been shown.
        BottomMenu.show((AppCompatActivity) getActivity(), list, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // Only codes 1 and 2 can come from this menu, so GENDER_NOTSET and GENDER_SECRET
                // are never set here; any other index changes nothing.
                switch (index) {
                    case 0: {
                        mViewModel.setGender(Constants.GENDER_MALE);
                        break;
                    }
                    case 1: {
                        mViewModel.setGender(Constants.GENDER_FEMALE);
                        break;
                    }
                }
            }
        })
                .setTitle("性别");

    }
    private void showModifyAgeDialog() {
        // At most three characters from a numeric keypad; the raw text, not a parsed number, goes
        // to setAge.
        InputDialog.show((AppCompatActivity) getActivity(), "年龄",
                "", "确定", "取消")
                .setInputInfo(new InputInfo().setMAX_LENGTH(3).setInputType(InputType.TYPE_CLASS_NUMBER))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        mViewModel.setAge(inputStr);
                        return false;
                    }
                });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }

}
