/*
 * Shows the settled contracts as a paged pull-to-refresh list, 15 rows per page. onCreateView
 * wires the views, builds the adapter and listeners, then calls autoRefresh, which fires the
 * refresh listener and starts the first load. Each load runs GetDataTask with "refresh" or "more":
 * a refresh resets the page counter and the accumulated list, and a "more" fetches the next page
 * and appends it. Only one task runs at a time, because a new one starts only when none exists or
 * the last has finished. openMap keeps each order's expanded or collapsed detail panel across
 * rebinds, and onStop cancels any running load.
 */
package com.selnovex.celue.product;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.selnovex.celue.json.JCJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.model.Contract;
import com.selnovex.celue.util.CollapseAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已结算
 */
public class TransactionFragment23 extends Fragment {

    private View mView;
    LayoutInflater inflater;

    private RecyclerView recyclerviewGoods;
    private SmartRefreshLayout refreshLayout;
    LoadingLayout mLoadingLayout;

    /**
     * The one running load; refresh(), both refresh-layout listeners and onStop all check or
     * replace this field.
     */
    GetDataTask getDataTask;

    private QuickAdapter mAdapter;
    /**
     * The page number the next request asks for. It is advanced only after a successful response.
     */
    int currentPage = 1;
    /**
     * Cleared when a page comes back short or null. onPostExecute turns it into the layout's
     * no-more-data state.
     */
    boolean havemore = true;

    /**
     * Keyed by order id, with values "open" or "close". A missing key is treated as collapsed.
     */
    Map<String, String> openMap = new HashMap<>();

    public static TransactionFragment23 newInstance() {
        return new TransactionFragment23();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mView = inflater.inflate(R.layout.fragment_transaction13, container, false);
        findViewById(mView);
        initData();
        // autoRefresh invokes the OnRefreshListener set in initData, so the first page is loaded
        // through the same path as a pull.
        refreshLayout.autoRefresh();
        return mView;
    }

