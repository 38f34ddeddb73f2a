/*
 * Stub: Volley's Response listeners under their shrunk names, handing on to com.android.volley.
 */
package com.android.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class m {

    /** The response listener. */
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    /** The error listener. */
    public interface a_2 extends Response.ErrorListener {
        void a(r error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(new r(error));
        }
    }
}
