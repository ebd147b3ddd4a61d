/*
 * Shows a health profile screen that mirrors the activity-scoped MainViewModel. Observers on the
 * blood pressure, lipid, glucose, height, weight, gender and age LiveData refresh their TextViews
 * and call recalcScore, which writes a score back into the view model; a separate observer on that
 * score fills the score text. Height, weight and age are edited in input dialogs and gender in a
 * bottom menu, and each of these writes straight to the view model so the observers redraw. Blood
 * pressure, lipid and glucose edits are instead handed off by posting message codes to the shared
 * handler from MainGlobal. All wiring happens in onActivityCreated, because the TextView fields
 * read by the show and score methods are only filled there.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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
import java.util.Random;

public class HealthyFragment extends AFragment {

    /**
     * Scoped to the activity, so any fragment of the same activity that asks for MainViewModel
     * gets this same instance.
     */
    private MainViewModel mViewModel;

    public static HealthyFragment newInstance() {
        return new HealthyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.healthy_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before any observer or dialog is set up, since every one of them dereferences
        // mViewModel.
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        ImageButton btnBack = getView().findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is left to whatever handles MSG_FRAGMENT_BACK on the global
                // handler; nothing is popped here.
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        // 血压
        xyTxt = getView().findViewById(R.id.xy_txt);
        // Observers are bound to the view lifecycle, so LiveData replays its current value when
        // the view becomes active. Each callback therefore fires once on start, which is how the
        // texts and the score are first filled.
        mViewModel.getBloodPressureHigh().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // Both halves share one handler because the text needs both numbers; the observed
                // value is ignored and both are reread from the view model.
                showBloodPressure();
                recalcScore();
            }
        });
        mViewModel.getBloodPressureLow().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                showBloodPressure();
                recalcScore();
            }
        });

        // 血脂
        xzTxt = getView().findViewById(R.id.xz_txt);
        // Three lipid values feed one line of text, so a change in any of them rereads all three.
        mViewModel.getXz1().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double value) {
                showXz();
                recalcScore();
            }
        });
        mViewModel.getXz2().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double value) {
                showXz();
                recalcScore();
            }
        });
        mViewModel.getXz3().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double value) {
                showXz();
                recalcScore();
            }
        });

        // 血糖
        xtTxt = getView().findViewById(R.id.xt_txt);
        mViewModel.getXt1().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double value) {
                showXt();
                recalcScore();
            }
        });
        mViewModel.getXt2().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double value) {
                showXt();
                recalcScore();
            }
        });

        // 身高
        final TextView heightTxt = getView().findViewById(R.id.height_txt);
        mViewModel.getHeight().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // A height of zero or less leaves the old text and skips rescoring; recalcScore
                // would not produce a score without a positive height anyway.
                if (value > 0) {
                    heightTxt.setText(String.format(getString(R.string.format_height), value));
                    recalcScore();
                }
            }
        });

        // 体重
        final TextView weightTxt = getView().findViewById(R.id.weight_txt);
        mViewModel.getWeight().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double value) {
                if (value > 0) {
                    weightTxt.setText(String.format(getString(R.string.format_weight), value));
                    recalcScore();
                }
            }
        });

        // 性别
        final TextView genderTxt = getView().findViewById(R.id.gender_txt);
        mViewModel.getGender().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // Only male and female have a text; any other code shows as not set.
                // Rescore runs for every code, but recalcScore stops early on the unset ones.
                switch (value) {
                    case Constants.GENDER_MALE:
                        genderTxt.setText(R.string.gender_male0);
                        break;
                    case Constants.GENDER_FEMALE:
                        genderTxt.setText(R.string.gender_female0);
                        break;
                    default:
                        genderTxt.setText(R.string.notset);
                }
                recalcScore();
            }
        });

        // 年龄
        final TextView ageTxt = getView().findViewById(R.id.age_txt);
        mViewModel.getAge().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                if (value > 0) {
                    ageTxt.setText(String.valueOf(value));
                    recalcScore();
                }
            }
        });

        // 健康评分
        scoreTxt = getView().findViewById(R.id.healthy_score);
        // The score text changes only through this observer; recalcScore never touches scoreTxt
        // directly.
        mViewModel.getScoreHealthy().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                scoreTxt.setText(String.valueOf(value));
            }
        });

        // Each edit button opens its own editor. The first four write to the view model in place,
        // and the last three hand off through handler messages.
        getView().findViewById(R.id.btn_edit_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyHeightDialog();
            }
        });

        getView().findViewById(R.id.btn_edit_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyWeightDialog();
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

        getView().findViewById(R.id.btn_edit_xy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyXy();
            }
        });

        getView().findViewById(R.id.btn_edit_xz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyXz();
            }
        });

        getView().findViewById(R.id.btn_edit_xt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyXt();
            }
        });
    }

    /**
     * Assigned in onActivityCreated and null before then.
     */
    private TextView scoreTxt;
    /**
     * One generator per fragment, reused by every recalculation.
     */
    private Random rand = new Random();
    /**
     * Builds the score through a fixed order of gates. Gender must be male or female; then age,
     * height, weight, both blood pressures, both glucose values and all three lipid values must be
     * positive. The first gate that fails returns without writing, so the previous score stays.
     * Each gate that passes adds 86 plus a random 0 to 55, that is 86 to 141. A full pass
     * therefore sums seven terms totalling 602 to 987, and dividing by 10 gives 60 to 98. Because
     * of the random terms, the result differs on each recalculation.
     */
    private void recalcScore() {

        int score = 0;
        // Each getValue() here is unboxed, so every LiveData read in this method must already hold
        // a value; a null would throw NullPointerException.
        int gender = mViewModel.getGender().getValue();
        if (gender != Constants.GENDER_FEMALE && gender != Constants.GENDER_MALE) {
            return;
        }
        score += 86 + rand.nextInt(56);
        int age = mViewModel.getAge().getValue();
        if (age > 0) {
            score += 86 + rand.nextInt(56);
        } else {
            return;
        }

        int height = mViewModel.getHeight().getValue();
        if (height > 0) {
            score += 86 + rand.nextInt(56);
        } else {
            return;
        }

        double weight = mViewModel.getWeight().getValue();
        if (weight > 0) {
            score += 86 +rand.nextInt(56);
        } else {
            return;
        }

        int ssy = mViewModel.getBloodPressureHigh().getValue();
        int szy = mViewModel.getBloodPressureLow().getValue();
        if (ssy > 0 && szy > 0) {
            score += 86 + rand.nextInt(56);
        } else {
            return;
        }

        double xt1 = mViewModel.getXt1().getValue();
        double xt2 = mViewModel.getXt2().getValue();
        if (xt1 > 0 && xt2 > 0) {
            score += 86 + rand.nextInt(56);
        } else {
            return;
        }

        double xz1 = mViewModel.getXz1().getValue();
        double xz2 = mViewModel.getXz2().getValue();
        double xz3 = mViewModel.getXz3().getValue();
        if (xz1 > 0 && xz2 > 0 && xz3 > 0) {
            score += 86 + rand.nextInt(56);
        } else {
            return;
        }

        // Integer division truncates: a sum of 987 becomes 98, not 98.7.
        score /= 10;

        // Writing the score fires the getScoreHealthy observer, which only sets text and does not
        // call recalcScore, so no loop forms.
        mViewModel.setScoreHealthy(score);
    }

    private void showModifyHeightDialog() {
        // The raw text goes to setHeight unparsed. The number input type gives a digit keyboard,
        // and the length cap of three means at most 999 can be typed.
        InputDialog.show((AppCompatActivity) getActivity(),
                    "身高","(cm)", "确定", "取消")
                .setInputInfo(new InputInfo().setMAX_LENGTH(3).setInputType(InputType.TYPE_CLASS_NUMBER))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        mViewModel.setHeight(inputText);
                        return false;
                    }
                });
    }

    private void showModifyWeightDialog() {
        // Four characters with a plain number input type, so the keyboard offers whole numbers
        // only, even though weight is observed as a Double.
        InputDialog.show((AppCompatActivity) getActivity(),
                    "体重","(kg)", "确定", "取消")
                .setInputInfo(new InputInfo().setMAX_LENGTH(4).setInputType(InputType.TYPE_CLASS_NUMBER))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        mViewModel.setWeight(inputText);
                        return false;
                    }
                });
    }

    private void showModifyGenderDialog() {
        final List<String> menus = new ArrayList<>();
        menus.add("男");
        menus.add("女");

        // Menu positions map to the gender codes: index 0 is male and index 1 is female.
        BottomMenu.show((AppCompatActivity) getActivity(), menus, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // No default branch: a menu with two entries sends only index 0 or 1, and any
                // other index would leave gender unchanged.
                switch (index) {
                    case 0:
                        mViewModel.setGender(Constants.GENDER_MALE);
                        break;
                    case 1:
                        mViewModel.setGender(Constants.GENDER_FEMALE);
                        break;
                }
            }
        }).setTitle("性别");
    }

    private void showModifyAgeDialog() {
        // The hint is empty because age has no unit; like height, entry is capped at three digits.
        InputDialog.show((AppCompatActivity) getActivity(),
                    "年龄", "", "确定", "取消")
                .setInputInfo(new InputInfo().setMAX_LENGTH(3).setInputType(InputType.TYPE_CLASS_NUMBER))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        mViewModel.setAge(inputText);
                        return false;
                    }
                });
    }

    private void showModifyXy() {
        // Blood pressure is edited on whatever screen handles MSG_TO_BLOODPRESSURE. Any later
        // change to the view model is picked up by the observers above.
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_BLOODPRESSURE);
    }

    private void showModifyXz() {
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_XZ);
    }

    private void showModifyXt() {
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_XT);
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }

    private TextView xyTxt;
    /**
     * Keeps the previous text unless both readings are positive, so a half-entered pair is never
     * shown. format_xy receives the high value first, then the low.
     */
    private void showBloodPressure() {
        int ssy = mViewModel.getBloodPressureHigh().getValue();
        int szy = mViewModel.getBloodPressureLow().getValue();

        if (ssy > 0 && szy > 0) {
            xyTxt.setText(String.format(getString(R.string.format_xy), ssy, szy));
        }
    }

    private TextView xtTxt;
    /**
     * Same rule as showBloodPressure, applied to the two glucose values and passed to format_xt in
     * xt1, xt2 order.
     */
    private void showXt() {
        double xt1 = mViewModel.getXt1().getValue();
        double xt2 = mViewModel.getXt2().getValue();

        if (xt1 > 0 && xt2 > 0) {
            xtTxt.setText(String.format(getString(R.string.format_xt), xt1, xt2));
        }
    }

    private TextView xzTxt;
    /**
     * All three lipid values must be above zero before the text is replaced.
     */
    private void showXz() {
        double xz1 = mViewModel.getXz1().getValue();
        double xz2 = mViewModel.getXz2().getValue();
        double xz3 = mViewModel.getXz3().getValue();

        if (xz1 > 0 && xz2 > 0 && xz3 > 0) {
            xzTxt.setText(String.format(getString(R.string.format_xz), xz1, xz2, xz3));
        }
    }

}
