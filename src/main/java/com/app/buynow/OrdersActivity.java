/*
 * Launcher activity that only sets the orders layout; the tests find both lists inside it by id.
 */
package com.app.buynow;

import android.app.Activity;
import android.os.Bundle;

import com.app.adcity.R;

/** The launcher: my orders above my sales. */
public class OrdersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders);
    }
}
