/*
 * Presents drink history in three tab pages, today, this week and this month, switched by
 * changePage, which shows one page and restyles its tab. The today and month volume and H2 totals
 * are read once from MainViewModel when the view is created. The week totals and both success-day
 * counts come from LiveData observers and stay current. The week and month bar charts are built
 * once by asking the view model for the glass count of each calendar day, then styled through
 * setChart. addDrinkToday lets a caller refresh the today list after its data has changed.
 */
package com.nortadex.bluewater3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends AFragment {
    private MainViewModel mViewModel;
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        ImageButton btnBack = getView().findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        // tabs and pages are parallel arrays: index 0 is today, 1 the week and 2 the month, and
        // changePage relies on that pairing.
        tabs = new TextView[]{getView().findViewById(R.id.btn_today),
                getView().findViewById(R.id.btn_week), getView().findViewById(R.id.btn_month)};
        pages = new View[]{getView().findViewById(R.id.id_cont_today),
                getView().findViewById(R.id.id_cont_week), getView().findViewById(R.id.id_cont_month)};

        for (int i=0; i<3; i++) {
            // The loop counter changes, so each anonymous listener captures this per-iteration
            // final copy instead.
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePage(page);
                }
            });
        }

        // 今日数据
        TextView historyTodayTotalV = getView().findViewById(R.id.history_today_total_v);
        TextView historyTodayTotalH = getView().findViewById(R.id.history_today_total_h);
        // Set once without an observer, so these texts keep their creation-time values until the
        // view is rebuilt.
        historyTodayTotalV.setText(String.format(getString(R.string.drink_today_volume_total), mViewModel.getDrinkVolumeToday()));
        historyTodayTotalH.setText(String.format(getString(R.string.drink_today_h2_total), mViewModel.getDrinkH2Today()));
        // The adapter is given the list from getDrinkToday; changes reach the screen only when
        // addDrinkToday calls notifyDataSetChanged.
        todayAdapter = new DrinkTodayAdapter(getContext(), mViewModel.getDrinkToday());
        RecyclerView listToday = getView().findViewById(R.id.history_list_today);
        listToday.setLayoutManager(new LinearLayoutManager(getContext()));
        listToday.setAdapter(todayAdapter);

        // 本周数据
        final TextView historyWeekSuccess = getView().findViewById(R.id.history_week_success_day);
        final TextView historyWeekTotalV = getView().findViewById(R.id.history_week_total_v);
        final TextView historyWeekTotalH = getView().findViewById(R.id.history_week_total_h);

        // The week figures are observed, so unlike the today totals they update after creation.
        mViewModel.getDrinkSuccessWeek().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                historyWeekSuccess.setText(String.format(getString(R.string.drink_week_success_day), value));
            }
        });
        mViewModel.getDrinkVolomeWeek().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                historyWeekTotalV.setText(String.format(getString(R.string.drink_today_volume_total), value));
            }
        });
        mViewModel.getDrinkH2Week().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                historyWeekTotalH.setText(String.format(getString(R.string.drink_today_h2_total), value));
            }
        });

        curveWeek = getView().findViewById(R.id.history_week_chart);
        setChartWeek();

        // 本月数据
        final TextView historyMonthSuccess = getView().findViewById(R.id.history_month_success_day);
        final TextView historyMonthTotalV = getView().findViewById(R.id.history_month_total_v);
        final TextView historyMonthTotalH = getView().findViewById(R.id.history_month_total_h);
        mViewModel.getDrinkSuccessMonth().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                historyMonthSuccess.setText(String.format(getString(R.string.drink_week_success_day), value));
            }
        });
        // The month volume and H2 totals are plain getter reads, fixed at creation like the today
        // totals.
        historyMonthTotalV.setText(String.format(getString(R.string.drink_today_volume_total), mViewModel.getDrinkVolumeMonth()));
        historyMonthTotalH.setText(String.format(getString(R.string.drink_today_h2_total), mViewModel.getDrinkH2Month()));

        curveMonth = getView().findViewById(R.id.history_month_chart);
        setChartMonth();
    }

    private void setChartWeek() {
        // 本周每日的饮水杯数
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 获取本周几
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back dayOfWeek - 1
        // days lands on this week's Sunday. On a Wednesday (4), the calendar moves back three
        // days. This makes bar index 0 Sunday, matching the label formatter below.
        calendar.add(Calendar.DATE, -dayOfWeek + 1);
        // The fragment is reused, so entries from an earlier showing are dropped first.
        ovalsWeek.clear();
        for(int i = 0; i< 7; i++){
            Date date = new Date(calendar.getTimeInMillis());
            String day = Constants.dayFormat.format(date);
            int glass = mViewModel.getDrinkGlassDay(day);
            ovalsWeek.add(new BarEntry(i, glass));
            calendar.add(Calendar.DATE, 1);
        }

        dataSetWeek = new BarDataSet(ovalsWeek, "杯数");
        dataWeek=new BarData(dataSetWeek);
        setChart(curveWeek, dataSetWeek, dataWeek, new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Bar x positions are whole numbers, so the cast selects the label; anything
                // outside 0 to 6 gets an empty label.
                switch ((int)value) {
                    case 0:
                        return "周日";
                    case 1:
                        return "周一";
                    case 2:
                        return "周二";
                    case 3:
                        return "周三";
                    case 4:
                        return "周四";
                    case 5:
                        return "周五";
                    case 6:
                        return "周六";
                }
                return "";
            }
        });
    }

    private void setChartMonth() {
        // 近31天每日的饮水杯数，与loadDrink加载的31天相同，最早的一天在左
        Calendar calendar = Calendar.getInstance();
        // Going back 30 days and then taking 31 one-day steps makes the last bar today.
        calendar.add(Calendar.DATE, -30);
        ovalsMonth.clear();
        // daysForBarDay is filled in step with ovalsMonth, so index i of both describes the same
        // day; the formatter below depends on that.
        daysForBarDay.clear();
        for (int i = 0; i < 31; i++) {
            ovalsMonth.add(new BarEntry(i, mViewModel.getDrinkGlassDay(Constants.dayFormat.format(calendar.getTime()))));
            daysForBarDay.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DATE, 1);
        }
        dataSetMonth = new BarDataSet(ovalsMonth, "杯数");
        dataMonth = new BarData(dataSetMonth);
        setChart(curveMonth, dataSetMonth, dataMonth, new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Each bar is labelled with its day of the month.
                int i = (int) value;
                // Axis ticks can fall outside the bar index range, so the bounds check returns an
                // empty label rather than throwing.
                return i >= 0 && i < daysForBarDay.size() ? daysForBarDay.get(i) : "";
            }
        });
    }

    /**
     * Applies the shared look to one chart and must be called after its data set is built. It
     * colours that data set, then attaches the data and starts a 2000 ms horizontal animation.
     */
    private void setChart(BarChart chart, BarDataSet dataSet, BarData data, ValueFormatter xFormatter) {
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        dataSet.setDrawValues(false);
        chart.setNoDataText(getString(R.string.tip_nodata));
        chart.getXAxis().setValueFormatter(xFormatter);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        // Both Y axes start at zero so that bar heights compare from a common base.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setAxisMinimum(0);
        ValueFormatter intFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Glass counts are whole, so only integral tick values get a label; a fractional
                // tick such as 2.5 renders blank.
                if ((int)value == value) {
                    return String.valueOf((int)value);
                }
                return "";
            }
        };
        chart.getAxisLeft().setValueFormatter(intFormatter);
        chart.getAxisRight().setValueFormatter(intFormatter);
        chart.setData(data);
        chart.animateX(2000);
    }

    private TextView[] tabs;
    private View[] pages;
    /**
     * Shows the page at index id and hides the other two; an id outside 0 to 2 would hide every
     * page.
     */
    private void changePage(int id) {
        for (int i=0; i<3; i++) {
            TextView tab = tabs[i];
            View page = pages[i];
            if (i == id) {
                tab.setBackgroundResource(R.drawable.history_tab_bg);
                tab.setTextColor(ContextCompat.getColor(getContext(), R.color.history_tab_txt_chosed));
                page.setVisibility(View.VISIBLE);
            } else {
                tab.setBackgroundColor(Color.TRANSPARENT);
                tab.setTextColor(ContextCompat.getColor(getContext(), R.color.history_tab_txt_unchosed));
                page.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }

    private BarChart curveWeek;
    /**
     * Reused across calls; setChartWeek clears it before adding the seven daily entries.
     */
    private List<BarEntry> ovalsWeek = new ArrayList<>();
    private BarDataSet dataSetWeek;
    private BarData dataWeek;

    private BarChart curveMonth;
    private List<BarEntry> ovalsMonth = new ArrayList<>();
    private BarDataSet dataSetMonth;
    private BarData dataMonth;

    private DrinkTodayAdapter todayAdapter;
    /**
     * Safe to call before onActivityCreated, because the adapter is still null then and the call
     * does nothing. It only notifies the adapter, so the caller must already have changed the list
     * the adapter was given.
     */
    public void addDrinkToday() {
        if (todayAdapter != null) {
            todayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Day-of-month labels for the month chart, one per bar, rebuilt by setChartMonth.
     */
    private List<String> daysForBarDay = new ArrayList<>();
}
