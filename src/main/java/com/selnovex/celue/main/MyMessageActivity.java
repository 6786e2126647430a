/*
 * Shows the user's messages in a pull-to-refresh, load-more list and marks them read. GetDataTask
 * fetches pages of 15 from MainJson into prodList, which backs QuickAdapter. ButtonTask sends a
 * mark-all or mark-one request, and after a successful mark-all it calls refresh() to reload from
 * page 1. Both tasks run on the thread pool, and a task is started only when no earlier instance
 * of the same task is still running. Opening the screen starts a first load and a mark-all request
 * together.
 */
package com.selnovex.celue.main;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.util.MsgUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends AppCompatActivity  {
    ActionBar actionBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerviewGoods;
    private QuickAdapter mAdapter;
    LoadingLayout mLoadingLayout;
    /** 网络请求 */
    GetDataTask getDataTask;
    /**
     * Holds the last mark-read task. Every start site checks it first, so at most one mark-read
     * request runs at a time.
     */
    ButtonTask buttonTask;
    /** 页码 */
    int currentPage = 1;
    /** 是否有更多 */
    boolean havemore = true;
    LayoutInflater inflater;
    /** 已加载的消息 */
    List<Map<String, Object>> prodList = new ArrayList<Map<String,Object>>();
    /** 最近一次请求返回的消息 */
    List<Map<String, Object>> remaps = new ArrayList<Map<String,Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        actionBar =new ActionBar(this);
        actionBar.getTitle().setText("消息中心");
        // The second action-bar button serves as the mark-all control.
        actionBar.getFunction2().setVisibility(View.VISIBLE);
        actionBar.getFunction2().setText("全部已读");
        actionBar.getFunction2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonTask==null || buttonTask.getStatus()== AsyncTask.Status.FINISHED){
                    buttonTask=new ButtonTask();
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "all","");
                }
            }
        });
        refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLoadingLayout=(LoadingLayout) findViewById(R.id.loading);
        recyclerviewGoods=(RecyclerView) findViewById(R.id.recyclerview_goods);

        // 初始化列表
        initData();
        // 获取数据
        if (getDataTask==null || getDataTask.getStatus()== AsyncTask.Status.FINISHED){
            // The first load takes the same "refresh" path as a pull-down, starting from page 1.
            getDataTask=new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
        if (buttonTask==null || buttonTask.getStatus()== AsyncTask.Status.FINISHED){
            // A mark-all request is also sent when the screen opens. When it succeeds, ButtonTask
            // reloads the list, so the first load can be followed by a second load from page 1.
            buttonTask=new ButtonTask();
            buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "all","");
        }
    }
    /***
     * 刷新
     */
    public void refresh() {
        // Returns early when called before onCreate has bound the views.
        if (refreshLayout == null) {
            return;
        }
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
    }
    /**
     * Must run after the views are found in onCreate, since it attaches the adapter and listeners
     * to them.
     */
    private void initData() {
        this.mAdapter=new QuickAdapter();
        recyclerviewGoods.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewGoods.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // If a load is already running, the gesture starts nothing. That load's
                // onPostExecute still stops the spinner, because it ends both the refresh and the
                // load-more indicators.
                if (getDataTask==null || getDataTask.getStatus()== AsyncTask.Status.FINISHED){
                    getDataTask=new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (getDataTask==null || getDataTask.getStatus()== AsyncTask.Status.FINISHED){
                    getDataTask=new GetDataTask();
                    // "more" keeps currentPage and prodList, so the next page is appended.
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "more");
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Positions match prodList because the adapter is filled from that list.
                    Map<String, Object> map=prodList.get(position);
                    if (map!=null && "N".equals(map.get("readFlag"))){
                        if (buttonTask==null || buttonTask.getStatus()== AsyncTask.Status.FINISHED){
                            buttonTask=new ButtonTask();
                            // A non-String id throws here and is caught below, so the row stays
                            // unread. If a mark-read task is already running, no request is sent,
                            // but the row is still shown as read.
                            buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "one",(String)map.get("id"));
                        }
                        map.put("readFlag", "Y");
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Only the list load is cancelled, when the screen goes; a load left running while the
        // screen is stopped still ends its indicators. A mark-read request keeps running.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /***
     * 标记已读（全部或单条）
     */
    private class ButtonTask extends AsyncTask<String, Void, String>{
        /**
         * Kept so that onPostExecute, on the UI thread, knows which request was made.
         */
        String type;
        @Override
        protected String doInBackground(String... params) {
            // params[0] is "all" or "one". params[1] is the message id, and it is empty for
            // mark-all.
            type=params[0];
            String id=params[1];
            JsonReData jsonReData;
            if ("all".equals(type)) {
                jsonReData= MainJson.setAllReaded();
            }else {
                jsonReData=MainJson.setMessageReaded(id);
            }
            if (jsonReData.isSuss()) {
                // Marker for success. Any other result is the server's message, which is shown as
                // a toast.
                return "intent";
            }
            return jsonReData.getRespMsg();
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("intent")) {
                // A successful single mark needs no reload, because the click handler has already
                // set readFlag to "Y".
                if("all".equals(type)){
                    MsgUtil.sendToast(MyMessageActivity.this, "right", "全部已读");
                    refresh();
                }
            }else {
                MsgUtil.sendToast(MyMessageActivity.this, "info", result);
            }
        }
    }
    /***
     * 异步加载消息列表
     */
    private class GetDataTask extends AsyncTask<String, Void, String>{
        String param="";
        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            // "refresh" resets paging and clears the list before the request. "more" continues
            // from currentPage.
            this.param=params[0];
            if ("refresh".equals(param)) {
                currentPage = 1;
                havemore = true;
                prodList.clear();
            }
            // Asks for 15 items per page. currentPage advances only on success, so a failed page
            // is requested again on the next load-more.
            JsonReData rdata = MainJson.getMessageList("15", String.valueOf(currentPage));
            if (rdata.isSuss()) {
                remaps =(List<Map<String, Object>>) rdata.getDefaultValue();
                currentPage++;
            } else {
                // A failed request adds nothing, and paging stays as it was.
                remaps = null;
            }
            // If page 1 returns 15 items, havemore stays true and page 2 is next. If page 2 then
            // returns 7, havemore becomes false. A failed request leaves havemore unchanged.
            if (rdata.isSuss() && (null == remaps || remaps.size() < 15)) {
                havemore = false;
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // On failure remaps is null and nothing is added. A failed load-more therefore keeps
            // the same rows, while a failed refresh leaves the cleared list empty and shows the
            // empty view.
            if (null != remaps) {
                prodList.addAll(remaps);
            }
            if (prodList.size() == 0){
                mLoadingLayout.showEmpty();
            }else{
                mLoadingLayout.showContent();
            }
            mAdapter.replaceData(prodList);
            mAdapter.notifyDataSetChanged();
            if (!havemore) {
                // Tells the footer that there are no more pages, so further load-more gestures
                // stop. resetNoMoreData re-enables them after a refresh.
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.resetNoMoreData();
            }
            // Ends both indicators with no delay, whichever gesture started this load.
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
    }
    class QuickAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_message);
        }

        @Override
        protected void convert(BaseViewHolder helper, Map<String, Object> item) {
            // The casts expect the title, message and createTime values to be Strings.
            helper.setText(R.id.textView1, (String)item.get("title"))
                    .setText(R.id.textView2, (String)item.get("message"))
                    .setText(R.id.textView3, (String)item.get("createTime"));
            // Both branches set a colour because RecyclerView reuses row views. Without the white
            // branch, a read row could keep the unread tint from an earlier item.
            if ("N".equals(item.get("readFlag"))) {
                helper.getView(R.id.relativeLayout1).setBackgroundColor(Color.parseColor("#eef5fb"));
            }else {
                helper.getView(R.id.relativeLayout1).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
