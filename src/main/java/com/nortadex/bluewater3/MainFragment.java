/*
 * Builds the home screen's three tabs, news list, profile panel, drink statistics and device
 * controls, and keeps them in sync with an activity-scoped MainViewModel. Each view is found once
 * in onActivityCreated; button clicks call view-model methods, and LiveData observers tied to the
 * view lifecycle push state back into the views. Navigation to other screens is asked for by
 * sending empty messages to the shared Handler from MainGlobal, so MainGlobal.init must have run
 * before any of those buttons is tapped. The Dj, Xq and Qx buttons exclude each other and each
 * needs a connected device.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kongzue.dialog.v3.TipDialog;

/**
 * Fragment that shows the main tabs and reacts to news-row clicks through
 * NewsAdapter.OnItemClickListener.
 */
public class MainFragment extends AFragment implements NewsAdapter.OnItemClickListener {

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    private MainViewModel mViewModel;
    private NewsAdapter mNewsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the view model to the activity lets this fragment share one MainViewModel with
        // every other fragment in the same activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        // 首页相关
        View tabHome = getView().findViewById(R.id.tab_home);
        View tabNews = getView().findViewById(R.id.tab_news);
        View tabSelf = getView().findViewById(R.id.tab_self);
        final TextView tabHomeText = getView().findViewById(R.id.tab_home_txt);
        final TextView tabNewsText = getView().findViewById(R.id.tab_news_txt);
        final TextView tabSelfText = getView().findViewById(R.id.tab_self_txt);
        final ImageView tabHomeIcon = getView().findViewById(R.id.tab_home_icon);
        final ImageView tabNewsIcon = getView().findViewById(R.id.tab_news_icon);
        final ImageView tabSelfIcon = getView().findViewById(R.id.tab_self_icon);
        View fmHome = getView().findViewById(R.id.id_f_home);
        View fmNews = getView().findViewById(R.id.id_f_news);
        View fmSelf = getView().findViewById(R.id.id_f_self);

        // Each TabGroup pairs a tab view's id with its label, icon, content pane and two icon
        // resources; the tab observer walks this array.
        tabs = new TabGroup[3];
        tabs[0] = new TabGroup(tabHome.getId(), tabHomeText, fmHome, tabHomeIcon, R.drawable.ic_tab_icon_home_a, R.drawable.ic_tab_icon_home_b);
        tabs[1] = new TabGroup(tabNews.getId(), tabNewsText, fmNews, tabNewsIcon, R.drawable.ic_tab_icon_news_a, R.drawable.ic_tab_icon_news_b);
        tabs[2] = new TabGroup(tabSelf.getId(), tabSelfText, fmSelf, tabSelfIcon, R.drawable.ic_tab_icon_self_a, R.drawable.ic_tab_icon_self_b);

