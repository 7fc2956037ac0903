package com.alvizo.cropdemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: touches are handed to it with x and y swapped and the pages are laid
 * out top to bottom. Zoomable pages inside can make ViewPager see a lost pointer; such a touch is dropped.
 */
public class ErrorVerticalViewPager extends ViewPager {

    public ErrorVerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public ErrorVerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
            swapXY(event);
            return intercepted;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(swapXY(event));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
