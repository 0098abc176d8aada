package com.lanvavik.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.theme.pager.AnimationEndListener;
import com.lanvavik.theme.util.ResourceHelper;

/**
 * Indicator dots strip selection indicator.
 */
public class IndicatorView extends LinearLayout {
    private ResourceHelper resources;

    private int count;
    private int selectedIndex;
    private int previousIndex = -1;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = ResourceHelper.getInstance(context);
    }

    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        for (int i = 0; i < this.count; i ++) {
            addView(createDotView());
        }
        if (getChildCount() > 0) {
            getChildAt(0).findViewById(resources.getViewId("TextView_dot")).setVisibility(View.VISIBLE);
            selectedIndex = 0;
        }
    }

    public void setIndicatorSelected(int idx) {
        if (selectedIndex != idx) {
            previousIndex = selectedIndex;
            selectedIndex = idx;
            animateSelection();
        }
    }

    private void animateSelection() {
        final View previousDot =
                getChildAt(previousIndex).findViewById(resources.getViewId("TextView_dot"));
        ScaleAnimation outAnim = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        outAnim.setDuration(100);
        outAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                previousDot.setVisibility(View.INVISIBLE);
            }
        });
        previousDot.startAnimation(outAnim);

        View selectedDot =
                getChildAt(selectedIndex).findViewById(resources.getViewId("TextView_dot"));
        selectedDot.setVisibility(View.VISIBLE);
        ScaleAnimation inAnim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        inAnim.setDuration(200);
        selectedDot.startAnimation(inAnim);
    }

    private View createDotView() {
        View v = LayoutInflater.from(getContext())
                .inflate(resources.getLayoutId("indictor_dot_view"), null);
        TextView dotView = (TextView)v.findViewById(resources.getViewId("TextView_dot"));
        dotView.setVisibility(View.INVISIBLE);
        return v;
    }

}
