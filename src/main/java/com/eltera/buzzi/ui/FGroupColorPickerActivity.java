/*
 * Lets the user pick a colour for a group and returns it as a "#RRGGBB" string. ButterKnife binds
 * the views, and each colour the picker reports is stored and painted onto a preview swatch. Back,
 * from the title bar or the system key, returns the last picked colour in the "KEY_GROUP_COLOR"
 * extra with RESULT_OK.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eltera.buzzi.R;
import com.christophesmet.android.views.colorpicker.ColorPickerView;

public class FGroupColorPickerActivity extends Activity {
    public final String TAG = getClass().getSimpleName();

    /**
     * These fields are filled by the generated FGroupColorPickerActivity_ViewBinding when
     * ButterKnife.bind runs in onCreate, and must not be private for that reason.
     */
    @BindView(R.id.colorPicker) ColorPickerView colorPicker;
    @BindView(R.id.titleTxt) TextView titleTxt;
    @BindView(R.id.nextTxt) TextView nextTxt;
    @BindView(R.id.colorStatusOn)
    View colorStatusOn;

    private GradientDrawable colorStatusOnGradient;
    private GradientDrawable colorStatusOffGradient;

    /**
     * Stays null until the picker reports a colour, so backing out without picking returns a null
     * extra.
     */
    private String chooseColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fgroup_color_picker);

        ButterKnife.bind(this);

        titleTxt.setText(R.string.pick_color_title);
        nextTxt.setVisibility(View.INVISIBLE);

        // The cast requires the swatch's background to be a shape drawable; recolouring it later
        // changes the preview with no new drawable.
        colorStatusOnGradient = (GradientDrawable) colorStatusOn.getBackground();

        colorPicker.setColorListener(new ColorPickerView.ColorListener() {
            @Override
            public void onColorSelected(int colorInt) {
                // The mask drops the alpha byte. For example, 0xFF336699 becomes "#336699", and
                // %06X pads small values such as 0x0000FF to "#0000FF".
                chooseColor = String.format("#%06X", (0xFFFFFF & colorInt));
                colorStatusOnGradient.setColor(colorInt);
            }
        });
    }

    @OnClick(R.id.backTxt)
    public void OnClickBack() {
        Log.d(TAG, "chooseColor:"+chooseColor);
        Intent intent = new Intent();
        intent.putExtra("KEY_GROUP_COLOR", chooseColor);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // OnClickBack sets the result and calls finish() before the default back handling runs.
        OnClickBack();
        super.onBackPressed();
    }
}
