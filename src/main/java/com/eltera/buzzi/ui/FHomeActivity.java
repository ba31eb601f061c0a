/*
 * Runs the app's home screen: a device list in front, and a sliding menu behind it with account
 * details, external links, firmware-upgrade prompts and a city with its sunrise and sunset times.
 * onCreate points the TLVCommand singleton at this activity and either logs in again or opens the
 * sign-in screen. It then inflates the front and behind layouts, wires the listeners, prepares the
 * list adapter, shows the first-add hint if asked, and loads the cached sun forecast. Each
 * onResume refreshes the menu, starts the remote update timer, registers on EventBus and rebuilds
 * the list from TLVCommand's global devices plus the IR remotes stored in AddIRDBHelper. onStop
 * writes the caches, cancels both timers and unregisters. Between those two calls, EventBus events
 * delivered on the main thread refresh the list, the login state, the firmware notices and the
 * forecast.
 */
package com.eltera.buzzi.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.bee.callback.LoginCallback;
import com.eltera.buzzi.R;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.buzzi.addir.AddIRDBHelper;
import com.eltera.buzzi.event.GetSunForecastEvent;
import com.eltera.buzzi.event.LogInEvent;
import com.eltera.buzzi.event.MultiCommandEvent;
import com.eltera.buzzi.event.UpgradedFWResult;
import com.eltera.buzzi.ui.adapter.ListDeviceHomeAdapter;
import com.eltera.buzzi.zipcode.ZipCodeActivity;
import com.eltera.cloud.Device;
import com.eltera.cloud.SunForecastBean;
import com.eltera.cloud.TLVCommand;
import com.eltera.eventbus.NewFirmwareEvent;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.ScreenName;
import com.eltera.utils.UIUtils;
import com.eltera.utils.WifiUtility;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FHomeActivity extends SlidingActivity{
    /**
     * Every sendEvent call passes this through ScreenName.getName, so the simple class name is the
     * screen name attached to each menu and button event.
     */
    public final String TAG = getClass().getSimpleName();
    private ListView lvLstDevice;
    private ListDeviceHomeAdapter mHomeListAdapter = null;

    /**
     * Rebuilt from scratch by updateHomeItem. Hub devices are keyed by gid and their remotes by
     * gid + name + RC main id. The same map goes to the adapter and, in onStop, to
     * TLVCommand.updateAllCache.
     */
    private Map<String, Device> mDeviceList = new HashMap<String, Device>();
    private TextView mBtnTitleTextView;
    private ImageView mSignOutImage;
    private TextView mUserNameTextView;
    private TextView mUserEmailTextView;
    /**
     * Set only by setSlidingMenuInfo from whether the login token is non-empty. It decides whether
     * sign-out really logs out, and whether onResume checks for an expired session.
     */
    private boolean mIsLogin;
    /**
     * Filled by setSlidingMenuInfo. The verify-email click reads the email from it, and that link
     * is made visible only after this response was found non-null.
     */
    private LoginCallback.LoginResponse mLoginResponse;
    private TextView mVerifyEmailTextView;
    private TextView tvCity;
    private TextView tvCityArrow;
    private TextView tvSunrise;
    private TextView tvSunset;
    private TextView upgradeMessageText;

    private RelativeLayout firmwareReminderLay;
    private TextView firmwareReminderNumberText;
    private RelativeLayout rlCity;

    private long lasttime = 0;
    private int touchcount = 0;
    private boolean blwrite = false;
    private TextView tvNoDevice;
    private AddIRDBHelper mAddIRDBHelper;

    /**
     * Request code for ZipCodeActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int ZIP_RESULT = 888;
    private Timer updateHomeItemTimer;

    /**
     * Extra key under which the zip-code result carries the city name read in onActivityResult.
     */
    public final static String CITY_BY_ZIP = "CITY_BY_ZIP";

    private static int scantimes = 0;

    /**
     * Static reference to the instance that last registered on EventBus in onResume. onDestroy
     * clears it only if it still points at the dying instance, so a newer home instance keeps its
     * reference.
     */
    public static Object msubscriber = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singleton gets this activity as its context before the login checks below call into
        // it.
        TLVCommand.getInstance(this).setContext(this);
        mAddIRDBHelper = new AddIRDBHelper(this);

        // Three cases. Last state logged in but no response in memory: log in again in the
        // background. Last state logged out: the sign-in screen is started, and this activity
        // still builds its views underneath. Logged in with a response already held: nothing to
        // do.
        if (PrefUtility.getLastLoginState(this) && TLVCommand.getInstance(this).getLoginResponse() == null) {
            TLVCommand.getInstance(this).reLogin();
        }else if (!PrefUtility.getLastLoginState(this)) { //if last login state is false, go login activity
            startActivity(new Intent(this, FSignInActivity.class));
        }
        // set the Above View
        setContentView(R.layout.home_screen_layout);

        // set the Behind View
        setBehindContentView(R.layout.account_setting_test_layout);

        findViewById(R.id.btn_menu_toogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "Menu");
                getSlidingMenu().toggle();
            }
        });
        findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "AddBuzzi");
                startActivity(new Intent(FHomeActivity.this, AddBuzzi.class));
            }
        });
        findViewById(R.id.tab_btn_group).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "DevicesTab");
                startActivity(new Intent(FHomeActivity.this, FGroupListActivity.class));
            }
        });
        // The device tab is disabled, so of the two tabs only the group tab reacts here.
        findViewById(R.id.tab_btn_device).setEnabled(false);


        upgradeMessageText = (TextView)findViewById(R.id.upgradeMessageText);
        // Later hides the banner and shows the reminder with its count in the menu. It also stores
        // the shown flag as true, so later NewFirmwareEvents go to the reminder instead of the
        // banner. Update sends the upgrade to every listed device, opens the upgrade screen and
        // resets the flag to false.
        upgradeMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showAlertDialog(FHomeActivity.this, R.string.update_firmware_info, R.string.btn_update, R.string.btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: // for later btn
                                Log.d(TAG, "BUTTON_NEGATIVE:");
                                firmwareReminderLay.setVisibility(View.VISIBLE);
                                updateFirmwareReminderNumber();
                                upgradeMessageText.setVisibility(View.INVISIBLE);
                                PrefUtility.setIsShowedUpgradeMessage(FHomeActivity.this, true);
                                break;
                            case DialogInterface.BUTTON_POSITIVE: // for update btn
                                Log.d(TAG, "BUTTON_POSITIVE:");
                                upgradeFirmware();

                                startActivity(new Intent(FHomeActivity.this, FUpgradeFirmware.class));
                                upgradeMessageText.setVisibility(View.INVISIBLE);
                                PrefUtility.setIsShowedUpgradeMessage(FHomeActivity.this, false);
                                break;
                        }
                    }
                });
            }
        });

        // configureSlidingMenu finds its views in the behind layout, so it must follow
        // setBehindContentView. getBundle runs last because its hint switches the front touch mode
        // to none, overriding the margin mode set in configureSlidingMenu.
        configureSlidingMenu();

        initViewLst();
        getBundle();
    }

    /**
     * Sets the menu's touch and size behaviour, caches the menu views, and wires every menu item,
     * the city row and the logo. It ends by loading the cached sun forecast into the city views
     * found here.
     */
    private void configureSlidingMenu() {


        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // With margin mode on both sides, the menu opens and closes only by dragging from the
        // screen edge, so the list below keeps its own scrolling.
        getSlidingMenu().setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);

        getSlidingMenu().setShadowDrawable(R.drawable.sidemenu_shadow);
        getSlidingMenu().setShadowWidth(50);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // One fifth of the screen width stays visible when the menu is open; on a 1080 px wide
        // screen that leaves 216 px of the home screen showing.
        getSlidingMenu().setBehindOffset(screenWidth / 5);

        getSlidingMenu().setAboveOffset(0);

        mBtnTitleTextView = (TextView) findViewById(R.id.sign_in_out_btn_text);
        mSignOutImage = (ImageView) findViewById(R.id.sign_out_image);
        mUserNameTextView = (TextView) findViewById(R.id.account_name);
        mUserEmailTextView = (TextView) findViewById(R.id.account_email);
        mVerifyEmailTextView = (TextView) findViewById(R.id.account_verify_email_address);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvCityArrow = (TextView) findViewById(R.id.tvCityArrow);
        tvSunrise = (TextView) findViewById(R.id.tvSunrise);
        tvSunset = (TextView) findViewById(R.id.tvSunset);
        firmwareReminderLay = (RelativeLayout)findViewById(R.id.firmwareReminderLay);
        firmwareReminderNumberText = (TextView)findViewById(R.id.firmwareReminderNumberText);
        rlCity = (RelativeLayout)findViewById(R.id.rlCity);

        // Hidden until setSlidingMenuInfo finds the email not yet verified.
        mVerifyEmailTextView.setVisibility(View.INVISIBLE);
        mVerifyEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "VerifyEmail");
                String userEmail = mLoginResponse.email;
                Intent intent = new Intent (FHomeActivity.this, FVerifyEmailAddressActivity.class );
                intent.putExtra("key_email", userEmail);
                startActivity(intent);
            }
        });

        TextView mMenuVersion = (TextView) findViewById(R.id.version);
        try {
            // The label becomes the account_version text, a space, then versionName followed by
            // versionCode in parentheses. If the package lookup fails, the label keeps its layout
            // text.
            String versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName +
                    " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode +")";
            mMenuVersion.setText(getResources().getString(R.string.account_version) + " " + versionInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The menu's add entry opens the same AddBuzzi screen as the home screen's add button.
        findViewById(R.id.menu_add_buzzi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "AddBuzzi");
                startActivity(new Intent(FHomeActivity.this, AddBuzzi.class));
            }
        });

        // The link entries in this menu each hand a fixed web page to whatever app handles
        // ACTION_VIEW, normally the browser.
        findViewById(R.id.menu_user_manual).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "UserManual");
                Uri uri = Uri.parse("http://www.vendor.example/downloads/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        }) ;


        findViewById(R.id.menu_buy_buzzi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "BuyBUZZI");
                Uri uri = Uri.parse("http://www.vendor.example/buzzi/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        }) ;

        findViewById(R.id.menu_about_buzzi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "AboutBLKD");
                Uri uri = Uri.parse("http://www.vendor.example/about-us/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        }) ;

        findViewById(R.id.menu_faq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example/buzzi/#faq");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        }) ;

        // The reminder first closes the menu, then offers the same dialog as the banner. Here
        // Later does nothing, so the reminder stays. Update behaves like the banner's, and hides
        // the reminder for good with GONE.
        firmwareReminderLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSlidingMenu().toggle();
                UIUtils.showAlertDialog(FHomeActivity.this, R.string.update_firmware_info, R.string.btn_update, R.string.btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: // for later btn
                                Log.d(TAG, "BUTTON_NEGATIVE:");
                                break;
                            case DialogInterface.BUTTON_POSITIVE: // for update btn
                                Log.d(TAG, "BUTTON_POSITIVE:");
                                upgradeFirmware();
                                startActivity(new Intent(FHomeActivity.this, FUpgradeFirmware.class));
                                firmwareReminderLay.setVisibility(View.GONE);
                                PrefUtility.setIsShowedUpgradeMessage(FHomeActivity.this, false);
                                break;
                        }
                    }
                });

            }
        });

        // Only a logged-in user is logged out, has all caches cleared and gets the city reset. The
        // sign-in screen opens in both cases, so the same button serves as sign-in when logged
        // out.
        findViewById(R.id.btn_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "SignOut");

                if(mIsLogin)
                {
                    Log.d(TAG, "logout");
                    TLVCommand.getInstance().logout();
                    TLVCommand.getInstance().clearALLCache();
                    resetCity();
                }

                Intent intent = new Intent (FHomeActivity.this, FSignInActivity.class );
                startActivity(intent);
            }
        });

        findViewById(R.id.legal_and_privacy_policy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "LegalPrivacy");
                Uri uri = Uri.parse("http://www.vendor.example/privacy-policy/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }) ;

        findViewById(R.id.menu_contact_us).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "ContactUs");
                Uri uri = Uri.parse("http://www.vendor.example/contact-us/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }) ;

        // The city row and the banner text both open the zip-code screen with ZIP_RESULT, so
        // either path ends in onActivityResult.
        rlCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent (FHomeActivity.this, ZipCodeActivity.class), ZIP_RESULT);
            }
        });
        // Tints the city text and arrow while pressed and restores white on up, outside or cancel.
        // Returning false leaves the event unconsumed, so the click listener above still fires.
        rlCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvCity.setTextColor(getResources().getColor(R.color.sunrise_sunset_color));
                    tvCityArrow.setTextColor(getResources().getColor(R.color.sunrise_sunset_color));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tvCity.setTextColor(Color.WHITE);
                    tvCityArrow.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
        findViewById(R.id.tvBannerTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent (FHomeActivity.this, ZipCodeActivity.class), ZIP_RESULT);
            }
        });
        // twenty quick taps on the logo turn on QC mode
        findViewById(R.id.eltera_logo).setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            long oTime = 0;


            @Override
            public synchronized void onClick(View v) {
                // A gap over 500 ms restarts the count. For example, 19 quick taps, a 600 ms
                // pause, then one tap leaves the count at 1. The 20th tap with no long gap sets
                // the static QC_MODE, which stays true for the rest of the process.
                if (SystemClock.elapsedRealtime() - oTime > 500L) {
                    clickCount = 0;
                }
                oTime = SystemClock.elapsedRealtime();
                clickCount++;
                Log.d(TAG, "Click count : " + clickCount);
                if(clickCount >= 20) {
                    clickCount = 0;
                    TLVCommand.QC_MODE = true;
                }
            }
        });
        updateSunForecastTime();
    }

    /**
     * Sends one upgrade request per entry in TLVCommand's upgrade map, using the peer id and its
     * mapped value. An empty map sends nothing.
     */
    private void upgradeFirmware() {
        Map<String,String> upgradeDevices =
                TLVCommand.getInstance().getUpgradeDevice();
        for(String peerId: upgradeDevices.keySet()) {
            TLVCommand.getInstance().upgradeFirmware(peerId,
                    upgradeDevices.get(peerId));

        }

    }


    /**
     * When TLVCommand holds no login response, this returns early and leaves mIsLogin and every
     * menu view as they were. Otherwise a non-null, non-empty token (compared ignoring case
     * against "") means logged in. Name and email are shown either way, and the verify link is
     * shown only while email_vd is false.
     */
    private void setSlidingMenuInfo() {
        mLoginResponse = TLVCommand.getInstance().getLoginResponse();
        if(mLoginResponse != null)
        {
            String token = mLoginResponse.token;
            String userName = mLoginResponse.username;
            String userEmail = mLoginResponse.email;
            boolean userEmail_vd = mLoginResponse.email_vd;

            if(token != null && !token.equalsIgnoreCase(""))		// Login
            {
                Log.d(TAG, "IsLogin");
                mIsLogin = true;
                mBtnTitleTextView.setText(R.string.account_sign_out_label);
                mSignOutImage.setVisibility(View.VISIBLE);
            }
            else     	// Logout
            {
                Log.d(TAG, "IsLogout");
                mIsLogin = false;
                mBtnTitleTextView.setText(R.string.account_sign_in_label);
                mSignOutImage.setVisibility(View.GONE);
            }
            mUserNameTextView.setText(userName);
            mUserEmailTextView.setText(userEmail);
            if(userEmail_vd)
            {
                mVerifyEmailTextView.setVisibility(View.INVISIBLE);
            }
            else
            {
                mVerifyEmailTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the device list to a new adapter and gives the adapter the app's versionName, or null
     * if the package lookup throws.
     */
    private void initViewLst() {
        Log.e(TAG, "initViewLst()");
        lvLstDevice = (ListView) findViewById(R.id.lvLstDevice);
        tvNoDevice = (TextView)findViewById(R.id.tvNoDevice);
        mHomeListAdapter = new ListDeviceHomeAdapter(this);
        String appVersion = null;
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        mHomeListAdapter.setAppVer(appVersion);
        lvLstDevice.setAdapter(mHomeListAdapter);
    }

    /**
     * Runs only when the launching intent sets first_add_buzzi. It shows the remote-access hint
     * overlay with the new device's name and blocks the menu drag until OK is tapped.
     */
    private void getBundle() {
        boolean result = getIntent().getBooleanExtra("first_add_buzzi", false);
        Log.d(TAG, "first add buzzi:"+result);
        if(result)
        {
            String deviceName = getIntent().getStringExtra("device name");
            final ImageView imgRemoteHint = (ImageView)findViewById(R.id.img_remote_access_hint);
            imgRemoteHint.setVisibility(View.VISIBLE);
            final Button btnOkHint = (Button)findViewById(R.id.btn_ok_hint);
            btnOkHint.setVisibility(View.VISIBLE);
            final TextView tvRemoteHint = (TextView)findViewById(R.id.tv_remote_hint);
            tvRemoteHint.setVisibility(View.VISIBLE);
            final LinearLayout llTvRemoteHint = (LinearLayout)findViewById(R.id.layout_tv_remote_hint);
            llTvRemoteHint.setVisibility(View.VISIBLE);

            //	Set text size
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int scrwidth = size.x;
            int scrheight = size.y;
            short isLowResPhone = 1; //1: medium resolution; 2: above 1920; 0: below 1080
            // The below-1080 check runs second, so it wins. For example, 720x1280 gives 0 because
            // the width is under 1080, 1080x1920 gives 1, and 1440x2560 gives 2.
            if(scrwidth > 1920 || scrheight > 1920) {
                isLowResPhone = 2;
            }
            if(scrwidth < 1080 || scrheight < 1080) {
                isLowResPhone = 0;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Density 1.0 corresponds to 160 dpi, so density 2.0 gives 320. Text sizes change only
            // at 320 dpi or below, and only for classes 1 and 2; class 0 and denser screens keep
            // the layout's sizes.
            int densityDpi = (int) (metrics.density * 160f);
            if(densityDpi <= 320 && isLowResPhone > 0) {
                if(isLowResPhone == 1) {
                    tvRemoteHint.setTextSize(getResources().getDimension(R.dimen.medium_text_size));
                    LinearLayout ll_hint = (LinearLayout)findViewById(R.id.layout_tv_remote_hint_top);
                    android.widget.LinearLayout.LayoutParams ll_hint_param =
                            (android.widget.LinearLayout.LayoutParams)ll_hint.getLayoutParams();
                    // For class 1, the top part of the hint layout gets weight 0.45, which sets
                    // its share of the space the parent divides by weight.
                    ll_hint_param.weight = 0.45f;
                    ll_hint.setLayoutParams(ll_hint_param);
                } else if(isLowResPhone == 2) {
                    tvRemoteHint.setTextSize(getResources().getDimension(R.dimen.xlarge_text_size));
                }
            }

            tvRemoteHint.setText(deviceName);
            //disable showing slide back
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            // The empty listener makes the hint image clickable, so it takes taps that would
            // otherwise reach the list beneath the overlay.
            imgRemoteHint.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // OK restores margin touch so the menu can open again, and removes all four hint views
            // from the layout.
            btnOkHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //enable showing slide back
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    btnOkHint.setVisibility(View.GONE);
                    imgRemoteHint.setVisibility(View.GONE);
                    tvRemoteHint.setVisibility(View.GONE);
                    llTvRemoteHint.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e(TAG, "onPostCreate");

        Log.d(TAG, "Chay vao day onPostCreate ::::"+getIntent().getBooleanExtra("isHome", false));
        if(getIntent().getBooleanExtra("isHome", false)){
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    toggle();
                }
            });


        }

        if(getIntent().getBooleanExtra("open_alexa", false)){
            Uri uri = Uri.parse("https://www.amazon.com/dp/B06XK2XPPJ/ref=sr_1_1?s=digital-skills&ie=UTF8&qid=1492570410&sr=1-1&keywords=BUZZI");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        setSlidingMenuInfo();
        updateFirmwareReminderNumber();

        // Started on every resume. onStop cancels it together with the local update timer.
        TLVCommand.getInstance().startRemoteUpdateTimer();

        // EventBus throws if the same subscriber registers twice, so this registers only when
        // needed and records the instance in msubscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            msubscriber = this;
            EventBus.getDefault().register(msubscriber);
        }

        // A stored session is renewed only when logged in and TLVCommand reports it expired.
        if(true == mIsLogin)
        {
            if(true == TLVCommand.getInstance().isExpirated())
            {
                TLVCommand.getInstance().reLogin();
            }
        }

        // Rebuilds the list each time the screen returns, because devices can change while other
        // screens are in front.
        updateHomeItem();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {

        TLVCommand.getInstance().updateAllCache(mDeviceList);
        TLVCommand.getInstance().updateBindingListCache();

        TLVCommand.getInstance().cancelLocalUpdateTimer();
        TLVCommand.getInstance().cancelRemoteUpdateTimer();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        if (msubscriber == this) {
            msubscriber = null;
        }
        super.onDestroy();
    }

    /**
     * Every MultiCommandEvent causes a full list rebuild from TLVCommand's global devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MultiCommandEvent event) {
        if(EventBus.getDefault().isRegistered(this)){
            updateHomeItem();
        }
    }

    /**
     * Refreshes the menu for the new login state. If a forecast is held and getSunTimeBeanIndex
     * returns -1, which updateSunForecastTime also treats as no matching entry, it waits 3000 ms.
     * Then it asks again for the same city, zip code and time zone, but only if a login response
     * exists by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogInEvent event) {
        Log.d(TAG, "LogInEvent login success:"+event.isLogInSuccess);
        setSlidingMenuInfo();

        final TLVCommand tlvCommand = TLVCommand.getInstance();
        final SunForecastBean sunForecastBean = tlvCommand.getSunForecastBean();
        if(sunForecastBean == null) return;

        int index = tlvCommand.getSunTimeBeanIndex(sunForecastBean);
        if(index == -1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(tlvCommand.getLoginResponse() != null) {
                        Log.d(TAG, "Sun forecast time is expiration");
                        tlvCommand.getSunForecastByZip(
                                sunForecastBean.getCity(),
                                sunForecastBean.getZipCode(),
                                sunForecastBean.getTimeZone()
                        );
                    }
                }
            },3000);
        }
    }

    /**
     * If the shown flag is false (no Later tap yet), the banner appears. Otherwise the menu
     * reminder appears with the current count of devices awaiting upgrade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewFirmwareEvent event) {
        if(!PrefUtility.getIsShowedUpgradeMessage(this)) {
            upgradeMessageText.setVisibility(View.VISIBLE);
        }else {
            firmwareReminderLay.setVisibility(View.VISIBLE);
            updateFirmwareReminderNumber();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UpgradedFWResult event) {
        if(event == null || event.result == null) return;
        String deviceName = "";
        String fw_version = "";
        try {
            JSONObject jObject = new JSONObject(event.result);
            if(jObject.getString("deviceName") != null) {
                deviceName = jObject.getString("deviceName");
            }
            if(jObject.getString("fw_version") != null) {
                fw_version = jObject.getString("fw_version");
            }
            Toast.makeText(this,"Device " + deviceName+" upgraded to firmware version "+fw_version+" successfully!", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Sticky: a forecast that answered while home was stopped comes when it registers again.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(GetSunForecastEvent event) {
        // Removing the sticky copy stops the same forecast being delivered again at the next
        // registration in onResume.
        EventBus.getDefault().removeStickyEvent(event);
        // Uses the date index already stored in the bean to pick the day, and sets only sunrise
        // and sunset; the city text comes from onActivityResult or the cached forecast.
        SunForecastBean sunForecastBean = event.mSunForecastBean;
        SunForecastBean.SunTimeBean[] sunTimeBean = sunForecastBean.getSunTimeBean();
        Log.d(TAG, "GetSunForecastEvent success, getSunrise: " + sunTimeBean[sunForecastBean.getDateIndex()].get24FormatSunrise());
        Log.d(TAG, "GetSunForecastEvent success, getSunset: " + sunTimeBean[sunForecastBean.getDateIndex()].get24FormatSunset());
        showSunsetSunrise(true);
        showDefaultTryIt(false); //show city result
        tvSunrise.setText(sunTimeBean[sunForecastBean.getDateIndex()].getSunrise());
        tvSunset.setText(sunTimeBean[sunForecastBean.getDateIndex()].getSunset());

        // Asks TLVCommand to update its forecast cache once the times are on screen.
        TLVCommand.getInstance().updateSunForecstCache();
    }

    /**
     * INVISIBLE instead of GONE keeps the row's layout space, so the city text does not shift when
     * the times hide.
     */
    private void showSunsetSunrise(boolean show) {
        tvSunrise.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        tvSunset.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
    private void showDefaultTryIt(boolean show) {
        findViewById(R.id.tvBannerTxt).setVisibility(show ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Copies TLVCommand's global devices and rebuilds mDeviceList. A paired device without a name
     * is named by its MAC. Any device with both MAC and name is listed under its gid. Its stored
     * IR remotes are added too, unless the phone is joined to that device's own network while
     * AP_MODE is off.
     */
    private void updateHomeItem() {
        final Map<String,Device> homeItemList=new HashMap<String,Device>();

        mDeviceList.clear();
        homeItemList.clear();
        homeItemList.putAll(TLVCommand.getInstance().getGlobalDevices());

        String tmpSSID="";
        String currentSSID= "";
        // Android reports the SSID wrapped in double quotes, which the comparison below strips. A
        // null SSID becomes "" so the comparison cannot throw.
        if(getBaseContext() != null) {
            if(WifiUtility.getCurrentSsid(getBaseContext())==null)
                currentSSID = "";
            else
                currentSSID = WifiUtility.getCurrentSsid(getBaseContext());
        }

        for (Map.Entry<String, Device> entry : homeItemList.entrySet()) {
            Device globalCache = entry.getValue();

            if(globalCache != null && globalCache.getName()== null && globalCache.isPaired()){
                globalCache.setName(globalCache.getMac());
            }

            if(globalCache != null && globalCache.getMac() != null && globalCache.getName() != null) {
                tmpSSID = "";
                mDeviceList.put(globalCache.getGid(), globalCache);
                if(globalCache.getMac().length() > 6 ) {
                    // The device's own network name is BUZZI- plus the last six MAC characters; a
                    // MAC of AABBCC112233 gives BUZZI-112233. A MAC of six characters or fewer
                    // leaves it "", which then matches an empty current SSID, so remotes are
                    // skipped when there is no Wi-Fi.
                    tmpSSID = "BUZZI-" + globalCache.getMac().substring(globalCache.getMac().length() - 6, globalCache.getMac().length());
                }

                // show BUZZI remote
                // don't show itself in AP mode when scanning
                if (globalCache != null && globalCache.getName()!=null && globalCache.getName().length() > 0 && (TLVCommand.AP_MODE || (!currentSSID.replaceAll("\"","").equalsIgnoreCase(tmpSSID)))) {
                    ArrayList<Device> RCList =  mAddIRDBHelper.getAvailableIRRCList(globalCache.getGid(), globalCache.getName());
                    if (RCList != null) {
                        for (Device RCdevice : RCList) {
                            Log.d(TAG, "RCdevice:" + RCdevice);
                            // A remote with the same gid, name and RC main id as another
                            // overwrites it in the map.
                            mDeviceList.put(globalCache.getGid() + RCdevice.getName() + RCdevice.getRCMainId(), RCdevice);
                        }
                    }
                }
            }
        }

        // Callers here run on the main thread, so runOnUiThread runs the update at once instead of
        // queueing it.
        runOnUiThread(new mSetSourceRunnable(mDeviceList));
    }

    /**
     * Hands the rebuilt map to the adapter and switches between the list and the no-device text.
     */
    private class mSetSourceRunnable implements Runnable {
        Map<String, Device> list;
        mSetSourceRunnable(Map<String, Device> list) {
            this.list = list;
        }
        @Override
        public void run() {
            mHomeListAdapter.setSource(list);

            String currentNetworkSSID = WifiUtility.getCurrentSsid(FHomeActivity.this);
            if(currentNetworkSSID != null){
                currentNetworkSSID = currentNetworkSSID.replace("\"", "");

            }

            // The no-device text shows only in place of an empty list. In QC mode the list stays
            // visible even when empty.
            tvNoDevice.setVisibility(View.GONE);
            if(TLVCommand.QC_MODE) {
                lvLstDevice.setVisibility(View.VISIBLE);
            }
            else if(list.isEmpty()){
                lvLstDevice.setVisibility(View.GONE);
                tvNoDevice.setVisibility(View.VISIBLE);

            }else{
                lvLstDevice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the cached forecast asynchronously and stores it in TLVCommand. If getSunTimeBeanIndex
     * finds a matching day, that index replaces the stored date index; on -1 the stored index is
     * kept. It then shows city, sunrise and sunset. On failure, for example nothing cached, the
     * times hide and the banner asks for a city.
     */
    private void updateSunForecastTime() {
        Reservoir.getAsync("KEY_SUN_FORECAST_CACHE", SunForecastBean.class, new ReservoirGetCallback<SunForecastBean>() {
            @Override
            public void onSuccess(SunForecastBean sunForecastBean) {
                TLVCommand.getInstance().setSunForecastBean(sunForecastBean);
                SunForecastBean.SunTimeBean[] sunTimeBean = sunForecastBean.getSunTimeBean();
                int dateIndex = TLVCommand.getInstance().getSunTimeBeanIndex(sunForecastBean);
                Log.d(TAG, "dateIndex:" + dateIndex);
                if(dateIndex != -1) { //update time from cache
                    sunForecastBean.setDateIndex(dateIndex);
                }

                Log.d(TAG, String.format("GetSunForecast onSuccess city:%s, rise:%s, set:%s",
                        sunForecastBean.getCity(),
                        sunTimeBean[sunForecastBean.getDateIndex()].get24FormatSunrise(),
                        sunTimeBean[sunForecastBean.getDateIndex()].get24FormatSunset()));
                showSunsetSunrise(true);
                showDefaultTryIt(false); //set city
                tvCity.setText(sunForecastBean.getCity());
                tvSunrise.setText(sunTimeBean[sunForecastBean.getDateIndex()].getSunrise());
                tvSunset.setText(sunTimeBean[sunForecastBean.getDateIndex()].getSunset());
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "GetSunForecast onFailure");
                showSunsetSunrise(false);
                showDefaultTryIt(true); //clear city
            }
        });
    }

    /**
     * Shows the number of devices in the upgrade map; three entries display "3".
     */
    private void updateFirmwareReminderNumber() {
        Map<String,String> upgradeDevice=TLVCommand.getInstance().getUpgradeDevice();
        firmwareReminderNumberText.setText(""+upgradeDevice.size());
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Acts only on a ZIP_RESULT with RESULT_OK and non-null data. The times are hidden and the
     * chosen city shown; the times come back when a GetSunForecastEvent or the cached forecast
     * shows them. A cancelled pick or null data changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null) {
            switch (requestCode) {
                case ZIP_RESULT:
                    if(resultCode == RESULT_OK) {
                        showSunsetSunrise(false);
                        showDefaultTryIt(false); //set not empty city
                        String city = data.getStringExtra(CITY_BY_ZIP);
                        tvCity.setText(city);
                    }
                    break;
            }
        }
    }

    /**
     * Used on sign-out: hides the times, puts the default label back in the city text and shows
     * the banner again, all posted to the UI thread.
     */
    private void resetCity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSunsetSunrise(false);
                tvCity.setText(R.string.sunrise_sunset);
                showDefaultTryIt(true); //clear city
            }
        });
    }
}
