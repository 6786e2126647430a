/*
 * Shows a paged list of settled contracts inside a pull-to-refresh layout. Pulling down,
 * `refresh()` and the first automatic refresh all start a `GetDataTask` with "refresh", and
 * scrolling to the end starts one with "more". Only one task runs at a time, because every starter
 * first checks `getDataTask`. The task and the UI thread share `currentPage`, `havemore`,
 * `prodList` and `remaps`: the background step fetches a page and updates the paging state, then
 * `onPostExecute` appends the page and sets the footer state. `onStop` cancels any running task
 * and closes the indicators.
 */
package com.selnovex.celue.product;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.R;
import com.selnovex.celue.json.DMJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.model.Contract;
import com.selnovex.celue.util.CollapseAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class TransactionFragment13 extends Fragment {

    public static TransactionFragment13 newInstance() {
        return new TransactionFragment13();
    }

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerviewGoods;
    private QuickAdapter mAdapter;
    private View mView;
    /**
     * Holds the only load in progress; a new refresh or load-more request is dropped, not queued,
     * while this task has not finished.
     */
    GetDataTask getDataTask;
    LayoutInflater inflater;
    LoadingLayout mLoadingLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        mView = inflater.inflate(R.layout.fragment_transaction13, container, false);
        findViewById(mView);
        initData();
        // Runs after `initData` because the refresh listener set there is what starts the first
        // page load.
        refreshLayout.autoRefresh();

        return mView;
    }

    /**
     * 手动刷新界面
     */
    public void refresh() {
        // Returns quietly when called before `onCreateView` has bound the views.
        if (refreshLayout == null) return;
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            // Running on the thread pool lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
    }

    /*绑定控件*/
    private void findViewById(View parent) {
        refreshLayout = (SmartRefreshLayout) parent.findViewById(R.id.refreshLayout);
        recyclerviewGoods = (RecyclerView) parent.findViewById(R.id.recyclerview_goods);
        mLoadingLayout=(LoadingLayout) parent.findViewById(R.id.loading);
    }

    private void initData() {
        refreshLayout.setEnableAutoLoadMore(true);   //开启列表加载更多

        mAdapter = new QuickAdapter();
        recyclerviewGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerviewGoods.setAdapter(mAdapter);

        //刷新接口
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
                }

            }
        });

        //加载接口
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    // Load-more uses the same guard, so a scroll to the end while a refresh is
                    // still running starts nothing.
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "more");
                }
            }
        });

    }

    /**
     * `currentPage` is the next page to request; it starts at 1 and advances only after a
     * successful response.
     */
    int currentPage = 1;
    boolean havemore = true;
    List<Contract> prodList = new ArrayList<>();
    /**
     * Holds the most recent page returned, and is replaced only when a request succeeds.
     */
    List<Contract> remaps = new ArrayList<>();
    /*刷新数据*/
    private class GetDataTask extends AsyncTask<String, Void, String> {
        String errormsg;
        String param = "";

        @Override
        protected String doInBackground(String... params) {
            // The parameter is either "refresh" or "more", as passed by the starters above.
            param = params[0];


            // A refresh resets paging and empties the accumulated rows before the request, so page
            // 1 replaces the list instead of being appended to it.
            if ("refresh".equals(param)) {
                currentPage = 1;
                havemore = true;
                prodList.clear();
            }

            // The "15" page size matches the 15 in the short-page check below. For example, page 3
            // returning 15 rows moves `currentPage` to 4 and keeps `havemore` true, while 9 rows
            // sets `havemore` to false.
            JsonReData jsonReData = DMJson.getContractSettleList2("001", "15", String.valueOf(currentPage));
            if (jsonReData.isSuss()) {
                remaps = (List<Contract>) jsonReData.getDefaultValue();
                currentPage++;
            }

            // After a failure, `remaps` still holds the previous page, so its size decides the
            // outcome; a null page also ends paging.
            if (remaps == null || remaps.size() < 15) {
                havemore = false;
            }

            // "intent" marks success for `onPostExecute`; an empty string means failure.
            return jsonReData.isSuss() ? "intent" : "";
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the UI thread and appends the latest page to the accumulated rows. After a
            // failed request remaps still holds the previous page, which is not appended again.
            if(remaps!=null && "intent".equals(result)){
                prodList.addAll(remaps);
            }

            // The empty state also appears when the very first load fails, since nothing has been
            // accumulated.
            if(prodList.size()==0){
                mLoadingLayout.showEmpty();
            }else{
                mLoadingLayout.showContent();
            }

            mAdapter.replaceData(prodList);
            mAdapter.notifyDataSetChanged();
            // Resetting when more pages remain lets a refresh re-enable load-more after an earlier
            // load reached the end.
            if(!havemore){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else{
                refreshLayout.resetNoMoreData();
            }
            // Both indicators are closed with no delay, whichever action started the task.
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
    }


    /*适配器*/
    class QuickAdapter extends BaseQuickAdapter<Contract, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_transaction13);
        }

        @Override
        protected void convert(BaseViewHolder helper, Contract e) {

            // Binds each contract field to its view, with money values suffixed "元" (yuan) and day
            // counts suffixed "天" (days).
            helper.setText(R.id.textView7, e.getStockName())
                    .setText(R.id.textView19, e.getStockCode())
                    .setText(R.id.textView85, "买入" + e.getBuyPrice() + "元")
                    .setText(R.id.textView150, String.valueOf(e.getSellPrice()))
                    .setText(R.id.textView87, String.valueOf(e.getTradeProfitLoss()) + "元")
                    .setText(R.id.textView95, e.getTradePrincipal() + "元")
                    .setText(R.id.textView146, e.getTradeNumberText())
                    .setText(R.id.textView145, e.getPositionDays() + "天")
                    .setText(R.id.textView144, e.getOrderId())
                    .setText(R.id.textView148, e.getBuyDate() + " " + e.getBuyTime())
                    .setText(R.id.textView96, e.getSellDate() + " " + e.getSellTime())
                    .setText(R.id.textView44, e.getCloseMethod())
                    .setText(R.id.textView9, e.getPerformanceBond() + "元")
                    .setText(R.id.textView6, e.getAddDepositAmount() + "元")
                    .setText(R.id.textView5, e.getReturnDeposit() + "元")
                    .setText(R.id.textView17, e.getServiceFee() + "元")
                    .setText(R.id.textView16, e.getTotalDeferredFee() + "元")
                    .setText(R.id.textView15, e.getTotalDeferredDays() + "天")
            ;

            /*盈利的设置为红色，亏损的是设置为绿色*/
            if(e.getTradeProfitLoss()>0){
                helper.setTextColor(R.id.textView87, Color.parseColor("#FF2D2C"));
            }else if(e.getTradeProfitLoss()<0){
                helper.setTextColor(R.id.textView87, Color.parseColor("#10BB1F"));
            }else{
                // A profit or loss of exactly zero gets a third, neutral colour.
                helper.setTextColor(R.id.textView87, Color.parseColor("#666666"));
            }

            /*展开隐藏的详细界面*/
            final TextView detailToggle = helper.getView(R.id.textView23);
            final LinearLayout detailLayout = helper.getView(R.id.linearLayout2);
            // Rows are recycled, so every bind collapses the panel and resets the label; otherwise
            // a reused view could show another contract expanded.
            detailLayout.setVisibility(View.GONE);
            detailToggle.setText("展开详情");
            detailToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle's label is the only record of whether the panel is open; no
                    // separate flag is kept.
                    if(detailToggle.getText().toString().equals("展开详情")){
                        detailToggle.setText("隐藏详情");
                        CollapseAnimator.expand(detailLayout);
                    }else{
                        detailToggle.setText("展开详情");
                        CollapseAnimator.collapse(detailLayout);
                    }
                }
            });

        }
    }


    boolean first = true;
    @Override
    public void onResume() {
        super.onResume();
        if (first) {
            first = false;
            return;
        }
    }

    @Override
    public void onStop() {
        if (getDataTask != null) {
            // cancel(true) keeps onPostExecute from running after stop, so the indicators are
            // finished here, and clearing the reference lets the next refresh start a new task.
            getDataTask.cancel(true);
            getDataTask = null;
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
        super.onStop();
    }
}
