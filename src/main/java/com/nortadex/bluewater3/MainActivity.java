/*
 * Hosts the app's single screen. Its setup work prepares MMKV storage and the network utility, and
 * passes this activity's Handler to MainGlobal. It may also schedule notifications, and it swaps a
 * fixed set of reused fragments into one container. Messages reaching the handler go through
 * handleMessage, which maps each code to a fragment switch, a like or pocket toggle, or a drink
 * entry. Each switch adds a back stack entry named by the fragment's tag and recolors the status
 * bar, and onBackPressed reads those names to restore the previous screen's color. The navigation
 * bar is re-hidden on resume, on focus gain and on every system UI visibility change.
 */
package com.nortadex.bluewater3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements Handler.Callback {

    private View decorView;
    private Handler mHandler;
    private FragmentManager fragmentManager;
    private MainViewModel mViewModel;
    private MainFragment mainFragment;
    private HealthyFragment healthyFragment;
    private HistoryFragment historyFragment;
    private BloodPressureFragment bloodPressureFragment;
    private NewsFragment newsFragment;
    private PocketFragment pocketFragment;
    private SettingFragment settingFragment;
    private XzFragment xzFragment;
    private XtFragment xtFragment;
    private ScanFragment scanFragment;
    private AccountFragment accountFragment;
    private Random random = new Random();
    private AboutFragment aboutFragment;
    /**
     * Message codes read from msg.what in handleMessage. They are distinct consecutive values, so
     * a sender must use these constants for its message to be routed.
     */
    public static final int MSG_FRAGMENT_BACK = 77708;
    public static final int MSG_TO_POCKET = 77709;
    public static final int MSG_TO_NEWS = 77710;
    public static final int MSG_TO_SCAN = 77711;
    public static final int MSG_NEWS_LIKE = 77712;
    public static final int MSG_NEWS_POCKET = 77713;
    public static final int MSG_TO_SETTING = 77714;
    public static final int MSG_TO_ACCOUNT = 77715;
    public static final int MSG_TO_HEALTHY = 77716;
    public static final int MSG_TO_HISTORY = 77717;
    public static final int MSG_TODAY_DRINK = 77718;
    public static final int MSG_TO_BLOODPRESSURE = 77719;
    public static final int MSG_TO_XZ = 77720;
    public static final int MSG_TO_XT = 77721;
    public static final int MSG_TO_ABOUT = 77722;
    /**
     * Intent extra key read in onCreate with a default of 0 when absent.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTI_TO_DRINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        decorView = getWindow().getDecorView();
        // Re-applies the hidden navigation flags whenever the system bars change visibility, for
        // example after the user swipes them back in.
        decorView.setOnSystemUiVisibilityChangeListener(new  View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MainActivity.this.hideNavigation();
            }
        });
        // The Handler(Callback) constructor binds to the current thread's looper. onCreate runs on
        // the main thread, so handleMessage and its fragment transactions run there too.
        mHandler = new Handler(this);
        MainGlobal.INSTANCE.init(mHandler);
        fragmentManager = getSupportFragmentManager();
        // Must run before the MMKV.defaultMMKV() calls in the toggle methods.
        MMKV.initialize(this);
        NetUtil.init(this);
        Intent intent = getIntent();
        if (intent != null) {
            int intentExtra = intent.getIntExtra(EXTRA_FROM_NOTIFICATION, 0);
            //is from notification to ask for drink
        }

        // Runs on every onCreate, including recreations, whenever notifications are enabled.
        if (MainGlobal.INSTANCE.isNotifyEnabled()) {
            MainGlobal.INSTANCE.scheduleNotify(this);
        }
        // ViewModelProviders returns the same ViewModel across configuration changes, but init()
        // is still called on each onCreate.
        mViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mViewModel.init();
        // Each fragment is created once and reused, so every navigation shows the same instance
        // and its state. After a recreation the instances the fragment manager restored are used.
        mainFragment = restored(MainFragment.newInstance());
        newsFragment = restored(NewsFragment.newInstance());
        pocketFragment = restored(PocketFragment.newInstance());
        scanFragment = restored(ScanFragment.newInstance());
        settingFragment = restored(SettingFragment.newInstance());
        accountFragment = restored(AccountFragment.newInstance());
        healthyFragment = restored(HealthyFragment.newInstance());
        historyFragment = restored(HistoryFragment.newInstance());
        bloodPressureFragment = restored(BloodPressureFragment.newInstance());
        xzFragment = restored(XzFragment.newInstance());
        xtFragment = restored(XtFragment.newInstance());
        aboutFragment = restored(AboutFragment.newInstance());
        // The first screen also goes on the back stack, so one entry means only the main screen is
        // showing. A recreated activity keeps its restored back stack.
        if (savedInstanceState == null) {
            toFragment(mainFragment);
        }
        // Runs after toFragment(mainFragment) has set the main fragment's color, so on first
        // launch the bar ends up as colorPrimary.
        changeStatusBarColor(R.color.colorPrimary);

        commonDialogSetting();
    }

    /**
     * These are static settings of the dialog library, so they apply to every dialog shown
     * afterwards, not only to this activity's dialogs.
     */
    private void commonDialogSetting(){
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.isUseBlur=false;
        DialogSettings.titleTextInfo=new TextInfo().setFontColor(ContextCompat.getColor(this,R.color.colorPrimary));
        DialogSettings.buttonTextInfo=new TextInfo().setFontColor(ContextCompat.getColor(this,R.color.colorPrimary));
    }

    /**
     * Codes not listed here are ignored. Returning false lets the Handler's own handleMessage run
     * after this one. The two news codes expect msg.obj to be a NewsData, and anything else fails
     * the cast.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FRAGMENT_BACK:
                onBackPressed();
                break;
            case MSG_TO_POCKET:
                toFragment(pocketFragment);
                break;
            case MSG_TO_NEWS:
                toFragment(newsFragment);
                break;
            case MSG_TO_SCAN:
                toFragment(scanFragment);
                break;
            case MSG_NEWS_LIKE:
                toggleNewsLike((NewsData) msg.obj);
                break;
            case MSG_NEWS_POCKET:
                toggleNewsPocket((NewsData) msg.obj);
                break;
            case MSG_TO_SETTING:
                toFragment(settingFragment);
                break;
            case MSG_TO_ACCOUNT:
                toFragment(accountFragment);
                break;
            case MSG_TO_HEALTHY:
                toFragment(healthyFragment);
                break;
            case MSG_TO_HISTORY:
                toFragment(historyFragment);
                break;
            case MSG_TODAY_DRINK:
                // Does not navigate. It calls the reused history fragment directly, whether or not
                // it is the one showing.
                historyFragment.addDrinkToday();
                break;
            case MSG_TO_BLOODPRESSURE:
                toFragment(bloodPressureFragment);
                break;
            case MSG_TO_XZ:
                toFragment(xzFragment);
                break;
            case MSG_TO_XT:
                toFragment(xtFragment);
                break;
            case MSG_TO_ABOUT:
                toFragment(aboutFragment);
                break;
        }
        return false;
    }

    /**
     * Flips the liked flag, adjusts the count and the stored id set, persists the set, sends the
     * new state to the server, then refreshes the fragments. Example: liked false, cntLike 4,
     * newsid 17 becomes liked true, cntLike 5, "17" added, and the request carries flag 1.
     */
    public void toggleNewsLike(NewsData newsData) {
        final MMKV mmkv = MMKV.defaultMMKV();
        String key = Constants.MMKV_KEY_NEWSID_LIKE;
        // With no stored set, the empty HashSet default is returned, so the first like starts from
        // an empty set.
        Set<String> likeSet = mmkv.decodeStringSet(key, new HashSet<String>());
        if (newsData.liked) {
            newsData.cntLike--;
            newsData.liked = false;
            likeSet.remove(String.valueOf(newsData.newsid));
        } else {
            newsData.cntLike++;
            newsData.liked = true;
            likeSet.add(String.valueOf(newsData.newsid));
        }
        // Local state and storage change before the request is sent and are kept whatever the
        // server answers, because the callbacks only print.
        mmkv.encode(key, likeSet);
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format(Constants.SERVICE_NEWS_LIKE,
                        MainGlobal.INSTANCE.getServerHost(), newsData.newsid, newsData.liked ? 1 : 0),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.err.println(error);
            }
        });
        // Volley sends the request asynchronously, so the fragment updates below do not wait for
        // it.
        NetUtil.getInstance().addToRequestQueue(request);
        // The same mutated NewsData object is passed on, so every fragment sees the new flag and
        // count.
        mainFragment.toggleNewsLike(newsData);
        pocketFragment.toggleNewsLike(newsData);
        newsFragment.updateShow();
    }

    /**
     * Same flow as toggleNewsLike, for the pocket flag, its count and the pocketed id set.
     */
    public void toggleNewsPocket(NewsData newsData) {
        final MMKV mmkv = MMKV.defaultMMKV();
        String key_pocket = Constants.MMKV_KEY_NEWSID_POCKET;
        Set<String> pocketSet = mmkv.decodeStringSet(key_pocket, new HashSet<String>());
        if (newsData.pocketed) {
            newsData.cntPocket--;
            newsData.pocketed = false;
            pocketSet.remove(String.valueOf(newsData.newsid));
        } else {
            newsData.cntPocket++;
            newsData.pocketed = true;
            pocketSet.add(String.valueOf(newsData.newsid));
        }
        mmkv.encode(key_pocket, pocketSet);
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format(Constants.SERVICE_NEWS_POCKET,
                        MainGlobal.INSTANCE.getServerHost(), newsData.newsid, newsData.pocketed ? 1 : 0),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.err.println(error);
            }
        });
        NetUtil.getInstance().addToRequestQueue(request);
        mainFragment.toggleNewsPocket(newsData);
        pocketFragment.toggleNewsPocket(newsData);
        newsFragment.updateShow();
    }

    @SuppressWarnings("unchecked")
    private <T extends AFragment> T restored(T fragment) {
        T found = (T) fragmentManager.findFragmentByTag(fragment.getTagName());
        return found != null ? found : fragment;
    }

    /**
     * Replaces whatever is in the container and records a back stack entry named by the tag.
     * Navigating to a fragment already shown adds another entry for it.
     */
    private void toFragment(AFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment, fragment.getTagName());
        transaction.addToBackStack(fragment.getTagName());
        // commit() is asynchronous. Calling it after the activity has saved its state throws
        // IllegalStateException.
        transaction.commit();
        changeStatusBarColor(fragment.getStatusBarColorId());
    }

    private void changeStatusBarColor(int colorId) {
        // Window.setStatusBarColor exists only from API 21. Older devices keep their default bar
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // The bar color set below only takes effect with system bar backgrounds drawn and
            // translucent status cleared.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this, colorId));
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one entry the top screen is popped. Otherwise only the main screen
        // remains, and the home screen is launched so the activity is backgrounded instead of
        // finished.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 1) {
            super.onBackPressed();
            // The pop is asynchronous and the count was read before it, so index count-2 is the
            // entry that becomes the top. Example: for stack main, news, pocket the count is 3,
            // index 1 names news, and news's color is applied. The entry name equals the tag from
            // toFragment, so the tag lookup finds that fragment.
            String fragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 2).getName();
            AFragment aFragment = (AFragment) fragmentManager.findFragmentByTag(fragmentTag);
            int statusBarColorId = aFragment.getStatusBarColorId();
            changeStatusBarColor(statusBarColorId);
        } else {
            //back to system
            Intent home = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK lets the launcher intent start outside this activity's task.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    private void hideNavigation() {
        // The sticky immersive flag lets a swipe show the navigation bar briefly before it hides
        // again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNavigation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs or the shade close, which may have cleared the flags, so
        // they are re-applied.
        if (hasFocus) {
            hideNavigation();
        }
    }
}
