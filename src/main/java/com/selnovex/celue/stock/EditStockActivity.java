/*
 * Lets the user edit the watchlist: reorder it by dragging, remove one stock by swiping, or check
 * several stocks and delete them together. onCreate sets up the action bar, the list and the
 * ItemTouchHelper, then loads up to 100 stocks with GetDataTask. The action bar's second button
 * runs RemoveStocksTask on the adapter's checked codes and reloads after the server confirms.
 * Every onStop sends the adapter's current order with SaveOrderTask, and on success the watchlist
 * fragment in MainActivity is refreshed. The activity is registered in MainActivity.appMap under
 * its simple class name from onCreate until onDestroy.
 */
package com.selnovex.celue.stock;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.basic.helper.SimpleItemTouchHelperCallback;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.StockJson;
import com.selnovex.celue.model.Stock;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the adapter's drag listener so that a touch on a row's handle reaches this activity's
 * ItemTouchHelper.
 */
public class EditStockActivity extends AppCompatActivity implements ItemAdapter.OnStartDragListener {
    private RecyclerView cardList;

    List<Stock> prodList = new ArrayList<>();
    List<Stock> checkBoxList = new ArrayList<>();

    ItemAdapter itemAdapter;
    private ItemTouchHelper mItemTouchHelper;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_stock);
        cardList = (RecyclerView) findViewById(R.id.cardList);
        actionBar = new ActionBar(this);
        actionBar.getTitle().setText("我的自选");
        actionBar.getFunction2().setVisibility(View.VISIBLE);
        // The second action-bar button deletes the checked stocks. A press made while a removal is
        // still running is ignored.
        actionBar.getFunction2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeStocksTask == null || removeStocksTask.getStatus() == AsyncTask.Status.FINISHED) {
                    removeStocksTask = new RemoveStocksTask();
                    removeStocksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        cardList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(mLayoutManager);
        // The adapter gets the application context, which it uses for toasts when a swipe removal
        // is refused.
        itemAdapter = new ItemAdapter(getApplicationContext(), this);
        cardList.setAdapter(itemAdapter);
        // The callback forwards drag and swipe gestures to the adapter's onItemMove and
        // onItemDismiss.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(itemAdapter, this);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(cardList);

        // Initial load. The rows appear only after onPostExecute hands them to the adapter.
        if (getDataTask == null || getDataTask.getStatus() == GetDataTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        MainActivity.appMap.put(this.getClass().getSimpleName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove(this.getClass().getSimpleName());
    }

    /**
     * Called from the row's drag handle on touch-down, so a drag starts without a long press.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    GetDataTask getDataTask;
    SaveOrderTask saveOrderTask;

    /**
     * Saves the order every time the screen stops, including when the user leaves it. If a
     * previous save has not finished, no new save is started.
     */
    @Override
    public void onStop() {
        if (saveOrderTask == null || saveOrderTask.getStatus() == AsyncTask.Status.FINISHED) {
            saveOrderTask = new SaveOrderTask();
            saveOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);          //统计时长
    }

    RemoveStocksTask removeStocksTask;

    private class RemoveStocksTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // With nothing checked, no request is made, and the empty result makes onPostExecute
            // do nothing.
            if (itemAdapter.selectedCodes == null || itemAdapter.selectedCodes.size() == 0) {
                return "";
            }
            // All checked codes are sent in one request, so the server removes either the whole
            // batch or, on failure, none of them locally.
            JsonReData jsonReData = StockJson.removeStock(itemAdapter.selectedCodes.toArray(new String[0]));
            if (jsonReData.isSuss()) {
                // Rows leave the local list only after the server confirms the removal, on the UI
                // thread in onPostExecute. The remaining codes are saved now so their order is kept.
                List<String> codes = new ArrayList<>(Arrays.asList(itemAdapter.getStockCodes()));
                // For example, with codes [A, B, C, D] and B checked, [A, C, D] is saved in that
                // order.
                codes.removeAll(itemAdapter.selectedCodes);
                StockJson.setTopStock(codes.toArray(new String[0]));
                return "intent";
            } else {
                return jsonReData.getRespMsg();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("intent")) {
                // The rows are dropped and the selection cleared first, then the list is reloaded
                // from the server to match its state.
                itemAdapter.removeSelect();
                itemAdapter.notifyDataSetChanged();
                if (getDataTask == null || getDataTask.getStatus() == GetDataTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    ///in bg
    private class SaveOrderTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Sends the full current row order as the watchlist's top order.
            JsonReData jsonReData = StockJson.setTopStock(itemAdapter.getStockCodes());
            if (jsonReData.isSuss()) {
                return "intent";
            } else {
                return jsonReData.getRespMsg();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("intent")) {
                // Refreshes the main screen's watchlist fragment so it shows the saved order.
                MainActivity.instance.optionalFragment.refresh();
            }
        }
    }


    private class GetDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            // Requests page 1 with a page size of 100, so at most the first 100 stocks are shown
            // for editing.
            JsonReData jsonReData = StockJson.getMyStockList("100", "1");

            if (jsonReData.isSuss()) {
                // prodList is replaced in the background. The adapter receives it only on the UI
                // thread, and a null list leaves the adapter's rows unchanged.
                prodList = (List<Stock>) jsonReData.getDefaultValue();
                return "intent";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("intent")) {
                if (prodList == null) return;
                itemAdapter.replaceData(prodList);
                itemAdapter.notifyDataSetChanged();
            }
        }
    }
}
