/*
 * Application object that stores itself in a static field for code with no Context at hand, and
 * owns the one Volley request queue the whole app shares. The queue is built on the first
 * addToRequestQueue call with a URL rewriter, so the shop.url property can redirect requests aimed
 * at the shop's address. The static helpers convert dp to pixels, check network state and format
 * dates.
 */
package com.app.adcity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class JoysaleApplication extends Application {

    private static final String SHOP = "https://shop.example";
    /**
     * Set in onCreate, so getInstance gives null until the system has created the application.
     */
    private static JoysaleApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static JoysaleApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Built lazily and only once, so every request goes through the same queue and the same
        // rewriter.
        if (requestQueue == null) {
            // The system property shop.url, when set, stands in for the shop's address.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    String shopUrl = System.getProperty("shop.url");
                    return shopUrl != null && url.startsWith(SHOP) ? shopUrl + url.substring(SHOP.length()) : url;
                }
            }));
        }
        requestQueue.add(request);
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 8 dp at density 1.5 gives 12 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Formats a time given in seconds since 1970 as a date. */
    public static String formatDate(Context context, long seconds) {
        // DateUtils takes milliseconds, hence the factor 1000.
        return DateUtils.formatDateTime(context, seconds * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
