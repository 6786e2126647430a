package com.selnovex.celue.basic.helper;

import android.content.Context;

/**
 * A row that changes its look while it is being dragged or swiped.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected(Context context);

    void onItemClear(Context context);
}
