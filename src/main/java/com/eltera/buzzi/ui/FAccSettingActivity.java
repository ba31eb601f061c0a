/*
 * Serves as an account settings screen whose five controls each open another screen. Two of them
 * open the same web view screen, passing different page addresses under the "URL" extra.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltera.buzzi.R;

public class FAccSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting_test_layout);

        findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FAccSettingActivity.this, FConnectNewDeviceActivity.class));
            }
        });

        findViewById(R.id.menu_user_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode "FHomeActivity": exiting the tour only closes it.
                startActivity(new Intent(FAccSettingActivity.this, FUserGuideActivity.class).putExtra("mode", "FHomeActivity"));
                // Finishing here takes this screen off the back stack once the guide opens. None
                // of the other buttons do this.
                finish();
            }
        });

        findViewById(R.id.menu_buy_buzzi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FAccSettingActivity.this, FWebViewActivity.class);
                intent.putExtra("URL", "http://www.vendor.example/buzzi/");
                startActivity(intent);
            }
        });

        findViewById(R.id.menu_about_buzzi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FAccSettingActivity.this, FWebViewActivity.class);
                intent.putExtra("URL", "http://www.vendor.example/about-us/");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out only opens the sign-in screen. This screen is not finished, so it
                // stays on the back stack beneath it.
                Intent intent = new Intent(FAccSettingActivity.this, FSignInActivity.class);
                startActivity(intent);
            }
        });
    }
}
