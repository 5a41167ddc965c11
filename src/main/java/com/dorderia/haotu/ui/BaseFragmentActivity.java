package com.dorderia.haotu.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's activities that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
