/*
 * Finds out whether the phone is already on a BUZZI access point and, if not, searches for nearby
 * ones, then reports a name and an SSID list to the host activity through
 * OnSearchingFinishListener. onResume starts the loading animation and checks the current SSID. A
 * match reports at once; otherwise getBuzziList starts a worker thread that polls scan results.
 * The UI thread and the worker share mIsPause, mSearchThread and mBuzziList, and pausing or
 * starting a newer search makes a running worker stop without reporting.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;
import com.eltera.utils.WifiUtility;

import java.util.ArrayList;
import java.util.List;

public class AddBuzziSearchingBuzzi extends GAFragment
{
    private final String TAG = this.getClass().getSimpleName();
    private OnSearchingFinishListener mCallback;
    private String mBuzziName;
    /**
     * Filled with SSIDs by the worker thread and handed to the callback as is; it is cleared at
     * the start of each search, not on the already-connected path.
     */
    private ArrayList<String> mBuzziList = new ArrayList<String>();
    /**
     * Pause before each scan poll; with RETRY_WIFI_MAX_COUNT at 3, a search that finds nothing
     * reports an empty list after about 3 × 5000 = 15000 ms.
     */
    private static final int WAITING_TIME_GET_WIFI = 5000;
    private static final int RETRY_WIFI_MAX_COUNT = 3;
    private AnimationDrawable mLoadingDrawable;
    /**
     * Both fields are volatile because the UI thread writes them and the worker's loop reads them;
     * mSearchThread names the only worker allowed to fill the list and report.
     */
    private volatile boolean mIsPause;
    private volatile Thread mSearchThread;

    public interface OnSearchingFinishListener
    {
        void OnSearchingFinish(String buzziName, ArrayList<String> buzziList);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mCallback = (OnSearchingFinishListener) activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnSearchingFinishListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.add_buzzi_searching_buzzi, container, false);
        ImageView mLoadingAnimation = (ImageView) root.findViewById(R.id.searching_img);
        mLoadingDrawable = (AnimationDrawable) mLoadingAnimation.getBackground();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();

        if(!mLoadingDrawable.isRunning())
            mLoadingDrawable.start();

        mIsPause = false;
        if(ConnectBUZZIOrNot())
        {
            Log.d(TAG, "connect to BUZZI already");
            mCallback.OnSearchingFinish(mBuzziName, mBuzziList);
        }
        else
        {
            Log.d(TAG, "getBuzziList()");
            getBuzziList();
            Log.d(TAG, "getBuzziList() finish!");
        }
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause");
        mIsPause = true;
        if (mLoadingDrawable.isRunning()) {
            mLoadingDrawable.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    //return value indicate whether the phone is connect to BUZZI already
    private boolean ConnectBUZZIOrNot()
    {
        //SSID = BUZZI-1234566
        String currentSSID = WifiUtility.getCurrentSsid(getActivity());
        // Quotes are stripped and a null SSID becomes empty, so the substring test below never
        // sees null; for example "BUZZI-1234566" in quotes becomes BUZZI-1234566.
        if (currentSSID != null) {
        	currentSSID = currentSSID.replace("\"", "");
        } else {
        	currentSSID = "";
        }
       
        Boolean result;
        // The marker may appear anywhere in the SSID, not only at its start; a miss resets
        // mBuzziName to empty, which is the name the search path later reports.
        if(currentSSID.indexOf("BUZZI-") >= 0 || currentSSID.indexOf("BUZZILGT-") >= 0)
        {
            mBuzziName = currentSSID;
            result = true;
        }
        else
        {
            mBuzziName = "";
            result = false;
        }

        Log.d(TAG, "mBuzziName:"+mBuzziName);
        return result;
    }

    private void getBuzziList() {
        mBuzziList.clear();

        //
        //add new thread
        //the current thread is responsible for UI.
        //
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // Everything in run executes on the worker thread, so the sleeps never block the
                // UI, and the final callback also arrives on this thread.
                WifiUtility.getAndroidBUZZIWifiList(getActivity());
                int count = 0;
                boolean isFinish = false;
                List<ScanResult> scanResultList = new ArrayList<ScanResult>();

                Log.d(TAG, "scanResultList");
                //scanResultList is empty while retry 3 times, we can confirm there has no BUZZI nearby
                do
                {
                    // Each pass sleeps first and then reads the results; the loop ends on the
                    // first non-empty list, after the third pass, on pause, or once a newer search
                    // replaced this thread. Example: empty, empty, then two results ends after
                    // pass 3 with two SSIDs.
                    SystemClock.sleep(WAITING_TIME_GET_WIFI);       //waiting 5 seconds
                    scanResultList = WifiUtility.getWifiScanResults();
                    if(scanResultList.size() > 0)
                        isFinish = true;

                    count++;        //getting list count

                    //while retry 3 times and get nothing, stop the loop
                    if(count >= RETRY_WIFI_MAX_COUNT)
                        isFinish = true;

                }while(!isFinish && (!mIsPause) && mSearchThread == this);

                Log.d(TAG, "scanResultList "+scanResultList.size());

                if(scanResultList.size() > 0 && mSearchThread == this)
                {
                    for(ScanResult buzzi : scanResultList)
                    {
                        mBuzziList.add(buzzi.SSID);
                    }
                }

                // Nothing is reported after onPause or once a newer search has started; the next
                // onResume runs a fresh check instead.
                if(!mIsPause && mSearchThread == this)
                {
                    if (mLoadingDrawable.isRunning()) {
                        mLoadingDrawable.stop();
                    }
                    Log.d(TAG, " mLoadingAnimation.removeCallbacks(mLoading)");

                    // mBuzziList has content if buzzi which was powered on found
                    mCallback.OnSearchingFinish(mBuzziName, mBuzziList);
                }
            }
        };
        mSearchThread = thread;
        thread.start();
    }
}