    /**
     * Lets outside callers reload page 1. The null check ignores calls made before onCreateView
     * has found the views.
     */
    public void refresh() {
        if (refreshLayout == null) return;
        // A call made while a task is still pending or running is dropped rather than queued.
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "refresh");
        }
    }

    private void findViewById(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerviewGoods = (RecyclerView) view.findViewById(R.id.recyclerview_goods);
        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading);
    }

    boolean first = true;

    private void initData() {
        // Auto load-more makes the layout call onLoadMore as the list nears its end, which
        // requests the next page.
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        mAdapter = new QuickAdapter();
        recyclerviewGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerviewGoods.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "refresh");
                }
            }
        });
        // Load-more passes "more", so the list is not cleared and the current page counter is used
        // as is.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "more");
                }
            }
        });
    }


    /**
     * All rows fetched since the last refresh, in page order. It is cleared in the background at
     * refresh start and handed to the adapter in onPostExecute.
     */
    List<Contract> prodList = new ArrayList<>();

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
        // Cancelling the task on stop means onPostExecute is not run, so its spinners are finished
        // here.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
        super.onStop();
    }

    /**
     * The rows of the last page received. It is kept between tasks, so it is non-empty even when
     * the latest request failed.
     */
    List<Contract> remaps = new ArrayList<>();


    /**
     * Binds one Contract per row of the item layout, including the collapsible detail panel.
     */
    class QuickAdapter extends BaseQuickAdapter<Contract, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.item_transaction23);

        }

        @Override
        protected void convert(BaseViewHolder helper, Contract item) {
            helper.setText(R.id.textView7, item.getStockName())
                    .setText(R.id.textView19, item.getStockCode())
                    .setText(R.id.textView85, "买入" + item.getBuyPrice() + "元")
                    .setText(R.id.textView150, String.valueOf(item.getSellPrice()))
                    .setText(R.id.textView87, String.valueOf(item.getTradeProfitLoss()) + "元")
                    .setText(R.id.textView95, item.getTradePrincipal() + "元")
                    .setText(R.id.textView146, item.getTradeNumberText())
                    .setText(R.id.textView144, item.getOrderId())
                    .setText(R.id.textView44, item.getOrderId())
                    .setText(R.id.textView148, item.getBuyDate() + " " + item.getBuyTime())
                    .setText(R.id.textView96, item.getSellDate() + " " + item.getSellTime())
                    .setText(R.id.textView44, item.getCloseMethod())
                    .setText(R.id.textView9, item.getPerformanceBond() + "元")
                    .setText(R.id.textView6, item.getAddDepositAmount() + "元")
                    .setText(R.id.textView5, item.getReturnDeposit() + "元")
                    .setText(R.id.textView17, item.getServiceFee() + "元")
                    .setText(R.id.textView16, item.getTotalOvernightFee() + "元")
                    .setText(R.id.textView15, item.getTotalOvernightDays() + "天")
            ;

            // The profit/loss text gets one color when positive, another when negative and a
            // neutral one at exactly zero.
            if (item.getTradeProfitLoss() > 0) {
                helper.setTextColor(R.id.textView87, Color.parseColor("#FF2D2C"));
            } else if (item.getTradeProfitLoss() < 0) {
                helper.setTextColor(R.id.textView87, Color.parseColor("#10BB1F"));
            } else {
                helper.setTextColor(R.id.textView87, Color.parseColor("#666666"));
            }

            TextView textView23 = helper.getView(R.id.textView23);
            LinearLayout linearLayout2 = helper.getView(R.id.linearLayout2);

            // Visibility is restored from openMap on every bind because holders are recycled.
            // Without this, an expanded panel would appear on whichever order reuses the holder.
            if ("open".equals(openMap.get(item.getOrderId()))) {
                linearLayout2.setVisibility(View.VISIBLE);
                textView23.setText("隐藏详情");

            } else {
                textView23.setText("展开详情");
                linearLayout2.setVisibility(View.GONE);

            }

            helper.getView(R.id.textView23).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle reads the panel's current visibility, animates it and records the
                    // new state under this order's id, so the next bind of this order matches.
                    if (linearLayout2.getVisibility() == View.VISIBLE) {
                        CollapseAnimator.collapse(linearLayout2);
                        openMap.put(item.getOrderId(), "close");
                        textView23.setText("展开详情");
                    } else {
                        CollapseAnimator.expand(linearLayout2);
                        openMap.put(item.getOrderId(), "open");
                        textView23.setText("隐藏详情");
                    }
                }
            });
        }
    }


    /**
     * Fetches one page in the background and merges it into prodList on the UI thread. The execute
     * argument is "refresh" or "more".
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        String param = "";
        String errormsg;

        @Override
        protected String doInBackground(String... params) {
            param = params[0];
            // The reset is done here, before the request, so the refresh request asks for page 1.
            // For example, after pages 1 to 3 have loaded, currentPage is 4 and a refresh sets it
            // back to 1.
            if ("refresh".equals(param)) {
                currentPage = 1;
                havemore = true;
                prodList.clear();
            }
            // The page size "15" must match the 15 in the short-page check below.
            JsonReData jsonReData = JCJson.getContractSettleList2("15", String.valueOf(currentPage));
            if (jsonReData.isSuss()) {
                remaps = (List<Contract>) jsonReData.getDefaultValue();
                currentPage++;
            }
            // A full page of 15 leaves paging open, so the next "more" asks for currentPage, now
            // one higher. A page of 7, or a null list, ends paging.
            if (remaps == null || remaps.size() < 15) {
                havemore = false;
            }
            // "intent" marks success. Any other result leaves prodList unchanged.
            return jsonReData.isSuss() ? "intent" : "";
        }

        @Override
        protected void onPostExecute(String result) {
            // After a failed request remaps still holds the previous page, which is not appended again.
            if (remaps != null && "intent".equals(result)) prodList.addAll(remaps);
            // The loading layout shows its empty view only when no rows have accumulated at all.
            if (prodList.size() == 0)
                mLoadingLayout.showEmpty();
            else mLoadingLayout.showContent();
            mAdapter.replaceData(prodList);
            mAdapter.notifyDataSetChanged();
            // The no-more-data state stops further load-more callbacks. resetNoMoreData re-enables
            // them after a refresh that found a full page.
            if (!havemore) refreshLayout.finishLoadMoreWithNoMoreData();// 将不会再次触发加载更多事件
            else refreshLayout.resetNoMoreData();
            // Both finish calls run with zero delay, so whichever spinner started this task stops,
            // whether it was a pull or a load-more.
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);

        }
    }

}
