/*
 * Holds the state behind the main screen of an app that drives a Bluetooth LE device and tracks
 * water drinking, profile data and a news feed. The constructor registers adapter and location
 * receivers and makes this object the callback target of BlueManager. startScan feeds
 * DevicesLiveData, connect and reconnect go through BlueManager, and the connection callbacks
 * write state codes back into DevicesLiveData. The toggle methods send command bytes to the
 * device, and a timed run that finishes or is stopped is recorded by recordDj as one drink. That
 * record updates the per-day maps, the LiveData totals and MMKV together. init must run first: it
 * loads the profile, the 31-day drink history and the news, which is read from MMKV and then
 * refreshed from the server.
 */
package com.nortadex.bluewater3;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BlueManagerCallbacks so the connection events of mBlueManager arrive in the on...
 * methods below. Being an AndroidViewModel gives access to the Application context, which the
 * broadcast receivers are registered on and removed from.
 */
public class MainViewModel extends AndroidViewModel implements BlueManagerCallbacks {

    /**
     * Device chosen by the last connect call. connect compares against it to skip a repeat or to
     * drop the old link, and reconnect reuses it. Only disconnect clears it.
     */
    private DiscoveredBluetoothDevice mDevice;
    private final BlueManager mBlueManager;
    private final ScannerStateLiveData mScannerStateLiveData;
    private final DevicesLiveData mDevicesLiveData;
    /**
     * True only from onDeviceReady until the next disconnecting, disconnected or link-loss
     * callback.
     */
    private MutableLiveData<Boolean> hasConnectted = new MutableLiveData<>(false);

    //其他东东
    private final MutableLiveData<Boolean> mIsSupported = new MutableLiveData<>();//All mandatory beacon services found.

    //新闻的数据
    private List<NewsData> newsList = new ArrayList<>();
    /**
     * Set to true on the main thread once a server news response has been handled, even when
     * parsing stopped early. It is not set when both request attempts fail.
     */
    private MutableLiveData<Boolean> newsLoaded = new MutableLiveData<>();

    /**
     * Whether a timed run is active. toggleDj reads it to choose start or stop, and the timer's
     * onFinish resets it to false.
     */
    private MutableLiveData<Boolean> djState = new MutableLiveData<>(false);
    /**
     * Seconds for the next run. During a run it holds the whole seconds left, which the timer
     * posts every 100 ms.
     */
    private MutableLiveData<Integer> djTime = new MutableLiveData<>();
    /**
     * Running amount computed by calcDjH2 from the elapsed time of the current run; recordDj posts
     * the final amount.
     */
    private MutableLiveData<Integer> djh2v = new MutableLiveData<>();
    /**
     * Only one timer exists at a time: startDj cancels the previous one, and stopDj cancels it and
     * clears it.
     */
    private CountDownTimer djTimer;
    /**
     * Wall-clock milliseconds when the current timer started. The elapsed time for onTick and
     * stopDj is measured from it.
     */
    private long djStartTime;

    //清洗  血清
    private MutableLiveData<Boolean> xqState = new MutableLiveData<>(false);
    /**
     * Like djState, these flags only mirror the last command sent; the code here never reads them
     * back from the device.
     */
    private MutableLiveData<Boolean> qxState = new MutableLiveData<>(false);

    //当前选中的tab
    private MutableLiveData<Integer> tabId = new MutableLiveData<>();

    //今日饮水记录
    private DrinkToday drinkToday;

    private Map<String, Integer> drinkGlass = new HashMap<>();//年月日 对应的杯数
    private Map<String, Integer> drinkVolume = new HashMap<>();//年月日 对应的水ML
    private Map<String, Integer> drinkH2 = new HashMap<>();//年月日 对应的H2克数

    //今日饮水进度
    private MutableLiveData<Integer> drinkGlassTotal = new MutableLiveData<>();//所有天饮水杯数
    /**
     * The weekly counters cover the days in loadDrink's 31-day window that share today's
     * WEEK_OF_YEAR, and recordDj adds to them.
     */
    private MutableLiveData<Integer> drinkGlassWeek = new MutableLiveData<>();//本周
    private MutableLiveData<Integer> drinkH2Week = new MutableLiveData<>();
    private MutableLiveData<Integer> drinkVolumeWeek = new MutableLiveData<>();
    private MutableLiveData<Integer> drinkGlassToday = new MutableLiveData<>();//今日饮水量
    /**
     * Read from a stored per-week counter rather than recounted, because recordDj increments and
     * saves that counter when a day reaches the goal.
     */
    private MutableLiveData<Integer> drinkSuccessWeek = new MutableLiveData<>();//本周达标天数
    /**
     * loadDrink recounts this over the 31-day window, and recordDj raises it when today reaches
     * the goal.
     */
    private MutableLiveData<Integer> drinkSuccessMonth = new MutableLiveData<>();//最近30天内达标天数

