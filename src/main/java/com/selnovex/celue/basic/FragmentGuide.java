/*
 * One page of the guide: the "index" argument picks a colour from COLORS and a label such as
 * "2/4".
 */
package com.selnovex.celue.basic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovex.celue.R;

/**
 * 引导页: 参数 "index" ("1"~"4") 决定显示第几页. 页面内容是占位: 每页一块纯色和页码.
 */
public class FragmentGuide extends Fragment {

    /**
     * One colour per page, in page order; its length is the page total shown in the label.
     */
    private static final int[] COLORS = {R.color.colorPrimary, R.color.red, R.color.green, R.color.gray_7A8192};

    public FragmentGuide() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        TextView page = (TextView) view.findViewById(R.id.guide_page);
        // The argument must be present and parse to 1..4; anything else throws or indexes past
        // COLORS.
        int n = Integer.parseInt(getArguments().getString("index"));
        page.setBackgroundColor(ContextCompat.getColor(getActivity(), COLORS[n - 1]));
        page.setText(n + "/" + COLORS.length);
        return view;
    }
}
