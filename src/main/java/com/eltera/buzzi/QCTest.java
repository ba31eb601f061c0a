/*
 * Runs a device quality-check screen where buttons 1 to 5 send testCommand with that number and
 * button 6 clears the result box and asks for a test report. Both go to the shared TLVCommand
 * instance for the device id taken from the launching intent. Replies come back through
 * mCallbackHandler, which is registered in onResume and removed in onPause, so results are only
 * delivered while the screen is in the foreground. Only a successful report changes the screen, by
 * writing its text into the result box.
 */
package com.eltera.buzzi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.cloud.Define;
import com.eltera.cloud.TLVCommand;

public class QCTest extends Activity
  implements View.OnClickListener
{
  private TLVCommand mTLVCommand;
  private Button mBtn_item1 = null;
  private Button mBtn_item2 = null;
  private Button mBtn_item3 = null;
  private Button mBtn_item4 = null;
  private Button mBtn_item5 = null;
  private Button mBtn_item6 = null;
  private EditText mEdit_result = null;
  private ImageView mImg_back = null;
  private String deviceId;
  /**
   * Message codes are compared with the ordinals of Define.CallbackState values. Test-command
   * success or failure and report failure are received but change nothing. On report success,
   * msg.obj's string form replaces the result text.
   */
  @SuppressLint({"HandlerLeak"})
  private final Handler mCallbackHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      if ((msg.what != Define.CallbackState.TEST_CMD_SUCCESS.ordinal()) && (msg.what != Define.CallbackState.TEST_CMD_FAILURE.ordinal()))
      {
        if (msg.what == Define.CallbackState.TEST_REPORT_SUCCESS.ordinal())
          QCTest.this.mEdit_result.setText(msg.obj.toString());
        else if (msg.what == Define.CallbackState.TEST_REPORT_FAILURE.ordinal())
        {
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle state)
  {
    super.onCreate(state);
    setContentView(R.layout.qc_test);
    // The same TLVCommand instance is used elsewhere, so the callback set on it here replaces any
    // callback another screen had set.
    this.mTLVCommand = TLVCommand.getInstance();
    this.mBtn_item1 = ((Button)findViewById(R.id.item1));
    this.mBtn_item2 = ((Button)findViewById(R.id.item2));
    this.mBtn_item3 = ((Button)findViewById(R.id.item3));
    this.mBtn_item4 = ((Button)findViewById(R.id.item4));
    this.mBtn_item5 = ((Button)findViewById(R.id.item5));
    this.mBtn_item6 = ((Button)findViewById(R.id.item6));
    this.mEdit_result = ((EditText)findViewById(R.id.result));
    this.mImg_back = ((ImageView)findViewById(R.id.btn_left));
    FontizeTextView mText_title = ((FontizeTextView)findViewById(R.id.title));
    this.mBtn_item1.setOnClickListener(this);
    this.mBtn_item2.setOnClickListener(this);
    this.mBtn_item3.setOnClickListener(this);
    this.mBtn_item4.setOnClickListener(this);
    this.mBtn_item5.setOnClickListener(this);
    this.mBtn_item6.setOnClickListener(this);
    this.mImg_back.setOnClickListener(this);
    mText_title.setText("QC Mode");
    // Invisible, so the right-hand title button keeps its space but is hidden.
    findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
    // With no extras, deviceId stays null and is still passed to every test call.
    if ((getIntent() != null) && (getIntent().getExtras() != null))
      this.deviceId = getIntent().getExtras().getString("deviceId");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.mTLVCommand.setCallback(this.mCallbackHandler);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    this.mTLVCommand.setCallback(null);
  }

  @Override
  public void onClick(View btn) {
    if (btn == this.mBtn_item1)
      this.mTLVCommand.testCommand(this.deviceId, 1);
    else if (btn == this.mBtn_item2)
      this.mTLVCommand.testCommand(this.deviceId, 2);
    else if (btn == this.mBtn_item3)
      this.mTLVCommand.testCommand(this.deviceId, 3);
    else if (btn == this.mBtn_item4)
      this.mTLVCommand.testCommand(this.deviceId, 4);
    else if (btn == this.mBtn_item5)
      this.mTLVCommand.testCommand(this.deviceId, 5);
    else if (btn == this.mBtn_item6) {
      // Cleared before the request so a previous report is not mistaken for the new one.
      this.mEdit_result.setText("");
      this.mTLVCommand.testReport(this.deviceId);
    } else if (btn == this.mImg_back) {
      // The callback is detached on this back path before finishing, and again on pause.
      this.mTLVCommand.setCallback(null);
      finish();
    }
  }
}
