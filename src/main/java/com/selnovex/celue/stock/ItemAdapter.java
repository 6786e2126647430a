/*
 * Backs the watchlist edit list with a list of stocks and a set of checked stock codes. Binding
 * fills each row, records checkbox taps in selectedCodes, and starts a drag through
 * OnStartDragListener when the handle is touched. As an ItemTouchHelperAdapter, a move reorders
 * itemList in place. A swipe removes the row locally and sends its removal to the server, putting
 * the row back if the server refuses. The activity reads selectedCodes and getStockCodes to run
 * batch removal and to save the order. The data-changing methods other than onItemDismiss,
 * onItemMove and addItem leave notifying the view to the caller.
 */
package com.selnovex.celue.stock;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.R;
import com.selnovex.celue.basic.helper.ItemTouchHelperAdapter;
import com.selnovex.celue.basic.helper.ItemTouchHelperViewHolder;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.StockJson;
import com.selnovex.celue.model.Stock;
import com.selnovex.celue.util.MsgUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    RemoveStockTask removeStockTask;
    /**
     * The list order is both the display order and the order that getStockCodes reports for
     * saving.
     */
    List<Stock> itemList = new ArrayList<>();
    /**
     * Selection is kept by stock code, not position, so checked rows stay checked through drags
     * and rebinds. The activity reads this set directly.
     */
    public Set<String> selectedCodes = new HashSet<>();
    private final OnStartDragListener dragStartListener;
    private final Context context;

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public ItemAdapter(Context con, OnStartDragListener dragStartListener) {
        context = con;
        this.dragStartListener = dragStartListener;
    }

    /**
     * Stores the caller's list itself rather than a copy. Later swaps and removals here therefore
     * change that list too, and the caller must call notifyDataSetChanged.
     */
    public void replaceData(List<Stock> itemList) {
        this.itemList = itemList;
    }

    /**
     * Removes the first row matching each checked code, then clears the selection. Codes with no
     * matching row are skipped, and the view is not notified here.
     */
    public void removeSelect() {
        for (String select : selectedCodes) {
            int index = -1;
            for (int i = 0; i < itemList.size(); i++) {
                if (select.equals(itemList.get(i).getStockCode())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) itemList.remove(index);
        }
        selectedCodes.clear();
    }

    /**
     * Returns the codes in display order. A null list yields an empty array.
     */
    public String[] getStockCodes() {
        if (itemList == null) return new String[0];
        String[] result = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            result[i] = itemList.get(i).getStockCode();
        }
        return result;
    }

    /**
     * A swipe removes the row locally at once and sends a removal request for that stock code,
     * each swipe its own. A refused removal puts the row back and shows the reason.
     */
    @Override
    public void onItemDismiss(int position) {
        notifyItemRemoved(position);
        // The removed Stock is kept so a refused request can restore it.
        Stock stock = itemList.remove(position);
        // Rebinding every remaining row refreshes holders whose positions shifted. For example,
        // removing position 2 of 5 rows rebinds positions 0 to 3.
        notifyItemRangeChanged(0, getItemCount());
        //通知更新数据
        removeStockTask = new RemoveStockTask();
        // Each swipe gets its own task holding the removed stock and its old position for a
        // possible reinsert.
        removeStockTask.stock = stock;
        removeStockTask.position = position;
        removeStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stock.getStockCode());
    }

    /**
     * Removes only the first row with this code, and does not notify the view.
     */
    public void remove(String stockCode) {
        int index = -1;
        for (int i = 0; i < itemList.size(); i++) {
            if (stockCode.equals(itemList.get(i).getStockCode())) {
                index = i;
                break;
            }
        }
        if (index != -1) itemList.remove(index);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the rows in between by one place. For example, moving from 1 to 3
        // in [A, B, C, D] swaps (1,2) then (2,3), giving [A, C, D, B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(itemList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(itemList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Inserts the row and animates its insertion. The swipe-refusal path uses this to restore a
     * row.
     */
    public void addItem(int position, Stock object) {
        itemList.add(position, object);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int i) {
        final Stock item = itemList.get(i);
        itemViewHolder.textView3.setText(item.getStockName());
        itemViewHolder.textView2.setText(item.getStockCode());

        // The extra label is shown only for risk level "H". Every other value, including null,
        // hides it, so recycled holders are reset either way.
        if ("H".equals(item.getRiskLevel())) {
            itemViewHolder.textView4.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.textView4.setVisibility(View.GONE);
        }
        // The check state is set from selectedCodes on every bind, because a recycled holder still
        // shows the previous row's state.
        if (selectedCodes.contains(item.getStockCode())) {
            itemViewHolder.checkBox.setChecked(true);
        } else {
            itemViewHolder.checkBox.setChecked(false);
        }


        // A CheckBox has already toggled when its click listener runs, so isChecked gives the new
        // state to store.
        itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemViewHolder.checkBox.isChecked()) {
                    selectedCodes.add(item.getStockCode());
                } else {
                    selectedCodes.remove(item.getStockCode());
                }

            }
        });


        // On touch-down the handle hands this holder to the activity's ItemTouchHelper. Returning
        // false leaves the event unconsumed.
        itemViewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当按下时
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(itemViewHolder);
                }
                return false;
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_editstock, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder, View.OnClickListener {
        protected ImageView dragHandle;
        protected TextView textView2;
        protected TextView textView3;
        protected TextView textView4;
        protected CheckBox checkBox;
        private RelativeLayout relativeLayout1;

        public ItemViewHolder(View itemView) {
            super(itemView);
            relativeLayout1 = (RelativeLayout) itemView.findViewById(R.id.relativeLayout1);
            textView2 = (TextView) itemView.findViewById(R.id.textView2);
            textView3 = (TextView) itemView.findViewById(R.id.textView3);
            textView4 = (TextView) itemView.findViewById(R.id.textView4);
            dragHandle = (ImageView) itemView.findViewById(R.id.textView1);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Recolors the row's texts while it is being dragged. onItemClear restores the normal text
         * colors when the gesture ends.
         */
        @Override
        public void onItemSelected(Context con) {
            relativeLayout1.setBackgroundColor(
                    ContextCompat.getColor(con, R.color.background));
            textView2.setTextColor(
                    ContextCompat.getColor(con, R.color.white));
            textView3.setTextColor(
                    ContextCompat.getColor(con, R.color.white));
        }

        @Override
        public void onItemClear(Context con) {
            relativeLayout1.setBackgroundColor(
                    ContextCompat.getColor(con, R.color.background));
            textView2.setTextColor(
                    ContextCompat.getColor(con, R.color.gray_7A8192));
            textView3.setTextColor(
                    ContextCompat.getColor(con, R.color.gray_e1e1e1));
        }
    }

    ///in bg
    private class RemoveStockTask extends AsyncTask<String, Void, String> {
        String type;
        Stock stock;
        int position;

        @Override
        protected String doInBackground(String... params) {
            JsonReData jsonReData = StockJson.removeStock(new String[]{params[0]});
            if (jsonReData.isSuss()) {
                return "intent";
            } else {
                return jsonReData.getRespMsg();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (!"intent".equals(result)) {
                // The old position is clamped to the current size because other swipes may have
                // shrunk the list. For example, position 4 with 3 rows left is appended at index
                // 3.
                addItem(Math.min(position, itemList.size()), stock);
                MsgUtil.sendToast(context, "info", result);
            }
        }
    }


}