    //用户信息
    private MutableLiveData<String> nickname = new MutableLiveData<>();
    private MutableLiveData<String> icon = new MutableLiveData<>();
    private MutableLiveData<Integer> gender = new MutableLiveData<>();
    private MutableLiveData<Integer> score = new MutableLiveData<>();
    /**
     * Plain-int copy of the score, so repeated addScore calls sum correctly. postValue is
     * asynchronous, so score.getValue() may still hold an older value.
     */
    private int scoreSrc = 0;
    private MutableLiveData<Boolean> checkin = new MutableLiveData<>();
    private MutableLiveData<String> phone = new MutableLiveData<>();
    private MutableLiveData<Integer> age = new MutableLiveData<>();
    private MutableLiveData<Integer> height = new MutableLiveData<>();
    private MutableLiveData<Double> weight = new MutableLiveData<>();
    private MutableLiveData<Integer> bloodPressureHigh = new MutableLiveData<>();
    private MutableLiveData<Integer> bloodPressureLow = new MutableLiveData<>();
    private MutableLiveData<Double> xz1 = new MutableLiveData<>();//血脂-1总胆固醇
    private MutableLiveData<Double> xz2 = new MutableLiveData<>();//血脂-2甘油三脂
    private MutableLiveData<Double> xz3 = new MutableLiveData<>();//血脂-3高密度脂蛋白
    private MutableLiveData<Double> xt1 = new MutableLiveData<>();//血糖-1空腹血糖
    private MutableLiveData<Double> xt2 = new MutableLiveData<>();//血糖-2糖化血红蛋白
    private MutableLiveData<Integer> scoreHealthy = new MutableLiveData<>();//"今日健康分和评分"
    public boolean donotRecalcScore = false;
    /**
     * Selected news item; it is only stored and returned here.
     */
    private NewsData clickedNews;

    /**
     * The scanner state starts from the adapter and location state read now. Later changes arrive
     * through the receivers registered next.
     */
    public MainViewModel(@NonNull Application application) {
        super(application);
        final boolean uuidFilterEnabled = isUuidFilterEnabled();
        final boolean nearbyFilterEnabled = isNearbyFilterEnabled();
        mScannerStateLiveData = new ScannerStateLiveData(ScanUtils.isBleEnabled(), ScanUtils.isLocationEnabled(application));
        mDevicesLiveData = new DevicesLiveData(uuidFilterEnabled, nearbyFilterEnabled);
        registerBroadcastReceivers(application);

        // BlueManager sends its connection events to this object, and the callbacks below turn
        // them into state codes.
        mBlueManager = new BlueManager(application);
        mBlueManager.setGattCallbacks(this);
    }

    public LiveData<Boolean> getDjState() {
        return djState;
    }

    public LiveData<Integer> getDjTime() {
        return djTime;
    }

    public LiveData<Integer> getDjH2v() {
        return djh2v;
    }

    public LiveData<Boolean> getQxState() {
        return qxState;
    }

    public LiveData<Boolean> getXqState() {
        return xqState;
    }

    public void updateDjState(boolean state) {
        djState.setValue(state);
    }

    public void updateDjTime(int time) {
        djTime.setValue(time);
    }

    public void updateQxState(boolean state) {
        qxState.setValue(state);
    }

    public void updateXqState(boolean state) {
        xqState.setValue(state);
    }

    public void setTabId(int id) {
        tabId.setValue(id);
    }

    public LiveData<Integer> getTabId() {
        return tabId;
    }

    /**
     * Picks start or stop from the current djState, then flips it on the main thread with
     * setValue. djTime must already hold a value before a start, because it is unboxed to int for
     * startDj.
     */
    public void toggleDj() {
        if (djState.getValue()) {//关闭
            //微电流关
            stopDj();
        } else {//启动
            //微电流开
            startDj(djTime.getValue());
        }
        // After a natural finish, onFinish has posted false, so the next toggle starts a new run
        // instead of stopping.
        djState.setValue(!djState.getValue());
    }

    /**
     * Sends the stop command, cancels the timer so onFinish cannot also record, and records the
     * actual elapsed time as a drink.
     */
    private void stopDj() {
        mBlueManager.send(Constants.DATA_DJ_STOP);
        if (djTimer != null) {
            djTimer.cancel();
            djTimer = null;
        }
        //记录
        long now = System.currentTimeMillis();
        // Example: a stop 45 s after the start gives 45000 ms, which calcDjH2 turns into 400.
        long during = now - djStartTime;
        recordDj(during);
    }

