package com.github.nukc.amountview;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Stands in for the app's fork of nukc's AmountView (com.github.nukc.amountview.AmountView): a
 * number field between "-" and "+" buttons that step it by 0.01 (a price). Disabling the view
 * disables the field and the buttons.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {
    protected final EditText etAmount;
    protected BigDecimal step = new BigDecimal("0.01");
    private final TextView btnDecrease;
    private final TextView btnIncrease;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        btnDecrease = button("-");
        etAmount = new EditText(context);
        etAmount.setGravity(Gravity.CENTER);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addView(etAmount, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btnIncrease = button("+");
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    /** Steps the amount; text that is not a number counts as 0, and it never goes below 0. */
    @Override
    public void onClick(View v) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(getText());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        amount = v == btnIncrease ? amount.add(step) : amount.subtract(step);
        setText(amount.max(BigDecimal.ZERO).toPlainString());
    }

    public String getText() {
        return etAmount.getText().toString();
    }

    public void setText(String text) {
        etAmount.setText(text);
    }

    /** The watcher sees every change of the field, typed or set. */
    public void addOnAmountChangeListener(TextWatcher watcher) {
        etAmount.addTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        etAmount.setEnabled(enabled);
        btnDecrease.setEnabled(enabled);
        btnIncrease.setEnabled(enabled);
    }
}
