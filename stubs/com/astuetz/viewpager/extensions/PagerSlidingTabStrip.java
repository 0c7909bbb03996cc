// Stand-in for Andreas Stuetz's PagerSlidingTabStrip (com.astuetz.viewpager.extensions): a
// horizontal row of tabs titled from the pager adapter's getPageTitle. A tap on a tab shows its
// page, and the current page's tab is highlighted and underlined.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFF33B5E5;
    private static final int UNSELECTED_COLOR = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint underlinePaint = new Paint();
    private ViewPager pager;
    private int selected;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        underlinePaint.setColor(SELECTED_COLOR);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes one tab per page of the pager's current adapter and follows the pager's page changes
     * from now on (it becomes the pager's OnPageChangeListener).
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a finished page change moves the underline here; the library also slides it
                // through onPageScrolled while the user swipes.
                select(position);
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // An adapter-less pager gives no tabs here, while the library's setViewPager throws
        // IllegalStateException when the pager has no adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(newTab(i, adapter.getPageTitle(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        select(pager.getCurrentItem());
    }

    private TextView newTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // After setSingleLine, which would replace the caps transformation.
        tab.setAllCaps(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dp(12);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < 0 || selected >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(selected);
        canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), underlinePaint);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
