/*
 * Turns a server response of the form {"orders": [...]} into a list of string maps, one map per
 * order, holding every field the order object carries. Any JSON error gives an empty list, so
 * callers never see partial results.
 */
package com.app.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OrderParser {

    public OrderParser(Context context) {
    }

    /** Reads each object of the response's orders array into a map of its fields as strings. */
    public ArrayList<HashMap<String, String>> parseOrders(String response) {
        ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
        try {
            // A non-JSON body, or one without an "orders" array, throws here and ends in the empty
            // list.
            JSONArray array = new JSONObject(response).getJSONArray("orders");
            for (int n = 0; n < array.length(); n++) {
                JSONObject object = array.getJSONObject(n);
                HashMap<String, String> order = new HashMap<String, String>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getString turns non-string values into their text; for example, the number
                    // 1767268800 becomes "1767268800".
                    order.put(key, object.getString(key));
                }
                orders.add(order);
            }
        } catch (JSONException e) {
            // Drops any orders already read, so a fault in any element gives an empty list rather
            // than the first part of the array.
            orders.clear();
            e.printStackTrace();
        }
        return orders;
    }
}
