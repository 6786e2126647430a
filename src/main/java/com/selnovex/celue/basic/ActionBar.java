/*
 * Sets up a shared header layout inside an activity. The constructor looks up the header's views,
 * makes the back button finish the activity, turns on a translucent status bar, and sizes two
 * placeholder views to the status bar height so content sits below it. The getters then hand the
 * looked-up views to the calling screen for titles and actions. The activity's content view must
 * already be set before construction, because every lookup goes through findViewById.
 */
package com.selnovex.celue.basic;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.R;

public class ActionBar {
    ImageView back;
    TextView title;
    ImageView function;
    TextView function2;
    RelativeLayout header_bar;
    View barview,barview2;

    public ActionBar(final Activity activity){
        back = (ImageView) activity.findViewById(R.id.back);
        title = (TextView) activity.findViewById(R.id.title);
        function = (ImageView) activity.findViewById(R.id.function);
        function2 = (TextView) activity.findViewById(R.id.function2);
        header_bar = (RelativeLayout) activity.findViewById(R.id.header_bar);
        // Back closes the current activity rather than navigating anywhere else.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // A translucent status bar lets content draw under it, so the placeholders below reserve
        // that space.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        barview = activity.findViewById(R.id.barview);
        barview2 = activity.findViewById(R.id.barview2);
        // Size the placeholder views to the system status bar height
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists; sizing is then skipped and the
        // placeholders keep their layout height.
        if (resourceId > 0) {
            int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            if (statusBarHeight != 0 && barview != null) {
                // The cast assumes both placeholders sit directly inside a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barview.getLayoutParams();
                layoutParams.height = statusBarHeight;
                barview.setLayoutParams(layoutParams);
                // barview2 keeps its own LayoutParams and gets the same status bar height.
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) barview2.getLayoutParams();
                layoutParams2.height = statusBarHeight;
                barview2.setLayoutParams(layoutParams2);
            }
        }

        // Before KitKat the translucent flag has no effect, so the placeholders are hidden instead
        // of leaving an empty strip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && barview != null) {
                barview.setVisibility(View.GONE);
                barview2.setVisibility(View.GONE);

        }
    }

    private void init(){

    }

    public ImageView getBack() {
        return back;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getFunction() {
        return function;
    }

    public TextView getFunction2() {
        return function2;
    }

    public RelativeLayout getHeader_bar() {
        return header_bar;
    }
}
