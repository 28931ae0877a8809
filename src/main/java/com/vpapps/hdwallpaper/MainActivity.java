package com.vpapps.hdwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;

import app.agreement.AgreementPopup;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SPUtils.getInstance().getBoolean("needShow", true)) {
            // The popup needs a window token, so it is shown once the decor view is attached.
            final View anchor = getWindow().getDecorView();
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    new AgreementPopup().show(MainActivity.this, anchor, MainActivity.this);
                }
            });
        }
    }
}
