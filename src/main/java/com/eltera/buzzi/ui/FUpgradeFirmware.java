/*
 * Shows a looping firmware-upgrade animation on a portrait screen for at most 30 seconds, then
 * closes itself. The hide button closes it sooner, and the back key is consumed.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eltera.buzzi.R;

public class FUpgradeFirmware extends Activity implements View.OnClickListener {

    private CountDownTimer mCountDown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_firmware);
        Button btn_hide = (Button)findViewById(R.id.btn_hide);
        btn_hide.setOnClickListener(this);
        ImageView upgradingProcess = (ImageView)findViewById(R.id.upgradingProcess);
        final AnimationDrawable mUpgradingAnimation = (AnimationDrawable) upgradingProcess.getBackground();
        mUpgradingAnimation.start();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        countDownTimer();
    }

    @Override
    public void onClick(View v) {
        // The timer is cancelled so that onFinish does not call finish a second time after the
        // screen has closed.
        mCountDown.cancel();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuits on the back key and returns true without calling super, so back is
        // swallowed; other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }


    private void countDownTimer(){
        // Runs for 30000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish closes the
        // screen.
        mCountDown = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }
}
