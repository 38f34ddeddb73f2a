/*
 * Lists the signed-in user's sales with pull-to-refresh and paging. onActivityCreated clears the
 * shared static orderList, builds the ad banner and list, and requests page 0. onScroll and
 * onRefresh decide which page to fetch next, and loadOrders posts offset and limit through the
 * app's Volley queue. Its response callback appends or replaces rows, resets the paging flags
 * after a refresh, and updates the adapter and the empty view. updateVisibility picks which
 * loading view to show before each request, and SaleAdapter draws each row from a map keyed by
 * status, saledate, itemname and orderImage.
 */
package com.app.buynow;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.adcity.JoysaleApplication;
import com.app.adcity.R;
import com.app.utils.AppConfig;
import com.app.utils.OrderParser;
import com.app.utils.UserSession;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's sales in a pull-to-refresh list that pages 20 rows at a time. Rows live in the
 * static orderList, which SaleAdapter and the click handler both read.
 */
public class OrderListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    ListView listView;
    AVLoadingIndicatorView progressIndicator;
    LinearLayout nullLayout;
    SwipeRefreshLayout swipeLayout;

    /**
     * Pixel sizes worked out from dp in onActivityCreated; the adapter reads the two padding
     * values for every status badge.
     */
    public static int dividerHeight, paddingVertical, paddingHorizontal;

    /**
     * Set only by onRefresh. It tells the page 0 response to replace the rows instead of appending
     * them, and the flag is cleared when that response arrives or fails.
     */
    boolean isRefreshing = false;
    /**
     * While true, onScroll waits for the row count to grow past lastTotalCount. Once false, it
     * waits for the user to reach the end of the list.
     */
    boolean canLoadMore = true;
    /**
     * Extra rows allowed before the end that still count as the end. At 0, the next page is
     * requested only when the last row is on screen.
     */
    int loadThreshold = 0;
    /**
     * Row count seen when the last page was armed. A page that adds no rows leaves the count
     * unchanged, so no further page is requested.
     */
    int lastTotalCount = 0;
    /**
     * Next page to request. onScroll raises it each time the row count grows, and a refresh sets
     * it back to 0.
     */
    int pageIndex = 0;

    /**
     * Static and shared by the adapter, the click handler and the response callback, so it
     * outlives this fragment instance. onActivityCreated clears it so that rows from an earlier
     * instance are not shown.
     */
    public static ArrayList<HashMap<String, String>> orderList = new ArrayList<>();

    /**
     * Kept static so the response callback can build its OrderParser from it.
     */
    public static Context activityContext;
    public static SaleAdapter saleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("MySale","order");
        return inflater.inflate(R.layout.exchangefragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = getView().findViewById(R.id.listView);
        progressIndicator = getView().findViewById(R.id.progress);
        nullLayout = getView().findViewById(R.id.nullLay);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        activityContext = getActivity();
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.swipeColor));
        swipeLayout.setOnRefreshListener(this);

        RelativeLayout adContainer = getView().findViewById(R.id.adView);
        AdView mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AppConfig.AD_UNIT_ID);
        adContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The divider is replaced by empty space of dividerHeight pixels between rows.
        dividerHeight = JoysaleApplication.dpToPx(getActivity(), 10);
        paddingVertical = JoysaleApplication.dpToPx(getActivity(), 10);
        paddingHorizontal = JoysaleApplication.dpToPx(getActivity(), 15);
        listView.setDivider(null);
        listView.setDividerHeight(dividerHeight);

        // Clearing before updateVisibility makes it take the empty-list branch, which hides the
        // list and shows the centre progress indicator for the first load.
        orderList.clear();
        updateVisibility();
        // The request is queued before the adapter exists. Volley delivers the response later on
        // the main thread, after this method has returned, so saleAdapter is set by then.
        loadOrders(0);
        saleAdapter = new SaleAdapter(getActivity(), orderList);
        listView.setAdapter(saleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getActivity(), OrderDetail.class);
                Log.v("MySale", "saleAry=" + orderList.get(position));
                // The row's HashMap is passed as a Serializable extra, and the position lets the
                // detail screen refer back to the row.
                i.putExtra("data", orderList.get(position));
                i.putExtra("from", "sale");
                i.putExtra("position", position);
                startActivity(i);
            }
        });

        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Requests the next page once the list has been scrolled to its end
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Arming step. When the row count has grown since the last check (for example from 0 to 20
        // after page 0), the next page number is prepared and the end-of-list check below takes
        // over.
        if (canLoadMore) {
            if (totalItemCount > lastTotalCount) {
                canLoadMore = false;
                lastTotalCount = totalItemCount;
                pageIndex += 1;
            }
        }

        // With 20 rows, 8 on screen and the first visible at index 12, 20 - 8 = 12 <= 12 + 0, so
        // page 1 is requested. If all rows fit on screen (5 of 5 visible from index 0), 0 <= 0 and
        // the next page is requested at once.
        if (!canLoadMore && totalItemCount - visibleItemCount <= (firstVisibleItem + loadThreshold)) {
            if (pageIndex != 0) {
                updateVisibility();
                loadOrders(pageIndex);
                // After setting this back to true, the same row count never passes the check
                // above. No further page is requested until the response grows the list.
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            // Without a network nothing is requested, the spinner is stopped at once and the
            // paging state is left as it was.
            if (JoysaleApplication.isNetworkAvailable(getActivity())) {
                isRefreshing = true;
                pageIndex = 0;
                updateVisibility();
                loadOrders(0);
            } else {
                // Stops the spinner that the swipe gesture started, so it does not keep turning
                // with no request behind it.
                swipeLayout.setRefreshing(false);
            }
        } else {
            // A refresh is already running, so a second pull only stops the spinner and does not
            // send another page 0 request.
            swipeLayout.setRefreshing(false);
        }
    }

    private void showRefreshIndicator() {
        // Posted to the view instead of set directly, so the spinner is switched on in a later
        // pass of the UI thread's message queue.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    public class SaleAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> items;
        /**
         * A single holder field shared by every getView call. Each call sets it before use, so it
         * never carries a value from one row to the next.
         */
        ViewHolder holder = null;
        String orderDate;

        public SaleAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
            context = ctx;
            items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no object; callers use orderList with the position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, which does not stay the same for an order when a refresh
            // reorders the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.orderitem, parent, false);

                holder = new ViewHolder();
                holder.itemImage = convertView.findViewById(R.id.myitemImage);
                holder.nameView = convertView.findViewById(R.id.itemname);
                holder.dateView = convertView.findViewById(R.id.time);
                holder.statusView = convertView.findViewById(R.id.orderstatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row is cleared first, so that nothing of the row it showed before stays.
            holder.nameView.setText(null);
            holder.dateView.setText(null);
            holder.statusView.setVisibility(View.GONE);
            holder.itemImage.setImageDrawable(null);

            // A row with no status throws NullPointerException in the first comparison. It is
            // caught, and the view is returned with its fields left cleared.
            try {
                HashMap<String, String> row = items.get(position);
                // A row without a saledate shows no date, not the previous row's.
                orderDate = "";

                // The status is compared ignoring case. Shipped uses an orange badge; delivered,
                // claimed and paid use blue; cancelled uses red; processing and pending use dark.
                // Any other status hides the badge and leaves the date empty.
                if (row.get("status").equalsIgnoreCase("shipped")) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.item_shipped));
                    // setBackground only exists from API 16, so older devices use the deprecated
                    // setBackgroundDrawable with the same drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.orang_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.orang_round_corner));
                    }

                    // saledate is read as a long number. A value that is not a number throws
                    // NumberFormatException, which is caught below, and this skips the name and
                    // image that would be set after this point.
                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                } else if(row.get("status").equalsIgnoreCase("delivered")){
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.item_delivered));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.blue_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_corner));
                    }

                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                } else if(row.get("status").equalsIgnoreCase("claimed")){
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.claimed));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.blue_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_corner));
                    }

                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                }else if(row.get("status").equalsIgnoreCase("paid")){
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.paid));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.blue_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_corner));
                    }

                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                }else if(row.get("status").equalsIgnoreCase("cancelled")){
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.order_canceled));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.red_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_round_corner));
                    }

                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                }else if(row.get("status").equalsIgnoreCase("processing")){
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.under_processing));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.dark_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_round_corner));
                    }

                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                }else if(row.get("status").equalsIgnoreCase("pending")){
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(getString(R.string.pending));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.dark_round_corner));
                    } else {
                        holder.statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_round_corner));
                    }

                    if (row.get("saledate") != null && !row.get("saledate").equals("")) {
                        long timestamp = Long.parseLong(row.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), timestamp);
                    }

                    holder.dateView.setText(getString(R.string.order_on) + " " + orderDate);

                }else {
                    holder.statusView.setVisibility(View.GONE);
                }

                // Padding is applied whether or not the badge is visible, using the sizes set in
                // onActivityCreated.
                holder.statusView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                holder.nameView.setText(row.get("itemname"));
                // Picasso loads the image asynchronously into the cleared ImageView. A recycled
                // row therefore starts blank instead of showing the previous row's picture.
                Picasso.with(getActivity())
                        .load(row.get("orderImage"))
                        .into(holder.itemImage);

            } catch (NullPointerException error) {
                error.printStackTrace();
            } catch (NumberFormatException error) {
                error.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView itemImage;
            TextView nameView;
            TextView dateView;
            TextView statusView;
        }
    }

    /**
     * Requests one page of 20 sales; pageNo times 20 is the row offset.
     */
    private void loadOrders(final int pageNo) {

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://shop.example/api/mysales",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String resp) {

                        Log.v("MySale", "getSaleResp=" + resp);
                        // A refresh replaces the rows rather than appending to them, once its page
                        // 0 arrives; a page that was already loading is appended.
                        if (isRefreshing && pageNo == 0) {
                            orderList.clear();
                        }
                        // On the first load isRefreshing is false, so page 0 is appended to the
                        // list that onActivityCreated already cleared.
                        orderList.addAll(new OrderParser(activityContext).parseOrders(resp));
                        Log.v("MySale", "Saleary=" + orderList);

                        progressIndicator.setVisibility(View.GONE);
                        // After a refresh the paging state starts over. With lastTotalCount at 0,
                        // the next onScroll sees the new rows and sets pageIndex to 1.
                        if (isRefreshing && pageNo == 0) {
                            canLoadMore = true;
                            isRefreshing = false;
                            lastTotalCount = 0;
                        }
                        // Stops the swipe spinner, whether it was started by a pull or by
                        // showRefreshIndicator when a later page was requested.
                        swipeLayout.setRefreshing(false);
                        listView.setVisibility(View.VISIBLE);
                        saleAdapter.notifyDataSetChanged();

                        // The empty view shows only when no rows exist after the response has been
                        // added. A later page that returns nothing still leaves the earlier rows
                        // showing.
                        if (orderList.size() == 0) {
                            nullLayout.setVisibility(View.VISIBLE);
                        } else {
                            nullLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Stop the loading views; a failed refresh lets the next pull try again.
                        progressIndicator.setVisibility(View.GONE);
                        // Only a page 0 failure clears isRefreshing. An earlier first load also
                        // has pageNo 0, and there the flag was already false.
                        if (pageNo == 0) {
                            isRefreshing = false;
                        }
                        swipeLayout.setRefreshing(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The offset counts rows, not pages: page 2 asks for rows from offset 40, limit
                // 20.
                int offset = (pageNo * 20);
                params.put("api_username", "YOUR_API_USERNAME");
                params.put("api_password", "YOUR_API_PASSWORD");
                // The current user id is read each time the request builds its parameters, not
                // when loadOrders is called.
                params.put("user_id", UserSession.getUserId());
                params.put("offset", String.valueOf(offset));
                params.put("limit", String.valueOf(20));

                // The password is left out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("api_password");
                Log.v("MySale", "getSalaryMap=" + logParams);
                return params;
            }
        };

        JoysaleApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Called before every request. It chooses between the swipe spinner and the centre progress
     * indicator, and hides the empty view until the response decides again.
     */
    private void updateVisibility() {
        nullLayout.setVisibility(View.INVISIBLE);

        // During a refresh the swipe spinner is already turning from the pull, so only the list
        // stays visible.
        if (isRefreshing) {
            listView.setVisibility(View.VISIBLE);
            progressIndicator.setVisibility(View.GONE);
        } else if (orderList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            progressIndicator.setVisibility(View.GONE);
            showRefreshIndicator();
        } else {
            listView.setVisibility(View.INVISIBLE);
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }
}