    /**
     * Writes the duration into the command bytes, sends them, then starts a countdown that reports
     * progress and records the full duration when it runs out.
     */
    private void startDj(final int second) {
        // This is the array held by Constants.DATA_DJ_START itself, so the written seconds stay in
        // that shared array until the next start overwrites them.
        byte[] dataToSend = Constants.DATA_DJ_START;
        // The duration goes big-endian into the four bytes that end one before the last byte, and
        // the last byte keeps its own value. Example: 300 s is 0x0000012C, so those four bytes
        // become 00 00 01 2C.
        int time = dataToSend.length - 2;
        dataToSend[time] = (byte) second;//byte 如果大于127的话，会变成负数
        dataToSend[time - 1] = (byte) (second >>> 8);
        dataToSend[time - 2] = (byte) (second >>> 16);
        dataToSend[time - 3] = (byte) (second >>> 24);

        mBlueManager.send(dataToSend);

        if (djTimer != null)
            djTimer.cancel();
        // Counts down second*1000 ms and ticks every 100 ms, so the shown seconds and amount
        // update often.
        djTimer = new CountDownTimer(second * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2950 ms left shows as 2.
                djTime.postValue((int) (millisUntilFinished / 1000));
                long now = System.currentTimeMillis();
                int h2v = calcDjH2(now - djStartTime);
                updateDjh2v(h2v);
            }

            @Override
            public void onFinish() {
                // The full duration is recorded here, while a manual stop records the elapsed time
                // instead. Because stop cancels the timer, each run records once.
                djTime.postValue(0);
                djState.postValue(false);
                //记录
                long during = second * 1000;
                recordDj(during);
            }
        };
        // Set just before start, so the first onTick measures from the true start.
        djStartTime = System.currentTimeMillis();
        djTimer.start();
    }

    private void updateDjh2v(int h2v) {
        djh2v.postValue(h2v);
    }

    /**
     * Returns 0 instead of null for a day outside the loaded window.
     */
    public int getDrinkGlassDay(String day) {
        Integer ret = drinkGlass.get(day);
        if (ret == null)
            ret = 0;
        return ret;
    }

    /**
     * Converts run milliseconds to an amount at 0.0089 per ms, truncated and capped at 1600.
     * Example: 60000 ms gives 534, and the cap is reached after about 179.8 s.
     */
    private int calcDjH2(long during) {
        int ret = (int) (during * 0.0089);
        if (ret > 1600)
            ret = 1600;
        return ret;
    }

    /**
     * Records one run as a drink. It updates today's DrinkToday, the per-day maps, the weekly and
     * total LiveData and their MMKV keys, then signals the activity through the global handler.
     */
    private void recordDj(long during) {
        MMKV mmkv = MMKV.defaultMMKV();
        Date date = new Date();
        String today = Constants.dayFormat.format(date);
        String week = Constants.weekFormat.format(date);
        int h2v = calcDjH2(during);//克原子
        // Past midnight the new day is not loaded yet.
        if (!drinkGlass.containsKey(today)) {
            loadDrink(today);
        }

        updateDjh2v(h2v);
        long now = System.currentTimeMillis();
        // Each run counts as one glass of a fixed 380 ml.
        DrinkItem drinkItem = new DrinkItem(now, 380, h2v);
        //更新今日饮水和H原子
        drinkToday.addDrink(drinkItem);
        // Stored under the day key, so loadDrink can restore today's list after a restart.
        mmkv.encode(Constants.MMKV_KEY_DRINK_LIST + today, drinkToday);

        // loadDrink has made today a key, so the Integer unboxes.
        int cntGlass = drinkGlass.get(today);
        //记录本周达标
        if (cntGlass < Constants.DRINK_SUCESS) {
            // The week and month success counts move only when this glass takes the day from one
            // below the goal to the goal. Later glasses go to the else branch and change only the
            // glass count.
            cntGlass++;
            if (cntGlass >= Constants.DRINK_SUCESS) {
                // The week counter is saved under the current weekFormat key, which loadDrink
                // reads back. The month count lives only in LiveData and is recounted on the next
                // load.
                int cntWeek = drinkSuccessWeek.getValue();
                cntWeek++;
                mmkv.encode(Constants.MMKV_KEY_DRINK_SUCCESS + week, cntWeek);
                drinkSuccessWeek.postValue(cntWeek);

                int cntMonth = drinkSuccessMonth.getValue();
                cntMonth += 1;
                drinkSuccessMonth.postValue(cntMonth);
            }
        } else {
            cntGlass++;
        }
        drinkGlass.put(today, cntGlass);
        mmkv.encode(Constants.MMKV_KEY_DRINK_GLASS + today, cntGlass);

        // Volume and amount are accumulated per day in both the map and MMKV, so the month getters
        // and a later loadDrink agree.
        int volume = drinkVolume.get(today) + 380;
        drinkVolume.put(today, volume);
        mmkv.encode(Constants.MMKV_KEY_DRINK_VOLUME + today, volume);

        int cntH2V = drinkH2.get(today) + h2v;
        drinkH2.put(today, cntH2V);
        mmkv.encode(Constants.MMKV_KEY_DRINK_H2 + today, cntH2V);

        // The weekly and total counters are bumped directly instead of being recomputed from the
        // maps.
        drinkGlassWeek.postValue(drinkGlassWeek.getValue() + 1);
        drinkH2Week.postValue(drinkH2Week.getValue() + h2v);
        drinkVolumeWeek.postValue(drinkVolumeWeek.getValue() + 380);
        drinkGlassToday.postValue(cntGlass);
        int cntTotal = drinkGlassTotal.getValue() + 1;
        drinkGlassTotal.postValue(cntTotal);
        mmkv.encode(Constants.MMKV_KEY_DRINK_GLASS_TOTAL, cntTotal);
        // Tells the activity through the global handler that today's drink figures changed.
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TODAY_DRINK);
    }

    /**
     * Sums every day held in drinkVolume. loadDrink fills 31 days ending today, and a reload on a
     * new day adds keys without removing older ones.
     */
    public int getDrinkVolumeMonth() {
        int count = 0;
        for (Map.Entry<String, Integer> entry : drinkVolume.entrySet()) {
            int day = entry.getValue();
            count += day;
        }
        return count;
    }

    /**
     * Same sum over drinkH2, with the same window.
     */
    public int getDrinkH2Month() {
        int count = 0;
        for (Map.Entry<String, Integer> entry : drinkH2.entrySet()) {
            int day = entry.getValue();
            count += day;
        }
        return count;
    }

    /**
     * Looks up today's formatted key and returns 0 if today is not loaded yet.
     */
    public int getDrinkVolumeToday() {
        Date date = new Date();
        String today = Constants.dayFormat.format(date);
        Integer ret = drinkVolume.get(today);
        if (ret == null) {
            ret = 0;
        }
        return ret;
    }

    public int getDrinkH2Today() {
        Date date = new Date();
        String today = Constants.dayFormat.format(date);
        Integer ret = drinkH2.get(today);
        if (ret == null) {
            ret = 0;
        }
        return ret;
    }

    public LiveData<Integer> getDrinkSuccessWeek() {
        return drinkSuccessWeek;
    }

    public LiveData<Integer> getDrinkSuccessMonth() {
        return drinkSuccessMonth;
    }

    public LiveData<Integer> getDrinkGlassWeek() {
        return drinkGlassWeek;
    }

    public LiveData<Integer> getDrinkH2Week() {
        return drinkH2Week;
    }

    public LiveData<Integer> getDrinkVolomeWeek() {
        return drinkVolumeWeek;
    }

    public LiveData<Integer> getDrinkGlassToday() {
        return drinkGlassToday;
    }

    public LiveData<Integer> getDrinkGlassTotal() {
        return drinkGlassTotal;
    }

    /**
     * Sends start or stop according to the current flag, then flips the flag without waiting for
     * any reply from the device.
     */
    public void toggleQx() {
        if (qxState.getValue()) {
            stopQx();
        } else {
            startQx();
        }
        qxState.setValue(!qxState.getValue());
    }

    private void stopQx() {
        mBlueManager.send(Constants.DATA_QX_STOP);
    }

    private void startQx() {
        mBlueManager.send(Constants.DATA_QX_START);
    }

    /**
     * Same pattern as toggleQx, with its own start and stop commands.
     */
    public void toggleXq() {
        if (xqState.getValue()) {
            stopXq();
        } else {
            startXq();
        }
        xqState.setValue(!xqState.getValue());
    }

    private void stopXq() {
        mBlueManager.send(Constants.DATA_XQ_STOP);
    }

    private void startXq() {
        mBlueManager.send(Constants.DATA_XQ_START);
    }

    public void refresh() {
        mScannerStateLiveData.refresh();
    }

    /**
     * Returns current scanner state. Scanner state consists of bluetooth adapter state and scanning flag.
     */
    @SuppressWarnings("WeakerAccess")
    public ScannerStateLiveData getScannerState() {
        return mScannerStateLiveData;
    }

    /**
     * Returns the discovered devices.
     */
    public DevicesLiveData getDevices() {
        return mDevicesLiveData;
    }

    public DiscoveredBluetoothDevice getDevice(int index) {
        return mDevicesLiveData.getDevice(index);
    }


    /**
     * Start scanning for Bluetooth devices.
     */
    public void startScan() {
        // A second start while scanning is ignored, so the callback is never registered twice.
        if (mScannerStateLiveData.isScanning()) {
            return;
        }
        // Scanning settings
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // No filters are passed, so every advertising device is reported, and
        // DevicesLiveData.applyFilter narrows the list. With the 500 ms report delay, results
        // arrive in batches through onBatchScanResults.
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.startScan(null, settings, scanCallback);//扫描蓝牙设备 扫描结果通过回调发送到 ScanCallback
        mScannerStateLiveData.scanningStarted();
    }

    public LiveData<Boolean> isSupported() {
        return mIsSupported;
    }

    public List<NewsData> getNewsList() {
        return newsList;
    }

    public LiveData<Boolean> getNewsLoaded() {
        return newsLoaded;
    }

    public NewsData getClickedNews() {
        return clickedNews;
    }

    public void setClickedNews(NewsData clickedNews) {
        this.clickedNews = clickedNews;
    }

    public DrinkToday getDrinkToday() {
        return drinkToday;
    }

    /**
     * Each profile setter posts the value and saves it under its own key, which init reads back at
     * the next start.
     */
    public void setNickname(String nickname) {
        this.nickname.postValue(nickname);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_NAME, nickname);
    }

    public void setPhone(String phone) {
        this.phone.postValue(phone);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_PHONE, phone);
    }

    public void setAge(String age) {
        // The number keyboard lets only digits through; an empty entry changes nothing.
        if (age.isEmpty())
            return;
        // Integer.parseInt throws NumberFormatException for text that is not an integer.
        int a = Integer.parseInt(age);
        this.age.postValue(a);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_AGE, a);
    }

    public void setHeight(String height) {
        if (height.isEmpty())
            return;
        int h = Integer.parseInt(height);
        this.height.postValue(h);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_HEIGHT, h);
    }

    public void setWeight(String weight) {
        // Same as setAge: an empty entry changes nothing.
        if (weight.isEmpty())
            return;
        // Double.parseDouble also accepts a decimal point, so weight can be fractional.
        double w = Double.parseDouble(weight);
        this.weight.postValue(w);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_WEIGHT, w);
    }

    public LiveData<String> getNickname() {
        return nickname;
    }

    public LiveData<String> getPhone() {
        return phone;
    }

    public void setIcon(String url) {
        this.icon.postValue(url);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_ICON, url);
    }

    public LiveData<String> getIcon() {
        return icon;
    }

    public void setGender(int gender) {
        this.gender.postValue(gender);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_GENDER, gender);
    }

    public void setBloodPressureHigh(int high) {
        this.bloodPressureHigh.postValue(high);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XY_H, high);
    }

    public void setBloodPressureLow(int low) {
        this.bloodPressureLow.postValue(low);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XY_L, low);
    }

    public void setXz1(double xz1) {
        this.xz1.postValue(xz1);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XZ_1, xz1);
    }

    public void setXz2(double xz2) {
        this.xz2.postValue(xz2);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XZ_2, xz2);
    }

    public void setXz3(double xz3) {
        this.xz3.postValue(xz3);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XZ_3, xz3);
    }

    public void setXt1(double xt1) {
        this.xt1.postValue(xt1);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XT_1, xt1);
    }

    public void setXt2(double xt2) {
        this.xt2.postValue(xt2);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_XT_2, xt2);
    }

    public LiveData<Integer> getGender() {
        return gender;
    }

    public LiveData<Integer> getHeight() {
        return height;
    }

    public LiveData<Double> getWeight() {
        return weight;
    }

    public LiveData<Integer> getAge() {
        return age;
    }

    public LiveData<Integer> getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public LiveData<Integer> getBloodPressureLow() {
        return bloodPressureLow;
    }

    public LiveData<Double> getXz1() {
        return xz1;
    }

    public LiveData<Double> getXz2() {
        return xz2;
    }

    public LiveData<Double> getXz3() {
        return xz3;
    }

    public LiveData<Double> getXt1() {
        return xt1;
    }

    public LiveData<Double> getXt2() {
        return xt2;
    }

    public LiveData<Integer> getScoreHealthy() {
        return scoreHealthy;
    }

    public void setScoreHealthy(int scoreHealthy) {
        this.scoreHealthy.postValue(scoreHealthy);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_SCORE_HEALTHY, scoreHealthy);
    }

    /**
     * Adds to scoreSrc, then posts and saves the new total; checkin adds 1 through here.
     */
    public void addScore(int addedScore) {
        scoreSrc += addedScore;
        score.postValue(scoreSrc);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_SCORE, scoreSrc);
    }

    public LiveData<Integer> getScore() {
        return score;
    }

    /**
     * Returns early for the same device when its state is positive, meaning connecting or further
     * along. A different device first drops the current link, then the new device is stored and a
     * connection is queued. The callbacks below pass deviceConnStateChange 1 to 4 for connecting
     * through ready, and negative codes for disconnects and failures.
     */
    public void connect(final DiscoveredBluetoothDevice device) {
        if (mDevice != null) {
            if (mDevice.equals(device)) {
                if (mDevice.getConnState() > 0)
                    return;//已经连接
            } else {
                disconnect();
            }
        }

        mDevice = device;
        reconnect();
    }

    /**
     * Queues a direct connection with autoConnect off, retried up to 3 times 100 ms apart. enqueue
     * returns at once, and the outcome comes through the callbacks.
     */
    public void reconnect() {
        if (mDevice != null) {
            mBlueManager.connect(mDevice.getDevice())
                    .retry(3, 100)
                    .useAutoConnect(false)
                    .enqueue();
        }
    }

    /**
     * mDevice is cleared at once, before the queued disconnect finishes.
     */
    private void disconnect() {
        mBlueManager.disconnect().enqueue();
        mDevice = null;
    }

    public LiveData<Boolean> hasConnected() {
        return hasConnectted;
    }

    /**
     * Stores today's dayFormat string; init treats the user as checked in only while that string
     * equals today.
     */
    public void checkin() {
        addScore(1);
        checkin.postValue(true);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_CHECKIN, Constants.dayFormat.format(new Date()));
    }

    public LiveData<Boolean> isCheckin() {
        return checkin;
    }

    /**
     * Must run before the drink and news figures are read. It posts every profile value from MMKV,
     * using 0 as the default for numbers and leaving text fields untouched when nothing is stored,
     * then loads the drink history and the news.
     */
    public void init() {
        Date dateFull = new Date();
        String today = Constants.dayFormat.format(dateFull);
        MMKV mmkv = MMKV.defaultMMKV();
        String ret = mmkv.decodeString(Constants.MMKV_KEY_SELF_NAME);
        if (ret != null) {
            nickname.postValue(ret);
        }
        ret = mmkv.decodeString(Constants.MMKV_KEY_SELF_ICON);
        if (ret != null) {
            icon.postValue(ret);
        }
        int ret2 = mmkv.decodeInt(Constants.MMKV_KEY_SELF_GENDER, 0);
        gender.postValue(ret2);

        scoreSrc = mmkv.decodeInt(Constants.MMKV_KEY_SELF_SCORE, 0);
        score.postValue(scoreSrc);

        ret = mmkv.decodeString(Constants.MMKV_KEY_SELF_CHECKIN);
        // The stored date equals today's formatted date only on the same calendar day, so a new
        // day resets the check-in.
        if (ret != null && ret.equals(today)) {
            checkin.postValue(true);
        } else {//没签到
            checkin.postValue(false);
        }

        ret = mmkv.decodeString(Constants.MMKV_KEY_SELF_PHONE);
        if (ret != null) {
            phone.postValue(ret);
        }
        ret2 = mmkv.decodeInt(Constants.MMKV_KEY_SELF_AGE, 0);
        age.postValue(ret2);

        ret2 = mmkv.decodeInt(Constants.MMKV_KEY_SELF_HEIGHT, 0);
        height.postValue(ret2);

        double ret3 = mmkv.decodeDouble(Constants.MMKV_KEY_SELF_WEIGHT, 0);
        weight.postValue(ret3);

        ret2 = mmkv.decodeInt(Constants.MMKV_KEY_SELF_XY_H, 0);
        bloodPressureHigh.postValue(ret2);
        ret2 = mmkv.decodeInt(Constants.MMKV_KEY_SELF_XY_L, 0);
        bloodPressureLow.postValue(ret2);
        ret3 = mmkv.decodeDouble(Constants.MMKV_KEY_SELF_XZ_1, 0);
        xz1.postValue(ret3);
        ret3 = mmkv.decodeDouble(Constants.MMKV_KEY_SELF_XZ_2, 0);
        xz2.postValue(ret3);
        ret3 = mmkv.decodeDouble(Constants.MMKV_KEY_SELF_XZ_3, 0);
        xz3.postValue(ret3);
        ret3 = mmkv.decodeDouble(Constants.MMKV_KEY_SELF_XT_1, 0);
        xt1.postValue(ret3);
        ret3 = mmkv.decodeDouble(Constants.MMKV_KEY_SELF_XT_2, 0);
        xt2.postValue(ret3);

        ret2 = mmkv.decodeInt(Constants.MMKV_KEY_SELF_SCORE_HEALTHY, 0);
        scoreHealthy.postValue(ret2);

        djh2v.postValue(0);

        loadDrink(today);

        loadNews();
    }

    /**
     * Loads today's DrinkToday, or a new one if none is stored. It then walks 31 days back from
     * today, filling the three per-day maps from MMKV with 0 for missing days and summing the
     * weekly and monthly figures.
     */
    private void loadDrink(String today) {
        MMKV mmkv = MMKV.defaultMMKV();
        drinkToday = mmkv.decodeParcelable(Constants.MMKV_KEY_DRINK_LIST + today, DrinkToday.class);
        if (drinkToday == null)
            drinkToday = new DrinkToday();

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int glassWeek = 0, h2Week = 0, volumeWeek = 0, successMonth = 0;
        // Calendar.getInstance uses the default locale, so which days count as this week follows
        // that locale's first day of the week.
        final int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);//现在是第几周
        final int days = 30;//往前30天，包含今天共31天
        // i only counts the passes. There are 31, each on the day before the previous one: today
        // plus the 30 days before it.
        for (int i = days; i >= 0; i--) {
            String iday = Constants.dayFormat.format(calendar.getTime());
            int currWeek = calendar.get(Calendar.WEEK_OF_YEAR);//日期所在的周是第几周
            int sCnt = mmkv.decodeInt(Constants.MMKV_KEY_DRINK_GLASS + iday, 0);
            drinkGlass.put(iday, sCnt);

            sCnt = mmkv.decodeInt(Constants.MMKV_KEY_DRINK_VOLUME + iday, 0);
            drinkVolume.put(iday, sCnt);

            sCnt = mmkv.decodeInt(Constants.MMKV_KEY_DRINK_H2 + iday, 0);
            drinkH2.put(iday, sCnt);

            if (iday.equals(today)) {
                //今日饮水进度
                drinkGlassToday.postValue(drinkGlass.get(today));
            }

            if (currWeek == currentWeek) {
                glassWeek += drinkGlass.get(iday);
                h2Week += drinkH2.get(iday);
                volumeWeek += drinkVolume.get(iday);
            }
            // A day counts as a success when its glass count is at least the goal.
            if (drinkGlass.get(iday) >= Constants.DRINK_SUCESS)
                successMonth++;

            // Calendar handles the rollover, so stepping back crosses month and year ends
            // correctly.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        //本周
        drinkGlassWeek.postValue(glassWeek);
        drinkH2Week.postValue(h2Week);
        drinkVolumeWeek.postValue(volumeWeek);
        //本周达标天数
        int sCnt = mmkv.decodeInt(Constants.MMKV_KEY_DRINK_SUCCESS + Constants.weekFormat.format(date), 0);
        drinkSuccessWeek.postValue(sCnt);
        //近30天达标天数
        drinkSuccessMonth.postValue(successMonth);
        //所有天瓶数
        sCnt = mmkv.decodeInt(Constants.MMKV_KEY_DRINK_GLASS_TOTAL, 0);
        drinkGlassTotal.postValue(sCnt);
    }

    /**
     * When ids are stored, rebuilds newsList from MMKV first. In either case it then sets the
     * server host and requests the list, so cached items show first and are updated in place.
     */
    public void loadNews() {
        System.err.println("#######start loadnews");

        MMKV mmkv = MMKV.defaultMMKV();
        // An empty default set means nothing is cached yet, as on the first run.
        Set<String> newsids = mmkv.decodeStringSet(Constants.MMKV_KEY_NEWSID_ALL, new HashSet<String>());
        if (newsids == null || newsids.isEmpty()) {
            MainGlobal.INSTANCE.setServerHost(System.getProperty("bluewater3.server", "https://news.example/qg8"));
            //首次运行去服务端加载
            loadNewsAsync(true);
        } else {
            Set<String> newsidPocket = mmkv.decodeStringSet(Constants.MMKV_KEY_NEWSID_POCKET);
            Set<String> newsidLike = mmkv.decodeStringSet(Constants.MMKV_KEY_NEWSID_LIKE);
            // Set iteration order is unspecified, so cached items are not sorted by time here. Ids
            // without a stored NewsData are skipped.
            for (String rid : newsids) {
                NewsData newsData = mmkv.decodeParcelable(Constants.MMKV_KEY_NEWS_INFO + rid, NewsData.class);
                if (newsData != null) {
                    newsData.liked = newsidLike != null && newsidLike.contains(rid);
                    newsData.pocketed = newsidPocket != null && newsidPocket.contains(rid);
                    newsList.add(0, newsData);
                }
            }

            MainGlobal.INSTANCE.setServerHost(System.getProperty("bluewater3.server", "https://news.example/qg8"));
            loadNewsAsync(true);
        }
    }

    /**
     * Fetches page 0 of the news list. reconn allows one retry, so each call makes at most two
     * requests.
     */
    private void loadNewsAsync(final boolean reconn) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The id sets are read once here and captured by the listener, which adds new ids to
        // newsids and saves it.
        final Set<String> newsids = mmkv.decodeStringSet(Constants.MMKV_KEY_NEWSID_ALL, new HashSet<String>());
        final Set<String> newsidPocket = mmkv.decodeStringSet(Constants.MMKV_KEY_NEWSID_POCKET);
        final Set<String> newsidLike = mmkv.decodeStringSet(Constants.MMKV_KEY_NEWSID_LIKE);

        // Volley delivers the listener on the main thread, so the setValue on newsLoaded below is
        // allowed.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, String.format(Constants.SERVICE_NEWS_LIST, MainGlobal.INSTANCE.getServerHost(), 0), null
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    int cntNews = response.length();
                    if (cntNews > 0) {
                        boolean newAdded = false;
                        // Walks the response from last to first and inserts each new item at the
                        // front, so the first response item ends up first. Example: response
                        // [A,B,C] into an empty list yields [A,B,C].
                        for (int i = cntNews - 1; i >= 0; i--) {
                            JSONObject newsObj = response.getJSONObject(i);

                            int rid = newsObj.getInt("rid");
                            int iconId = newsObj.getInt("icon");
                            int timestamp = newsObj.getInt("ntime");
                            String title = newsObj.getString("title");
                            String poster = newsObj.getString("poster");
                            String brief = newsObj.getString("brief");
                            int cntPocket = newsObj.getInt("cnt_pocket");
                            int cntLike = newsObj.getInt("cnt_like");
                            String ridStr = String.valueOf(rid);

                            NewsData target = null;
                            // Linear search by newsid. A match is updated in place, so the liked
                            // and pocketed flags it already holds are kept.
                            for (int c = 0, end = newsList.size(); c < end; c++) {
                                NewsData item = newsList.get(c);
                                if (item.newsid == rid) {
                                    target = item;
                                    break;
                                }
                            }
                            if (target == null) {
                                boolean pocketed = newsidPocket != null && newsidPocket.contains(ridStr);
                                boolean liked = newsidLike != null && newsidLike.contains(ridStr);

                                target = new NewsData(rid, iconId, timestamp, title, poster, brief, cntPocket, cntLike, pocketed, liked);

                                newAdded = true;
                                newsList.add(0, target);
                                newsids.add(ridStr);
                            } else {//已经加载过 就更新一下
                                target.iconid = iconId;
                                target.timestamp = timestamp;
                                target.title = title;
                                target.poster = poster;
                                target.brief = brief;
                                target.cntPocket = cntPocket;
                                target.cntLike = cntLike;
                            }
                            // Every item, new or updated, is saved so the next cached load sees
                            // the server's latest fields.
                            mmkv.encode(Constants.MMKV_KEY_NEWS_INFO + ridStr, target);
                        }
                        // The id set is saved only when it grew.
                        if (newAdded)
                            mmkv.encode(Constants.MMKV_KEY_NEWSID_ALL, newsids);
                    }
                } catch (JSONException e) {
                    // A malformed item stops processing of the rest. Items handled before it are
                    // already saved, and so are their ids.
                    e.printStackTrace();
                    mmkv.encode(Constants.MMKV_KEY_NEWSID_ALL, newsids);
                }
                newsLoaded.setValue(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both failures end here without setting newsLoaded.
                System.err.println("######loadNewsAsync error:" + error.toString());
                // 如果失败再尝试一次
                if (reconn) {
                    // The retry passes false, so a second failure stops.
                    loadNewsAsync(false);
                }
            }
        });
        NetUtil.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /*
    蓝牙回调
    * */
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        // State codes: 1 connecting, 2 connected, 3 services discovered, 4 ready; -1
        // disconnecting, -2 disconnected, -3 link loss, -4 not supported.
        mDevicesLiveData.deviceConnStateChange(device, 1);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        mDevicesLiveData.deviceConnStateChange(device, 2);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        mDevicesLiveData.deviceConnStateChange(device, -1);
        hasConnectted.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        mDevicesLiveData.deviceConnStateChange(device, -2);
        hasConnectted.postValue(false);
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        mDevicesLiveData.deviceConnStateChange(device, -3);
        hasConnectted.postValue(false);
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        mDevicesLiveData.deviceConnStateChange(device, 3);
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        // Only the ready event marks the link usable. It stops scanning, asks the device for its
        // state with DATA_STATE_REQ and sets hasConnectted.
        mDevicesLiveData.deviceConnStateChange(device, 4);
        mIsSupported.postValue(true);
        stopScan();

        mBlueManager.send(Constants.DATA_STATE_REQ);
        hasConnectted.postValue(true);
    }

    @Override
    public void onBonded(BluetoothDevice device) {

    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {

    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {

    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {

    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        // Observers of isSupported see false here and true from onDeviceReady.
        mIsSupported.postValue(false);
        mDevicesLiveData.deviceConnStateChange(device, -4);
    }

    @Override
    public void onBlueStateChanged(BluetoothDevice device) {

    }

    /**
     * Called from onDeviceReady and from the Bluetooth-off receiver. When not scanning, or when
     * the adapter is already marked off, it does nothing.
     */
    public void stopScan() {
        // 只在正在扫描且蓝牙已开启时停止扫描
        if (mScannerStateLiveData.isScanning() && mScannerStateLiveData.isBluetoothEnabled()) {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            mScannerStateLiveData.scanningStopped();
        }
    }

    /**
     * Every scan result passes through DevicesLiveData.deviceDiscovered. The visible list is
     * re-filtered and a find recorded only when that call reports a match.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            // A result arriving while location is off shows that this device can scan without
            // location, so that requirement is cleared.
            if (ScanUtils.isLocationRequired(getApplication()) && !ScanUtils.isLocationEnabled(getApplication())) {
                ScanUtils.markLocationNotRequired(getApplication());
            }

            if (mDevicesLiveData.deviceDiscovered(result)) {
                mDevicesLiveData.applyFilter();
                mScannerStateLiveData.recordFound();
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            if (ScanUtils.isLocationRequired(getApplication()) && !ScanUtils.isLocationEnabled(getApplication())) {
                ScanUtils.markLocationNotRequired(getApplication());
            }
            boolean atLeastOneMatchedFilter = false;
            for (final ScanResult result : results) {
                // deviceDiscovered is evaluated first, so it runs for every result. With the flag
                // first, the remaining results would be skipped once one had matched.
                if (mDevicesLiveData.deviceDiscovered(result) || atLeastOneMatchedFilter) {
                    atLeastOneMatchedFilter = true;
                }
            }
            if (atLeastOneMatchedFilter) {
                mDevicesLiveData.applyFilter();
                mScannerStateLiveData.recordFound();
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // On failure only the scanning state is reset; no retry happens here.
            mScannerStateLiveData.scanningStopped();
        }
    };
    /**
     * Broadcast receiver to monitor the changes in the location provider
     */
    private final BroadcastReceiver mLocationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Obtain the new state and propagate it
            final boolean enabled = ScanUtils.isLocationEnabled(context);
            // A location mode change only updates the flag in the scanner state.
            mScannerStateLiveData.setLocationEnabled(enabled);
        }
    };
    /**
     * Broadcast receiver to monitor the changes in the bluetooth adapter state
     */
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Obtain the new state and propagate it
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
            // Because EXTRA_STATE defaults to STATE_OFF, an intent without the extra counts as
            // off.
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    mScannerStateLiveData.bluetoothEnabled();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    // 已经处于关闭过程中时不再重复处理
                    if (previousState != BluetoothAdapter.STATE_TURNING_OFF && previousState != BluetoothAdapter.STATE_OFF) {
                        // stopScan runs before bluetoothDisabled because it needs
                        // isBluetoothEnabled to still be true in order to stop the scanner.
                        stopScan();
                        mScannerStateLiveData.bluetoothDisabled();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 筛选器使用UUID
     *
     * @return True if the UUID filter is enabled.
     */
    public boolean isUuidFilterEnabled() {
        // Fixed value that the constructor passes to DevicesLiveData.
        return true;
    }

    /**
     * @return True if the Nearby filter is enabled.
     */
    public boolean isNearbyFilterEnabled() {
        // Fixed value, also passed to DevicesLiveData by the constructor.
        return false;
    }

    private void registerBroadcastReceivers(final Application application) {
        application.registerReceiver(mBluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // The location mode broadcast is registered only on Marshmallow and later. onCleared uses
        // the same check, so it never unregisters a receiver that was not registered, which would
        // throw IllegalArgumentException.
        if (ScanUtils.isMarshmallowOrAbove()) {
            application.registerReceiver(mLocationProviderChangedReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        }
    }

    /**
     * Unregisters both receivers from the Application context and closes the Bluetooth manager;
     * otherwise the receivers would stay registered after this ViewModel is gone.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        getApplication().unregisterReceiver(mBluetoothStateBroadcastReceiver);
        if (ScanUtils.isMarshmallowOrAbove()) {
            getApplication().unregisterReceiver(mLocationProviderChangedReceiver);
        }
        mBlueManager.close();
    }
}
