/*
 * Shows the user's orders in a list that loads 20 at a time from a POST endpoint, with a banner ad
 * above, pull-to-refresh at the top and later pages fetched as the user scrolls to the end.
 * onActivityCreated wires the views, clears the shared static order list and asks for page 0.
 * loadOrders appends each parsed page to that list and tells the adapter, which draws one row per
 * map with a status badge and a date. onScroll and onRefresh share the paging fields canLoadMore,
 * lastTotalCount, pageIndex and refreshing, so scrolling starts at most one page request each time
 * the list grows. Tapping a row opens OrderDetail with that order's map and position.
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

public class MyOrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    SwipeRefreshLayout swipeLayout;
    /**
     * Static, so the list outlives any one fragment instance; onActivityCreated clears it so each
     * new view starts empty, and the adapter and the click handler read this same list object.
     */
    public static ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
    ListView listView;
    LinearLayout emptyLayout;
    /**
     * Pixel sizes worked out from dp in onActivityCreated; getView pads each status badge with
     * them, for example 15 dp left and right and 10 dp top and bottom.
     */
    public static int dividerHeight, verticalPadding, horizontalPadding;
    public static Context context;
    public static OrderAdapter adapter;
    /**
     * True from a pull-to-refresh until its page 0 answers or fails; it turns a second pull into a
     * no-op and tells loadOrders to replace the rows instead of appending.
     */
    boolean refreshing = false;
    boolean canLoadMore = true;
    /**
     * Paging state: lastTotalCount is the row count at the last growth of the list, pageIndex is
     * the next page to ask for, and prefetchOffset is how many rows before the end a load starts,
     * 0 meaning only once the last row is on screen.
     */
    int prefetchOffset = 0, lastTotalCount = 0, pageIndex = 0;
    AVLoadingIndicatorView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("MyOrder", "onCreateView");
        return inflater.inflate(R.layout.exchangefragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = getView().findViewById(R.id.listView);
        progressView = getView().findViewById(R.id.progress);
        emptyLayout = getView().findViewById(R.id.nullLay);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        RelativeLayout relativeLayout = getView().findViewById(R.id.adView);
        AdView mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AppConfig.AD_UNIT_ID);
        relativeLayout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        context = getActivity();
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.swipeColor));
        swipeLayout.setOnRefreshListener(this);

        dividerHeight = JoysaleApplication.dpToPx(getActivity(), 10);
        verticalPadding = JoysaleApplication.dpToPx(getActivity(), 10);
        horizontalPadding = JoysaleApplication.dpToPx(getActivity(), 15);

        // The order matters, since setDivider resets the divider height; with no divider drawn,
        // the 10 dp height is left as an empty gap between rows.
        listView.setDivider (null);
        listView.setDividerHeight(dividerHeight);

        // Emptying the list first makes updateViewState hide the list and show the centre progress
        // view, the first-load look.
        orders.clear();
        updateViewState();
        loadOrders(0);

        // The adapter is set after the request is queued; Volley delivers the response on the main
        // thread, so onResponse, which calls adapter.notifyDataSetChanged, cannot run before this
        // method has returned.
        adapter = new OrderAdapter(getActivity(), orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent next = new Intent(getActivity(), OrderDetail.class);
                // The order's own map goes along as the data extra, read straight from the list
                // because the adapter's getItem returns null.
                next.putExtra("data", orders.get(position));
                next.putExtra("from", "order");
                next.putExtra("position", position);
                startActivity(next);
            }
        });
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh only while the list is scrolled to the top
        if (firstVisibleItem == 0)
            swipeLayout.setEnabled(true);
        else
            swipeLayout.setEnabled(false);

        // Load the next page once the end of the list is reached
        if (canLoadMore && totalItemCount > lastTotalCount) {
            // Example: page 0 brings 20 rows, so totalItemCount goes from 0 to 20; this records 20
            // and moves pageIndex to 1, and nothing more happens here until the list grows past 20
            // again.
            canLoadMore = false;
            lastTotalCount = totalItemCount;
            pageIndex++;
        }
        // With prefetchOffset 0 this fires once the last row is visible: 20 rows, 8 on screen and
        // first visible 12 give 20 - 8 <= 12. A first page of 5 rows that all fit fires at once,
        // since 5 - 5 <= 0. The pageIndex check keeps it quiet while a refresh has set the page
        // back to 0.
        if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + prefetchOffset) && pageIndex != 0) {
            updateViewState();
            loadOrders(pageIndex);
            // Back to true, so this block cannot fire again until the new page makes the list
            // longer than lastTotalCount; a page that comes back empty never grows the list, so no
            // further page is asked for.
            canLoadMore = true;
        }
    }

    @Override
    public void onRefresh() {
        // A pull while a refresh is still running only stops the spinner, so no second page 0 is
        // requested.
        if (!refreshing) {
            // With no network, stop the spinner and keep the rows and the paging state as they are.
            if (JoysaleApplication.isNetworkAvailable(getActivity())) {
                // Set before updateViewState so that it keeps the list shown and the centre
                // progress hidden, leaving the swipe spinner as the only indicator.
                refreshing = true;
                // Page 0 also blocks scroll paging until the refreshed page 0 arrives, since
                // onScroll needs a nonzero pageIndex to load.
                pageIndex = 0;
                updateViewState();
                loadOrders(0);
            } else
                swipeLayout.setRefreshing(false);
        } else
            swipeLayout.setRefreshing(false);
    }

    private void showRefreshing() {
        // Posted to the layout's message queue rather than set directly, so the spinner is turned
        // on after the current work on the main thread.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    // Fetches one page of the user's orders, 20 per page
    private void loadOrders(final int page){
        // Each page is a POST whose form fields come from getParams below; both listeners run on
        // the main thread and update the views and the shared list.
        final StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/myorders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("MyOrder", "getOrderResp=" + response);
                // A pull-to-refresh replaces the list rather than appending, so the old rows are
                // dropped only once its page 0 has arrived, not by a page that was already loading.
                if (refreshing && page == 0)
                    orders.clear();
                // Rows are appended, so page 1 follows page 0 in the list; the parser is given the
                // static context set in onActivityCreated.
                orders.addAll(new OrderParser(context).parseOrders(response));
                Log.v("MyOrder", "Orderary=" + orders);
                progressView.setVisibility(View.GONE);
                if (refreshing && page == 0) {
                    refreshing = false;
                    canLoadMore = true;
                    // Reset so the next onScroll sees the new row count, say 20, as growth from 0
                    // and moves pageIndex back to 1.
                    lastTotalCount = 0;
                }
                // Both spinners stop on every response, whichever page it was for.
                swipeLayout.setRefreshing(false);
                listView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
                // The empty view depends on the whole list, not on this page, so an empty later
                // page leaves the earlier rows shown.
                if (orders.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Stop the loading views; a failed refresh lets the next pull try again.
                progressView.setVisibility(View.GONE);
                if (page == 0)
                    refreshing = false;
                swipeLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Example: page 2 asks for offset 40 with limit 20.
                int offset = page * 20;
                Map<String, String> params = new HashMap<String, String>();
                params.put("api_username", "your_api_username");
                params.put("api_password", "your_api_password");
                params.put("user_id", UserSession.getUserId());
                params.put("offset", String.valueOf(offset));
                params.put("limit", "20");
                Log.v("MyOrder", "getOrderParams offset=" + offset + " limit=20");
                return params;
            }
        };
        JoysaleApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sets the loading look before a request: during a refresh the swipe spinner is the only
     * indicator; with rows already shown they stay and the swipe spinner is turned on for the next
     * page; with no rows the list is hidden behind the centre progress view. The empty view is
     * hidden here in every case and shown again only by onResponse.
     */
    private void updateViewState(){
        emptyLayout.setVisibility(View.INVISIBLE);
        if (refreshing) {
            listView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            if (orders.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                showRefreshing();
            } else {
                listView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Draws rows straight from the list it is given, here the fragment's static orders; since
     * getItem returns null, callers read a row from that list by position.
     */
    public class OrderAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call, so between calls it holds only the holder of the last
         * row drawn.
         */
        ViewHolder holder = null;
        Context context;
        ArrayList<HashMap<String, String>> orders;
        String orderDate;

        public OrderAdapter(Context ctx, ArrayList<HashMap<String, String>> list) {
            context = ctx;
            orders = list;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A row is inflated only when no recycled view is passed in; its child views are
            // looked up once and kept in the view's tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.orderitem, parent, false);

                holder = new ViewHolder();
                holder.itemImage = view.findViewById(R.id.myitemImage);
                holder.itemName = view.findViewById(R.id.itemname);
                holder.dateText = view.findViewById(R.id.time);
                holder.statusText = view.findViewById(R.id.orderstatus);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            // A recycled row is cleared first, so that nothing of the row it showed before stays.
            holder.itemName.setText(null);
            holder.dateText.setText(null);
            holder.statusText.setVisibility(View.GONE);
            holder.itemImage.setImageDrawable(null);
            // A row with no status, or with a saledate that is not a number, is logged. The view
            // is then returned with the remaining fields left cleared.
            try {
                final HashMap<String, String> order = orders.get(position);
                // A row without a saledate shows no date, not the previous row's.
                orderDate = "";
                // The status is compared ignoring case; each known status picks a label and a
                // badge colour and shows the same date line, and delivered and paid share one
                // label.
                if (order.get("status").equalsIgnoreCase("shipped")) {
                    holder. statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(getString(R.string.item_shipped));
                    // setBackground exists only from API 16, so older devices use the deprecated
                    // setBackgroundDrawable for the same drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder. statusText.setBackground(getResources().getDrawable(R.drawable.orang_round_corner));
                    else
                        holder. statusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.orang_round_corner));
                    // An absent or empty saledate leaves orderDate empty, so the row shows the
                    // order_on text followed by a space and nothing else.
                    if(order.get("saledate")!=null&&!order.get("saledate").equals("")){
                        long time=Long.parseLong(order.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), time);
                    }
                    holder.dateText.setText(getString(R.string.order_on)+" "+ orderDate);
                } else if (order.get("status").equalsIgnoreCase("delivered") || order.get("status").equalsIgnoreCase("paid")) {
                    holder. statusText.setVisibility(View.VISIBLE);
                    holder. statusText.setText(getString(R.string.item_delivered));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder. statusText.setBackground(getResources().getDrawable(R.drawable.blue_round_corner));
                    else
                        holder. statusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_corner));
                    if(order.get("saledate")!=null&&!order.get("saledate").equals("")){
                        long time=Long.parseLong(order.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), time);
                    }
                    holder.dateText.setText(getString(R.string.order_on)+" "+ orderDate);
                } else if (order.get("status").equalsIgnoreCase("claimed")) {
                    holder. statusText.setVisibility(View.VISIBLE);
                    holder. statusText.setText(getString(R.string.claimed));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder. statusText.setBackground(getResources().getDrawable(R.drawable.blue_round_corner));
                    else
                        holder. statusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_corner));
                    if(order.get("saledate")!=null&&!order.get("saledate").equals("")){
                        long time=Long.parseLong(order.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), time);
                    }
                    holder.dateText.setText(getString(R.string.order_on)+" "+ orderDate);
                } else if (order.get("status").equalsIgnoreCase("cancelled")) {
                    holder. statusText.setVisibility(View.VISIBLE);
                    holder. statusText.setText(getString(R.string.order_canceled));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder. statusText.setBackground(getResources().getDrawable(R.drawable.red_round_corner));
                    else
                        holder. statusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_round_corner));
                    if(order.get("saledate")!=null&&!order.get("saledate").equals("")){
                        long time=Long.parseLong(order.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), time);
                    }
                    holder.dateText.setText(getString(R.string.order_on)+" "+ orderDate);
                } else if (order.get("status").equalsIgnoreCase("processing")) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(getString(R.string.under_processing));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder. statusText.setBackground(getResources().getDrawable(R.drawable.dark_round_corner));
                    else
                        holder. statusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_round_corner));
                    if(order.get("saledate")!=null&&!order.get("saledate").equals("")){
                        long time=Long.parseLong(order.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), time);
                    }
                    holder.dateText.setText(getString(R.string.order_on)+" "+ orderDate);
                }  else if (order.get("status").equalsIgnoreCase("pending")) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(getString(R.string.pending));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder. statusText.setBackground(getResources().getDrawable(R.drawable.dark_round_corner));
                    else
                        holder. statusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_round_corner));
                    if(order.get("saledate")!=null&&!order.get("saledate").equals("")){
                        long time=Long.parseLong(order.get("saledate"));
                        orderDate = JoysaleApplication.formatDate(getActivity(), time);
                    }
                    holder.dateText.setText(getString(R.string.order_on)+" "+ orderDate);
                } else
                    holder.statusText.setVisibility(View.GONE);
                holder.statusText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                // This runs for every status, known or not, so an unknown status still shows its
                // name and image with the badge and date left blank.
                holder.itemName.setText(order.get("itemname"));
                // Picasso loads the image in the background and sets it on the ImageView that was
                // cleared above.
                Picasso.with(getActivity()).load(order.get("orderImage")).into(holder.itemImage);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView itemImage;
            TextView itemName,dateText, statusText;
        }
    }
}
