/*
 * Shows the screen for a search that found no BUZZI and forwards the user's choice to the host
 * activity, which must implement OnSearchingFailedListener. Each showing and each button press
 * records an event through the inherited sendEvent, keyed by the screen name derived from the
 * class's simple name.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;

public class AddBuzziSearchingFailed extends GAFragment implements View.OnClickListener
{
    private final String TAG = this.getClass().getSimpleName();
    public OnSearchingFailedListener mCallback;
    /**
     * Codes passed to OnSearchingFailed so the activity can tell the OK button (1) from the Try
     * again button (2).
     */
    public final static int OK = 1, TRY_AGAIN = 2;

    public interface OnSearchingFailedListener
    {
        void OnSearchingFailed(int button);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mCallback = (OnSearchingFailedListener) activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnSearchingFailedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.add_buzzi_searching_failed, container, false);
        Button mOk = (Button) root.findViewById(R.id.ok_btn);
        Button mTryAgain = (Button) root.findViewById(R.id.try_again_btn);

        mOk.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	sendEvent(ScreenName.getName(TAG), "SearchBuzziFail");
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the two buttons wired in onCreateView reach here; each sends its event first and
        // then calls the activity with the matching code.
        switch(v.getId())
        {
            case R.id.ok_btn:
            	sendEvent(ScreenName.getName(TAG), "OK");
                mCallback.OnSearchingFailed(OK);
                break;
            case R.id.try_again_btn:
            	sendEvent(ScreenName.getName(TAG), "TryAgain");
                mCallback.OnSearchingFailed(TRY_AGAIN);
                break;
        }
    }
}
