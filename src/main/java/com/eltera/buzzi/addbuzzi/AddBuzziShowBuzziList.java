/*
 * Shows the SSIDs found by the search in a cover-flow list, highlights the selected entry and
 * passes the chosen SSID to the host activity through OnBuzziConnectListener. The list arrives in
 * the fragment arguments under key_buzzi_list and is read in onCreate. onCreate also starts a
 * one-second timer that turns the next button into an animation. Tapping the button cancels that
 * timer, restores the button image and reports the SSID at the selected position.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowSampleAdapter;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;

import java.util.ArrayList;

public class AddBuzziShowBuzziList extends GAFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private final String TAG = this.getClass().getSimpleName();
    private ArrayList<String> mBuzziList = new ArrayList<String>();
    private FancyCoverFlow mFancyCoverFlow;
    private FancyCoverFlowSampleAdapter mFancyCoverFlowSampleAdapter;
    private ImageView mNextStep;
    private CountDownTimer mCountTimer;

    /**
     * Static, so every instance shares it; onDetach clears it only while it still points at this
     * fragment's activity, leaving a callback set by another attached instance in place.
     */
    public static OnBuzziConnectListener mCallback;

    public interface OnBuzziConnectListener
    {
        void onBuzziConnect(String buzziName);
    }

    public enum ConnectResult
    {
        SUCCESS_CONNECT,
        FAILED_CONNECT
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mCallback = (OnBuzziConnectListener) activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnBuzziConnectListener");
        }
    }

    @Override
    public void onDetach()
    {
        if(mCallback == getActivity())
        {
            mCallback = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initBundle();
        initTimer();
    }

    private void initBundle()
    {
        // getArguments() is used without a check, so the fragment must be created with an
        // arguments Bundle; a missing key leaves mBuzziList null and skips only the log.
        mBuzziList = getArguments().getStringArrayList("key_buzzi_list");
        if(mBuzziList != null)
        {
            Log.d(TAG, "mBuzziList:"+mBuzziList.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.add_buzzi_show_buzzi_list, container, false);
        mNextStep = (ImageView) root.findViewById(R.id.next_step_btn);
        
        mFancyCoverFlow = (FancyCoverFlow) root.findViewById(R.id.fancyCoverFlow);
        mFancyCoverFlowSampleAdapter = new FancyCoverFlowSampleAdapter(getActivity(), mBuzziList);
        mFancyCoverFlowSampleAdapter.setIR(true);
        mFancyCoverFlow.setAdapter(mFancyCoverFlowSampleAdapter);
        mFancyCoverFlow.setOnItemSelectedListener(this);
        mNextStep.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        // Cancelling keeps onFinish from swapping in the animation after the tap; the selected
        // position indexes mBuzziList because the adapter was built from that same list.
        mCountTimer.cancel();
        mNextStep.setImageResource(R.drawable.btn_selector_next_step);
        String mChooseBuzziName = mBuzziList.get(mFancyCoverFlow.getSelectedItemPosition());

        Log.d(TAG, "buzziName" + mChooseBuzziName);
        mCallback.onBuzziConnect(mChooseBuzziName);
        sendEvent(ScreenName.getName(TAG), "NextStep");
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Resets every child the cover flow currently holds to the normal background, then gives
        // the selected item's view the focused background, so only that item looks selected.
        for(int i=0; i<parent.getChildCount(); i++)
        {
            View v = parent.getChildAt(i);
            v.findViewById(R.id.buzzi_image_bg).setBackgroundResource(R.drawable.btn_device_item_focus_n);
        }

        view.findViewById(R.id.buzzi_image_bg).setBackgroundResource(R.drawable.btn_device_item_focus_p);
    }

    private void initTimer()
    {
        // Total and interval are both 1000 ms, so onTick does nothing and onFinish fires once,
        // about a second after onCreate; loading_button_next must be an AnimationDrawable for the
        // cast to succeed.
        mCountTimer = new CountDownTimer(1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {}

            @Override
            public void onFinish() {
                Log.d(TAG, "loading_button_next");
                mNextStep.setImageResource(R.drawable.loading_button_next);
                ((AnimationDrawable) mNextStep.getDrawable()).start();
            }
        };

        mCountTimer.start();
    }
}
