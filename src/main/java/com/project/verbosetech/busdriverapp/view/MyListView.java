/*
 * ListView whose measured height grows to fit every row, because onMeasure replaces the parent's
 * height limit.
 */
package com.project.verbosetech.busdriverapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Integer.MAX_VALUE >> 2 keeps the size inside the bits MeasureSpec leaves free after its two
     * mode bits, and AT_MOST lets ListView add up all its row heights.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large height limit so the list shows all its rows
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
