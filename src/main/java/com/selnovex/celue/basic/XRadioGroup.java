/*
 * Keeps at most one RadioButton checked among all RadioButtons under this LinearLayout, including
 * those nested in child layouts. When a direct child is added, attach walks its subtree, gives
 * id-less buttons a generated id and puts the shared child listener on each one. A tap reaches
 * check through that listener, and check unchecks the old button and checks the new one by looking
 * them up with findViewById. mCheckedId is the shared state, and mProtectFromCheckedChange keeps
 * the group's own setChecked calls from re-entering the listener.
 */
package com.selnovex.celue.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组: 与 RadioGroup 相同, 但也管理嵌套在子布局(如一行行的 LinearLayout)里的 RadioButton.
 * 同一时间只有一个被选中; 没有 id 的按钮在加入时分配一个生成的 id.
 */
public class XRadioGroup extends LinearLayout {

    /**
     * Called on every setCheckedId, with -1 when nothing is checked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    /**
     * A view id, not a position, so buttons are looked up with findViewById; -1 means none.
     */
    private int mCheckedId = -1;
    /**
     * True only while setCheckedStateForView calls setChecked, so the listener ignores the change
     * the group makes itself.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * One listener shared by every hooked button. Example: A (id 5) is checked and the user taps B
     * (id 7); this calls check(7), which unchecks A silently, so the group listener hears 7 once
     * and never -1 in between.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made by this group itself are not handled again.
            if (mProtectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                check(buttonView.getId());
            } else if (buttonView.getId() == mCheckedId) {
                // The checked button was unchecked from outside the group, so the group records
                // none and reports -1.
                setCheckedId(-1);
            }
        }
    };

    public XRadioGroup(Context context) {
        super(context);
        init();
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Fires only for direct children, and attach sees only the subtree present at that
                // moment.
                attach(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Removing the checked button (e.g. removeAllViews before a rebuild) leaves
                // nothing checked.
                if (mCheckedId != -1 && child.findViewById(mCheckedId) != null) {
                    // Set directly, so no callback reports this -1.
                    mCheckedId = -1;
                }
            }
        });
    }

    /**
     * Hooks every RadioButton in the added subtree; an already checked one becomes the
     * group's selection.
     */
    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // An id is needed because check and setCheckedStateForView find buttons by id.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                // If two buttons arrive checked, check runs for each in order, so the later one
                // stays checked and the earlier one is unchecked.
                check(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * @return the id of the checked button, or -1 when none is checked
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void clearCheck() {
        // Always notifies with -1, even when nothing was checked, because check skips a repeated
        // id only when it is not -1.
        check(-1);
    }

    public void check(int id) {
        // Repeating the current id does nothing and fires no callback.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            // If no RadioButton has this id, nothing is checked on screen, yet mCheckedId still
            // becomes id.
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    /**
     * @return the first RadioButton found in the given group, or null if it has none
     */
    public RadioButton getFirstRadioButton(XRadioGroup group) {
        // Searches the group passed in, which need not be this one.
        return findFirst(group);
    }

    /**
     * Depth-first in child order: for rows [LinearLayout(B1, B2), B3] it returns B1, because the
     * first row is searched before B3 is reached.
     */
    private RadioButton findFirst(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                return (RadioButton) child;
            }
            if (child instanceof ViewGroup) {
                RadioButton button = findFirst((ViewGroup) child);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // Searches this whole subtree; a view with that id that is not a RadioButton is skipped.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) view).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}
