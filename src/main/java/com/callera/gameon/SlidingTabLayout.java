/*
 * The tab strip over a ViewPager: one tab a page title of the pager's adapter. Tapping a tab shows
 * its page, and the selected tab follows the pager, marked by its text colour and by an indicator
 * drawn under it in the colour that the TabColorizer gives.
 */
package com.callera.gameon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Returns the indicator colour for a tab position; with no colorizer set, no indicator is
     * drawn.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Both sizes are in dp and are multiplied by the display density. For example, 3 dp at density
     * 2 gives a 6 px indicator.
     */
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int TAB_PADDING_DIPS = 16;

    private final TabStrip tabStrip;
    private ColorStateList textSelector;
    private TabColorizer tabColorizer;
    /**
     * Read by TabStrip.onDraw, so it must be updated before the strip is invalidated.
     */
    private int selectedPosition = 0;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the weight-1 tabs stretch across the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tabs take textSelector only when setViewPager creates them, so this must be called first.
     */
    public void setTextSelector(int colorStateListId) {
        textSelector = getContext().getColorStateList(colorStateListId);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws so the indicator takes its colour from the new colorizer.
        tabStrip.invalidate();
    }

    /**
     * The pager must already have its adapter. Old tabs are removed, so calling this again
     * rebuilds the strip.
     */
    public void setViewPager(final ViewPager pager) {
        tabStrip.removeAllViews();

        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            if (textSelector != null) {
                tab.setTextColor(textSelector);
            }
            // Copied into a final variable so each click listener keeps its own position.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the pager's current page at once, because onPageSelected fires only on later
        // changes.
        selectTab(pager.getCurrentItem());
    }

    /**
     * position must name an existing tab. setSelected switches each tab's text between the
     * selector's selected and unselected colours, and the scroll brings the selected tab's left
     * edge into view.
     */
    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
        tabStrip.invalidate();
    }

    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is turned off, and the indicator would then
            // never be drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Skips drawing when there is no colorizer, or when selectedPosition has no tab, for
            // example before any tabs exist.
            if (tabColorizer == null || selectedPosition >= getChildCount()) {
                return;
            }
            View tab = getChildAt(selectedPosition);
            int thickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
            indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            // The indicator spans the selected tab's left and right edges along the bottom
            // thickness pixels of the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