        View[] target = { tabHome, tabNews, tabSelf };
        for (View v : target) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored tab id is the clicked view's id, which is what TabGroup.idx
                    // holds, so the observer can match it.
                    final int clicked = v.getId();
                    mViewModel.setTabId(clicked);
                }
            });
        }
        // Tab switching is driven only through the view model: clicks store an id and this
        // observer restyles all three tabs. If the stored id matches no tab, every pane is hidden
        // and every tab shows its unselected look.
        mViewModel.getTabId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Exactly the matching tab gets the chosen colour, its B icon and a visible pane;
                // the others get the A icon and GONE, so only one pane shows at a time.
                for (TabGroup tab : tabs) {
                    if (tab.idx == integer) {
                        tab.tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_chosed));
                        tab.tabIcon.setImageResource(tab.resIconB);
                        tab.contentView.setVisibility(View.VISIBLE);
                    }else {
                        tab.tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_unchosed));
                        tab.tabIcon.setImageResource(tab.resIconA);
                        tab.contentView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 首页的新闻列表
        mNewsAdapter = new NewsAdapter(mViewModel.getNewsList());
        mNewsAdapter.setOnItemClickListener(this);
        RecyclerView newsList = getView().findViewById(R.id.news_list);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        newsList.setAdapter(mNewsAdapter);
        mViewModel.getNewsLoaded().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                mNewsAdapter.notifyDataSetChanged();
            }
        });

        // 个人页面的昵称
        final TextView nickname = getView().findViewById(R.id.self_name);
        mViewModel.getNickname().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                nickname.setText(s);
            }
        });
        // 个人页面的头像
        final ImageView icon = getView().findViewById(R.id.self_icon);
        mViewModel.getIcon().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Glide is bound to this fragment's view, so the avatar load follows that view's
                // lifecycle.
                Glide.with(getView()).load(s).into(icon);
            }
        });
        final ImageView genderIcon = getView().findViewById(R.id.self_gender_icon);
        final TextView genderStr = getView().findViewById(R.id.self_gender);
        mViewModel.getGender().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Any other code leaves the icon and text as they were.
                switch (integer) {
                    case Constants.GENDER_MALE : {
                        genderIcon.setImageResource(R.drawable.ic_men);
                        genderStr.setText(R.string.gender_male);
                        break;
                    }
                    case Constants.GENDER_FEMALE : {
                        genderIcon.setImageResource(R.drawable.ic_women);
                        genderStr.setText(R.string.gender_female);
                        break;
                    }
                    case Constants.GENDER_SECRET : {
                        genderIcon.setImageResource(R.drawable.ic_genderless);
                        genderStr.setText(R.string.gender_secret);
                        break;
                    }
                }
            }
        });
        // 积分
        final TextView score = getView().findViewById(R.id.self_score);
        mViewModel.getScore().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The score is inserted into the format_score string resource, so the resource
                // must hold a placeholder that accepts an Integer.
                score.setText(String.format(getString(R.string.format_score), integer));
            }
        });
        // 签到
        final TextView checkin = getView().findViewById(R.id.btn_checkin);
        mViewModel.isCheckin().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCheckin) {
                // A checked-in state disables the button, so checkin() can only be reached from
                // the click listener while not checked in. The Boolean is unboxed, so a null value
                // would throw.
                if (isCheckin) {
                    checkin.setEnabled(false);
                    checkin.setText(R.string.checkined);
                    checkin.setTextColor(ContextCompat.getColor(getContext(), R.color.button_disabled_txt));
                }else {
                    checkin.setEnabled(true);
                    checkin.setText(R.string.checkin);
                    checkin.setTextColor(ContextCompat.getColor(getContext(), R.color.button_enabled_txt));
                }
            }
        });
        checkin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewModel.checkin();
                    }
                });

        // 个人相关页面按键
        getView().findViewById(R.id.btn_show_pocket).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示收藏
                    MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_POCKET);
                }
            });

        getView().findViewById(R.id.btn_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示设置
                        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_SETTING);
                    }
                });

        getView().findViewById(R.id.btn_account).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示账户
                        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_ACCOUNT);
                    }
                });
        getView().findViewById(R.id.btn_to_account).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示账户
                        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_ACCOUNT);
                    }
                });
        getView().findViewById(R.id.btn_calc).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示计算
                        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HEALTHY);
                    }
                });
        getView().findViewById(R.id.btn_chart).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示图表
                        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
                    }
                });

        // 最新喝水数据（今日喝水/本周喝水/本周吸氢/成功天数）
        final TextView drinkToday = getView().findViewById(R.id.id_drink_today);
        final TextView drinkTodayHome = getView().findViewById(R.id.id_drink_today_home);
        // One value feeds two labels, the profile tab's and the home tab's, both with the same
        // format_water text.
        mViewModel.getDrinkGlassToday().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                String water = String.format(getString(R.string.format_water), integer);
                drinkToday.setText(water);
                drinkTodayHome.setText(water);
            }
        });
        final TextView drinkToweek = getView().findViewById(R.id.id_drink_toweek);
        mViewModel.getDrinkGlassWeek().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                drinkToweek.setText(String.format(getString(R.string.format_water), integer));
            }
        });
        final TextView drinkH2week = getView().findViewById(R.id.id_drink_h2week);
        mViewModel.getDrinkH2Week().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                drinkH2week.setText(String.format(getString(R.string.format_h2), integer));
            }
        });
        final TextView drinkSuccessweek = getView().findViewById(R.id.id_drink_success);
        mViewModel.getDrinkSuccessWeek().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                drinkSuccessweek.setText(String.format(getString(R.string.format_successday), integer));
            }
        });

        final View btnConnectBle = getView().findViewById(R.id.btn_connectble);
        btnConnectBle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 连接蓝牙
                        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_SCAN);
                    }
                }
        );
        final TextView djh2v = getView().findViewById(R.id.h2v);
        mViewModel.getDjH2v().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                djh2v.setText(String.valueOf(integer));
            }
        });

        final TextView drinkTotal = getView().findViewById(R.id.id_drink_tglass);
        mViewModel.getDrinkGlassTotal().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                drinkTotal.setText(String.format(getString(R.string.format_water), integer));
            }
        });

        // 制氢相关
        djTimer = getView().findViewById(R.id.dj_timer);
        djTimerSeeker = getView().findViewById(R.id.seekBar);
        // Pushes the seek bar's starting progress into the view model so a Dj time exists before
        // the user touches the bar.
        mViewModel.updateDjTime(djTimerSeeker.getProgress());
        djTimerSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is forwarded, whether the user or code caused it, since
                // fromUser is ignored.
                mViewModel.updateDjTime(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btnDj = getView().findViewById(R.id.btn_dj);
        // Checks run in a fixed order: not connected shows the connect warning first; otherwise a
        // running Qx wins over a running Xq, and Dj toggles only when neither is running. For
        // example, connected with Qx on, a tap shows the Qx warning even if Xq is also on. Each
        // getValue() is unboxed, so these LiveData must already hold non-null values.
        btnDj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mViewModel.hasConnected().getValue()) {
                    showConnectWarning();
                    return;
                }
                if (mViewModel.getQxState().getValue()) {
                    showQxWarning();
                }else if (mViewModel.getXqState().getValue()) {
                    showXqWarning();
                }else {
                    mViewModel.toggleDj();
                }
            }
        });
        final View btnXq = getView().findViewById(R.id.btn_breath);
        btnXqText = getView().findViewById(R.id.btn_breath_txt);
        // Same guard as the Dj button, but Xq is blocked by a running Qx or Dj, checked in that
        // order.
        btnXq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mViewModel.hasConnected().getValue()) {
                    showConnectWarning();
                    return;
                }
                if (mViewModel.getQxState().getValue()) {
                    showQxWarning();
                }else if (mViewModel.getDjState().getValue()) {
                    showDjWarning();
                }else {
                    mViewModel.toggleXq();
                }
            }
        });
        final View btnQx = getView().findViewById(R.id.btn_wash);
        btnQxText = getView().findViewById(R.id.btn_wash_txt);
        // Same guard again: Qx is blocked by a running Xq or Dj, checked in that order.
        btnQx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mViewModel.hasConnected().getValue()) {
                    showConnectWarning();
                    return;
                }
                if (mViewModel.getXqState().getValue()) {
                    showXqWarning();
                }else if (mViewModel.getDjState().getValue()) {
                    showDjWarning();
                }else {
                    mViewModel.toggleQx();
                }
            }
        });

        // While Dj runs, the button reads stop and the seek bar is disabled, so the Dj time cannot
        // be changed mid-run; stopping re-enables it.
        mViewModel.getDjState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    btnDj.setText(R.string.btn_dj_stop);
                    djTimerSeeker.setEnabled(false);
                }else {
                    btnDj.setText(R.string.btn_dj_start);
                    djTimerSeeker.setEnabled(true);
                }
            }
        });
        // The Dj button is enabled only for a positive time: a value of 0 or less greys it out, so
        // Dj cannot be started with no time set. A value of 90, for instance, keeps the button
        // enabled and the text comes from Utils.formatSecondToMinute(90).
        mViewModel.getDjTime().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                djTimer.setText(Utils.formatSecondToMinute(integer));
                if (integer > 0) {
                    btnDj.setEnabled(true);
                }else {
                    btnDj.setEnabled(false);
                }
            }
        });

        final ImageView btnQxIcon = getView().findViewById(R.id.btn_wash_icon);
        // Qx on switches the button to its highlighted background, red-variant icon and primary
        // colour with stop text; off restores the shared neutral frame and start text.
        mViewModel.getQxState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    btnQx.setBackgroundResource(R.drawable.home_3btn_frame_bg_rw3);
                    btnQxIcon.setImageResource(R.drawable.ic_glasswash_r);
                    btnQxText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    btnQxText.setText(R.string.btn_qx_stop);
                }else {
                    btnQx.setBackgroundResource(R.drawable.home_3btn_frame_bg);
                    btnQxIcon.setImageResource(R.drawable.ic_glasswash);
                    btnQxText.setTextColor(ContextCompat.getColor(getContext(), R.color.home_3bt_color));
                    btnQxText.setText(R.string.btn_qx_start);
                }
            }
        });
        final ImageView btnXqIcon = getView().findViewById(R.id.btn_breath_icon);
        // Same highlight scheme as Qx, using the Xq drawables and strings.
        mViewModel.getXqState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    btnXq.setBackgroundResource(R.drawable.home_3btn_frame_bg_rh2);
                    btnXqIcon.setImageResource(R.drawable.ic_h2_r);
                    btnXqText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    btnXqText.setText(R.string.btn_xq_stop);
                }else {
                    btnXq.setBackgroundResource(R.drawable.home_3btn_frame_bg);
                    btnXqIcon.setImageResource(R.drawable.ic_h2);
                    btnXqText.setTextColor(ContextCompat.getColor(getContext(), R.color.home_3bt_color));
                    btnXqText.setText(R.string.btn_xq_start);
                }
            }
        });
        final ImageView btnConnectIcon = getView().findViewById(R.id.btn_connectble_icon);
        final TextView btnConnTxt = getView().findViewById(R.id.btn_connectble_txt);
        // Connection state only restyles the connect button; the Dj, Xq and Qx click handlers read
        // hasConnected() themselves at click time.
        mViewModel.hasConnected().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    btnConnectBle.setBackgroundResource(R.drawable.home_3btn_frame_bg_rb1);
                    btnConnectIcon.setImageResource(R.drawable.ic_b1_r);
                    btnConnTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    btnConnTxt.setText(R.string.btn_ble_connected);
                }else {
                    btnConnectBle.setBackgroundResource(R.drawable.home_3btn_frame_bg);
                    btnConnectIcon.setImageResource(R.drawable.ic_bluetooth_connect_line);
                    btnConnTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.home_3bt_color));
                    btnConnTxt.setText(R.string.btn_connect_ble);
                }
            }
        });
    }

    /**
     * These views are assigned in onActivityCreated and read from the listeners and observers set
     * up there.
     */
    private TextView djTimer;
    private SeekBar djTimerSeeker;

    private TextView btnDj; //制氢
    private TextView btnQxText; //Qingxi Wash
    private TextView btnXqText; //Xi qi
    /**
     * Three entries in home, news, self order, created before any observer is registered.
     */
    private TabGroup[] tabs;

    /**
     * Redraws the adapter entry for this news id after its like state changed elsewhere; it needs
     * onActivityCreated to have built mNewsAdapter.
     */
    public void toggleNewsLike(NewsData data) {
        mNewsAdapter.changedNews(data.newsid);
    }
    /**
     * Same refresh as toggleNewsLike, used after the pocket state of the item changed.
     */
    public void toggleNewsPocket(NewsData data) {
        mNewsAdapter.changedNews(data.newsid);
    }

    @Override
    public void OnNewsItemClick(NewsData data) {
        // The clicked item is stored before the message is sent, so whatever handles MSG_TO_NEWS
        // can read it from the shared view model.
        mViewModel.setClickedNews(data);
        // 显示新闻详情
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_NEWS);
    }

    /**
     * Shows a warning TipDialog; the cast needs the host activity to be an AppCompatActivity.
     */
    private void showConnectWarning() {
        TipDialog.show((AppCompatActivity)getActivity(), "水杯未连接", TipDialog.TYPE.WARNING);
    }

    private void showQxWarning() {
        TipDialog.show((AppCompatActivity)getActivity(), "正在清洗水杯", TipDialog.TYPE.WARNING);
    }

    private void showXqWarning() {
        TipDialog.show((AppCompatActivity)getActivity(), "正在吸氢", TipDialog.TYPE.WARNING);
    }

    private void showDjWarning() {
        TipDialog.show((AppCompatActivity)getActivity(), "正在制氢", TipDialog.TYPE.WARNING);
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }
}
