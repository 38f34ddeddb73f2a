/*
 * Stub: Volley's VolleyError under its shrunk name, wrapping the error that Volley gives.
 */
package com.android.a;

import com.android.volley.VolleyError;

public class r extends VolleyError {

    public r(VolleyError cause) {
        super(cause);
    }
}
