/*
 * Runs the app against the order server with the sample orders, signs in, builds the activity and
 * prints each list row by row: item name, badge and date. It also provides signIn and idleUntil,
 * which OrdersTest imports, so both share the same sign-in and waiting rules.
 */
package com.app.buynow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adcity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.OrderServer;

/**
 * The start: runs the app under Robolectric, its host here, against the order server stub with the
 * sample data of stubs/shop, signed in as the user given by -Duser (1 when not given), and prints
 * what each list shows. Only the host's part: the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Path folder = Path.of("stubs/shop");
        // The same folder gives the orders file and the pictures the server sends.
        OrderServer server = new OrderServer(Files.readString(folder.resolve("orders.json")), folder);
        // Set before the activity exists, so its first requests already go to this server.
        System.setProperty("shop.url", server.url());
        signIn(System.getProperty("user", "1"));
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        for (int id : new int[] {R.id.orders, R.id.sales}) {
            View screen = activity.findViewById(id);
            // Waits until loading has finished for this list, whether it succeeded or failed.
            idleUntil(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
            ListView list = screen.findViewById(R.id.listView);
            System.out.println(id == R.id.orders ? "My orders:" : "My sales:");
            if (screen.findViewById(R.id.nullLay).getVisibility() == View.VISIBLE)
                System.out.println("  (empty view)");
            for (int n = 0; n < list.getCount(); n++) {
                // getView builds every row, not only those laid out on screen, so the whole list
                // is printed.
                View row = list.getAdapter().getView(n, null, list);
                System.out.println("  " + text(row, R.id.itemname) + " | " + text(row, R.id.orderstatus)
                        + " | " + text(row, R.id.time));
            }
        }
        server.stop();
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden views print as "-", so a missing badge is visible in the output.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** Saves the user's id as sign-in would; null signs out. */
    static void signIn(String userId) {
        // commit writes synchronously, so the id is stored before the next activity reads it; a
        // null value removes the key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).commit();
    }

    /** Lets the main looper run, as the device would, until done holds (10 s at the most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. A timeout does not fail here; the caller's own
        // assertion reports it.
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            // Advances the simulated clock and runs the main-looper tasks now due, such as
            // delivered responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time for the network threads and the server, which the simulated clock does not
            // drive.
            Thread.sleep(50);
        }
    }
}
