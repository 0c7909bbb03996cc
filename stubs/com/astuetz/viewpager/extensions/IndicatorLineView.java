// Stand-in for Andreas Stuetz's IndicatorLineView (com.astuetz.viewpager.extensions): a line that
// follows a ViewPager, drawn as a bar one page-count-th of the view's width at the current page's
// place (between two pages while the pager scrolls).
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the pager's position, whole or fractional, from its page-change callbacks and redraws on
 * each change; onDraw paints nothing until the pager has an adapter with pages, and the height
 * defaults to 4 dp.
 */
public class IndicatorLineView extends View {

    private static final int LINE_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_HEIGHT_DP = 4;

    private final Paint paint = new Paint();
    private ViewPager pager;
    /** The shown page, with a fraction while the pager scrolls between two pages. */
    private float position;

    public IndicatorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(LINE_COLOR);
    }

    /** Follows the pager's page changes from now on (it becomes the pager's OnPageChangeListener). */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                moveTo(page + offset);
            }

            @Override
            public void onPageSelected(int page) {
                moveTo(page);
            }
        });
        moveTo(pager.getCurrentItem());
    }

    private void moveTo(float position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        float width = (float) getWidth() / count;
        float left = position * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }
}
