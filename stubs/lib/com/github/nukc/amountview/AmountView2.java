package com.github.nukc.amountview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * Stands in for the app's fork's AmountView2: an AmountView for a whole amount of money (a
 * deposit), stepping by 100.
 */
public class AmountView2 extends AmountView {
    public AmountView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = new BigDecimal(100);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
