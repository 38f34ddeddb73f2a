/*
 * Detail screen that shows the passed order's item name and status as two lines of text.
 */
package com.app.buynow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

/** Shows the order that a list hands on in the extra "data". */
public class OrderDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<?, ?> order = (HashMap<?, ?>) getIntent().getSerializableExtra("data");
        TextView view = new TextView(this);
        // A key missing from the map gives null, which string concatenation prints as "null".
        view.setText(order.get("itemname") + "\n" + order.get("status"));
        setContentView(view);
    }
}
