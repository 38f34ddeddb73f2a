/*
 * Robolectric tests that run OrdersActivity against a local OrderServer loaded with a fixed set of
 * orders. They check both lists: paging, status badges, empty and error states, pull to refresh,
 * detail taps and the parser. Before any activity is built, each test starts a fresh server,
 * points the app at it through the shop.url property and signs in as user 7, so the app's requests
 * reach the server. Network work runs in real time while the looper is driven by hand, so
 * assertions first wait through idleUntil or rows. Tests that read System.err redirect it into
 * log, and stopServer puts it back.
 */
package com.app.buynow;

import static com.app.buynow.Start.idleUntil;
import static com.app.buynow.Start.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.adcity.R;
import com.app.utils.OrderParser;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import shop.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Order n gets STATUSES[n % 8], so each page of eight rows covers every status once in this
     * order.
     */
    private static final String[] STATUSES = {"shipped", "delivered", "paid", "claimed", "cancelled", "processing", "pending", "returned"};
    private OrderServer server;
    /**
     * Kept as a field so a test can start a second server with the same data.
     */
    private final JSONArray orders = new JSONArray();
    /** The error stream, where the app logs what it catches, as a test that reads it captures it. */
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * User 7 sells items 0 to 7 and buys items 8 to 32 (item 9 without a date); items 33 and 34 are
     * user 9's broken rows.
     */
    @Before
    public void startServer() throws Exception {
        // Items 0 to 7 have seller 7, and items 8 to 32 (25 rows) have buyer 7. Sale dates are one
        // day (86400 s) apart per item, so item 8 is eight days after item 0, and item 9 gets an
        // empty date.
        for (int n = 0; n < 33; n++)
            orders.put(new JSONObject().put("buyer", n < 8 ? "8" : "7").put("seller", n < 8 ? "7" : "8")
                    .put("itemname", "Item " + n).put("status", STATUSES[n % 8]).put("image", "item.png")
                    .put("saledate", n == 9 ? "" : String.valueOf(1767268800L + n * 86400L)));
        // Item 33 has no status and no saledate; the user 9 test expects binding it to fail and be
        // logged as a NullPointerException.
        orders.put(new JSONObject().put("buyer", "9").put("seller", "8").put("itemname", "Item 33"));
        // Item 34's saledate is not a number, the case behind the expected NumberFormatException.
        orders.put(new JSONObject().put("buyer", "9").put("seller", "8").put("itemname", "Item 34")
                .put("status", "shipped").put("saledate", "soon"));
        server = new OrderServer(orders.toString(), Path.of("stubs/shop"));
        // Must be set before the first request, because the application's URL rewriter reads this
        // property on every request.
        System.setProperty("shop.url", server.url());
        // Signed in before any activity is built, so its first requests already carry user 7.
        signIn("7");
    }

    @After
    public void stopServer() {
        // Restored first, so a redirect by the test never leaks into later tests even if stopping
        // the server fails.
        System.setErr(err);
        server.stop();
    }

    @Test
    public void myOrdersShowFirstPageWithBanner() throws Exception {
        // Built only up to create, while the first request is still outstanding, so the progress
        // view must already be showing.
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).create();
        View screen = controller.get().findViewById(R.id.orders);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
        controller.start().resume().visible();
        // User 7 has 25 purchases, so the first page holds 20 rows.
        ListView list = rows(screen, 20);
        View row = list.getChildAt(0);
        // Waits for the row's picture, which the server serves from the stub folder, before
        // checking the rest.
        idleUntil(() -> ((ImageView) row.findViewById(R.id.myitemImage)).getDrawable() != null);

        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nullLay).getVisibility());
        // Row 0 is item 8, the first order with buyer 7; its status is STATUSES[0], "shipped",
        // shown capitalised.
        assertEquals("Item 8", text(row, R.id.itemname));
        assertEquals("Shipped", text(row, R.id.orderstatus));
        assertEquals("Order on January 9, 2026", text(row, R.id.time));
        // Item 9 has an empty saledate, so only the fixed prefix remains.
        assertEquals("Order on ", text(list.getChildAt(1), R.id.time));
        assertNotNull(((ImageView) row.findViewById(R.id.myitemImage)).getDrawable());
        assertTrue(((RelativeLayout) screen.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void mySalesShowTheUsersSales() throws Exception {
        View screen = Robolectric.setupActivity(OrdersActivity.class).findViewById(R.id.sales);
        // User 7 has only 8 sales, fewer than a page.
        ListView list = rows(screen, 8);
        assertEquals("Item 0", text(list.getChildAt(0), R.id.itemname));
        assertEquals("Order on January 1, 2026", text(list.getChildAt(0), R.id.time));
        assertTrue(((RelativeLayout) screen.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void badgeTextAndColourFollowTheStatus() throws Exception {
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        // Indexed like STATUSES; "returned" shows no badge, so its entry 0 is never checked.
        int[] drawables = {R.drawable.orang_round_corner, R.drawable.blue_round_corner, R.drawable.blue_round_corner,
                R.drawable.blue_round_corner, R.drawable.red_round_corner, R.drawable.dark_round_corner,
                R.drawable.dark_round_corner, 0};
        // The orders list shows "paid" as "Delivered", while the sales list shows "Paid".
        String[] orderBadges = {"Shipped", "Delivered", "Delivered", "Claimed", "Cancelled", "Processing", "Pending", null};
        String[] saleBadges = {"Shipped", "Delivered", "Paid", "Claimed", "Cancelled", "Processing", "Pending", null};
        ListView orders = rows(activity.findViewById(R.id.orders), 20);
        ListView sales = rows(activity.findViewById(R.id.sales), 8);
        for (int n = 0; n < 8; n++) {
            for (ListView list : new ListView[] {orders, sales}) {
                // getView with a null convertView builds a fresh row for position n, so rows
                // outside the visible area can be checked too.
                TextView badge = list.getAdapter().getView(n, null, list).findViewById(R.id.orderstatus);
                String expected = (list == orders ? orderBadges : saleBadges)[n];
                // The status is passed as the assertion message, naming the failing case.
                assertEquals(STATUSES[n], expected == null ? View.GONE : View.VISIBLE, badge.getVisibility());
                if (expected != null) {
                    assertEquals(expected, badge.getText().toString());
                    assertEquals(STATUSES[n], drawables[n], shadowOf(badge.getBackground()).getCreatedFromResId());
                }
            }
        }
    }

    @Test
    public void emptyViewWhenNotSignedIn() throws Exception {
        // A null value removes the key, so getUserId falls back to "" and the server matches no
        // order.
        signIn(null);
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        for (int id : new int[] {R.id.orders, R.id.sales}) {
            View empty = activity.findViewById(id).findViewById(R.id.nullLay);
            idleUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(0, ((ListView) activity.findViewById(id).findViewById(R.id.listView)).getCount());
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        ListView list = nextPage(Robolectric.setupActivity(OrdersActivity.class).findViewById(R.id.orders));
        // Position 20 is the 21st row of buyer 7: item 8 + 20 = item 28.
        assertEquals("Item 28", text(list.getAdapter().getView(20, null, list), R.id.itemname));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        View screen = activity.findViewById(R.id.orders);
        ViewGroup swipe = screen.findViewById(R.id.swipeLayout);
        ViewGroup salesSwipe = activity.findViewById(R.id.sales).findViewById(R.id.swipeLayout);
        // Waits for the sales list too, so both lists are loaded before any pull.
        rows(activity.findViewById(R.id.sales), 8);
        ListView list = nextPage(screen);
        // Back to the top, because the stub layout ignores pulls while its list can still scroll
        // up.
        list.setSelection(0);
        // A disabled layout ignores pulls, so this waits until the app enables it again.
        idleUntil(() -> swipe.isEnabled());

        // With no network a pull keeps the rows; once the network is back, a pull reloads page 0.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        pull(swipe);
        pull(salesSwipe);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the spinner that the stub layout adds after its inflated list.
        assertEquals(View.GONE, swipe.getChildAt(1).getVisibility());
        assertEquals(View.GONE, salesSwipe.getChildAt(1).getVisibility());
        // 20 + 5 rows from the earlier paging remain.
        assertEquals(25, list.getCount());

        shadowOf(manager).setActiveNetworkInfo(network);
        pull(salesSwipe);
        assertEquals(View.VISIBLE, salesSwipe.getChildAt(1).getVisibility());
        pull(swipe);
        assertEquals(View.VISIBLE, swipe.getChildAt(1).getVisibility());
        // A second pull while the first is pending only stops the spinner.
        pull(swipe);
        assertEquals(View.GONE, swipe.getChildAt(1).getVisibility());
        // The reload fetches page 0 alone, so 25 rows drop back to 20.
        idleUntil(() -> list.getCount() == 20);
        assertEquals(20, list.getCount());
        assertEquals("Item 8", text(list.getAdapter().getView(0, null, list), R.id.itemname));
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        for (int id : new int[] {R.id.orders, R.id.sales}) {
            ListView list = rows(activity.findViewById(id), id == R.id.orders ? 20 : 8);
            // Position 1 is item 9 among the orders and item 1 among the sales; both have status
            // index 1, "delivered".
            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(id == R.id.orders ? "order" : "sale", intent.getStringExtra("from"));
            assertEquals(1, intent.getIntExtra("position", -1));
            String item = id == R.id.orders ? "Item 9" : "Item 1";
            assertEquals(item, ((HashMap<?, ?>) intent.getSerializableExtra("data")).get("itemname"));
            // Starts the detail screen with the very intent the tap produced.
            ViewGroup detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get().findViewById(android.R.id.content);
            assertEquals(item + "\ndelivered", ((TextView) detail.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void failedRequestIsLoggedAndALaterPullReloads() throws Exception {
        // Stopped before the activity is built, so the first requests of both lists fail to
        // connect.
        server.stop();
        System.setErr(new PrintStream(log, true));
        Activity activity = Robolectric.setupActivity(OrdersActivity.class);
        for (int id : new int[] {R.id.orders, R.id.sales}) {
            View screen = activity.findViewById(id);
            // Progress must be hidden even though the load failed.
            idleUntil(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
            // A failed pull stops its spinner, and the next pull, with the server back, reloads.
            ViewGroup swipe = screen.findViewById(R.id.swipeLayout);
            pull(swipe);
            idleUntil(() -> swipe.getChildAt(1).getVisibility() == View.GONE);
            assertEquals(View.GONE, swipe.getChildAt(1).getVisibility());
        }
        // The log itself is the assertion message, so a failure shows what was printed.
        assertTrue(log.toString(), log.toString().contains("NoConnectionError"));
        // The new server gets a new port. The URL rewriter reads shop.url on each request, so the
        // existing queue reaches it.
        server = new OrderServer(orders.toString(), Path.of("stubs/shop"));
        System.setProperty("shop.url", server.url());
        for (int id : new int[] {R.id.orders, R.id.sales}) {
            pull(activity.findViewById(id).findViewById(R.id.swipeLayout));
            rows(activity.findViewById(id), id == R.id.orders ? 20 : 8);
        }
    }

    @Test
    public void rowWithoutStatusOrWithBadDateIsLoggedAndLeftUnbound() throws Exception {
        // User 9 buys only items 33 and 34, the two malformed rows.
        signIn("9");
        System.setErr(new PrintStream(log, true));
        ListView list = rows(Robolectric.setupActivity(OrdersActivity.class).findViewById(R.id.orders), 2);
        // A row whose binding failed keeps its empty text.
        assertEquals("", text(list.getChildAt(0), R.id.itemname));
        assertEquals("", text(list.getChildAt(1), R.id.itemname));
        assertTrue(log.toString(), log.toString().contains("NullPointerException") && log.toString().contains("NumberFormatException"));
    }

    @Test
    public void parserReadsOrdersAsStringsAndGivesNothingForAnUnreadableResponse() {
        OrderParser parser = new OrderParser(RuntimeEnvironment.getApplication());
        // saledate is a JSON number here, to show the parser turns it into a string.
        List<HashMap<String, String>> orders = parser.parseOrders("{\"orders\":[{\"itemname\":\"Lamp\",\"saledate\":1767268800}]}");
        assertEquals(1, orders.size());
        assertEquals("Lamp", orders.get(0).get("itemname"));
        assertEquals("1767268800", orders.get(0).get("saledate"));
        // Both a non-JSON body and JSON without an orders array give an empty list.
        assertTrue(parser.parseOrders("<html>").isEmpty());
        assertTrue(parser.parseOrders("{\"error\":\"no orders\"}").isEmpty());
    }

    /** Waits for the screen's list to hold count rows. */
    private static ListView rows(View screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        // At least two laid-out children are needed because the tests read getChildAt(1); if the
        // wait times out, the assertion below reports the count.
        idleUntil(() -> list.getCount() == count && list.getChildCount() > 1);
        assertEquals(count, list.getCount());
        return list;
    }

    private static ListView nextPage(View screen) throws InterruptedException {
        ListView list = rows(screen, 20);
        // Selecting the last of the 20 rows scrolls to the end, which should load the next page:
        // 20 + 5 = 25 rows.
        list.setSelection(19);
        return rows(screen, 25);
    }

    private static void pull(View swipe) {
        long time = SystemClock.uptimeMillis();
        // Drags from y 10 to y 400, 390 px, which the stub needs to exceed 64 dp times the screen
        // density; all three events share one down time, forming a single gesture.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private static String text(View row, int id) {
        // Reads the text even from hidden views, unlike Start.text.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
