package com.selnovex.celue.basic.itemanimators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator of the strategy lists: rows fade in and out as they are added and removed.
 * The lists set the durations themselves.
 */
public class SlideDownAlphaAnimator extends DefaultItemAnimator {

    public SlideDownAlphaAnimator() {
    }
}
