package com.zendalin.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments (car details, order details).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
