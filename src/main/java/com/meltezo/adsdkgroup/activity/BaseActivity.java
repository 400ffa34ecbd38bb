package com.meltezo.adsdkgroup.activity;

import android.app.Activity;
import android.os.Bundle;

/** An SDK screen: its layout is set, then initViews() binds it. */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
