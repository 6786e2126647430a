/*
 * Holds one RecyclerView row and turns a tap on the whole row into an
 * AdapterView.OnItemClickListener call. Its small chainable setters fill text and image views
 * inside the row.
 */
package com.selnovex.celue.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AdapterView.OnItemClickListener mListener;

    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            final int position = getAdapterPosition();
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is being
            // removed or is not yet laid out, so such taps are dropped. The parent argument is
            // null because there is no AdapterView.
            if (position >= 0) {
                mListener.onItemClick(null, v, position, getItemId());
            }
        }
    }

    public View findViewById(int id) {
        // An id of 0 means the row view itself, so the setters below can also target the root.
        return id == 0 ? itemView : itemView.findViewById(id);
    }

    public SmartViewHolder text(int id, CharSequence s) {
        View v = findViewById(id);
        // A missing view (null) or a view of another type fails instanceof and is skipped. This is
        // returned either way so calls can be chained.
        if (v instanceof TextView) {
            ((TextView) v).setText(s);
        }
        return this;
    }

    public SmartViewHolder text(int id, @StringRes int resId) {
        View v = findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(resId);
        }
        return this;
    }

    public SmartViewHolder image(int id, int resId) {
        View v = findViewById(id);
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(resId);
        }
        return this;
    }
}
