package com.app.buynow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.app.adcity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsBothScreensLoadingTheirFirstPage() {
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        for (int id : new int[] {R.id.orders, R.id.sales}) {
            View screen = activity.findViewById(id);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.listView).getVisibility());
        }
    }
}
