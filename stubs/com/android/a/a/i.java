/*
 * Stub: Volley's StringRequest under its shrunk name, handing on to com.android.volley.
 * n() is getParams.
 */
package com.android.a.a;

import com.android.a.m;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class i extends StringRequest {

    public i(int method, String url, m.b_2<String> listener, m.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected final Map<String, String> getParams() {
        return n();
    }

    protected Map<String, String> n() {
        return null;
    }
}
