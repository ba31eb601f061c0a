/*
 * A non-cancelable dialog that plays a looping frame animation taken from the loading image's
 * background, with an optional text line. show starts the animation before the dialog appears, and
 * dismiss stops it before the dialog closes. Both constructors load the same layout and style and
 * differ only in setting and revealing the text.
 */
package com.eltera.buzzi.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;

public class ProgressDialog extends Dialog {
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private AnimationDrawable mLoadingAnimation;

    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.progress_dialog_layout);
        setCancelable(false);

        loadingImage = (ImageView) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        // The background must be an AnimationDrawable or this cast throws; a null background
        // leaves the field null.
        mLoadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }
    
    public ProgressDialog(Context context, String progressText) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.progress_dialog_layout);
        setCancelable(false);

        loadingImage = (ImageView) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setText(progressText);
        // Only this constructor makes the text visible; the other keeps the layout's own
        // visibility.
        loadingText.setVisibility(View.VISIBLE);
        mLoadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }

    @Override
    public void show() {
        // Guards against a layout whose image has no background.
        if (mLoadingAnimation != null) {
            mLoadingAnimation.start();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (mLoadingAnimation != null) {
            mLoadingAnimation.stop();
        }
        super.dismiss();
    }
}
