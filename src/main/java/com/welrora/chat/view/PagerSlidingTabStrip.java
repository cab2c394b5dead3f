/*
 * The strip keeps the pager's position in shared fields that the tab views and onDraw both read.
 * setViewPager takes the pager's listener slot for the private PageListener. notifyDataSetChanged
 * builds one child of tabsContainer per adapter page, in page order. While the pager moves,
 * PageListener stores the page and fraction, scrolls the strip and asks for a redraw, and onDraw
 * then draws the indicator, underline and dividers from those fields and the children's bounds.
 * Every event is then passed on to the delegate, and the style setters either redraw or restyle
 * the existing children.
 */
package com.welrora.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page: the adapter's page title, or its icon when the
 * adapter is an {@link IconTabProvider} with an icon for that page. A tap on a tab shows its page; the indicator under the
 * tabs follows the pager as it scrolls. Page changes are passed on to the listener set with
 * {@link #setOnPageChangeListener}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * An adapter that returns 0 for a position gets a text tab with the page title there instead.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * The pager has a single listener slot and the strip takes it, so callers that also need page
     * events register here and get each one after the strip has handled it.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final PageListener pageListener = new PageListener();

    private int tabCount;
    /**
     * currentPosition is the page at the left of the current scroll and currentPositionOffset is
     * the fraction from 0 up to 1 towards the next page; selectedPosition is the page the pager
     * reported as selected and only decides text colour.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    private float currentPositionOffset = 0f;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private boolean shouldExpand = false;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Fill-viewport lets tabsContainer stretch to at least the strip's width, which the
        // weighted tabs of shouldExpand need; setWillNotDraw(false) is required because a plain
        // container skips onDraw, where the indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes are converted from dp to px once here; the setters below take px values directly.
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(24);
        // textSize is held in px and applied with COMPLEX_UNIT_PX in updateTabStyles, so the 12 sp
        // is not scaled twice.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * The cast truncates: 24 dp at density 1.5 is 36 px, while 1 dp at density 0.75 becomes 0 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds the tabs from the pager's adapter; call it after the pager has its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener the pager already had; see delegatePageListener.
        pager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Needs a pager from setViewPager. It rebuilds every tab from scratch, so call it again
     * whenever the adapter's pages or titles change.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            // An icon has priority over the title for any page where the provider gives a non-zero
            // resource.
            int iconResId = adapter instanceof IconTabProvider ? ((IconTabProvider) adapter).getPageIconResId(i) : 0;
            if (iconResId != 0) {
                ImageButton tab = new ImageButton(getContext());
                tab.setImageResource(iconResId);
                addTab(i, tab);
            } else {
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                // A null title gives an empty tab, so the tab count still matches the page count.
                tab.setText(title == null ? "" : title);
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                addTab(i, tab);
            }
        }
        // Syncs to the page the pager already shows; the offset is cleared because no scroll is in
        // progress at this point.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        // the tab widths are known after layout
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only moves the pager; the text colour and the indicator follow through
                // PageListener's callbacks.
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // Width 0 with weight 1 splits the container equally among the tabs. The choice is fixed
        // when a tab is created, which is why setShouldExpand rebuilds them.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Adding at the page's index keeps child index equal to page index, which scrollToChild,
        // onDraw and updateTabStyles all rely on.
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundColor(Color.TRANSPARENT);
            // Icon tabs are ImageButtons and only get the transparent background.
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    /**
     * offset is the number of pixels already scrolled into the tab. Example: position 2, left 240,
     * width 120, offset 60 gives 240 + 60 − 120 = 180. At position 0 with offset 0 nothing is
     * subtracted, so the strip rests at 0. HorizontalScrollView clamps the result to its scroll
     * range.
     */
    private void scrollToChild(int position, int offset) {
        // With no tabs, getChildAt would return null.
        if (tabCount == 0) {
            return;
        }
        View child = tabsContainer.getChildAt(position);
        // keeps the tab about a tab's width from the left edge
        int newScrollX = child.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= child.getWidth();
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor preview gets no indicator, and an empty strip has no tab to measure.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        // indicator under the current tab, sliding towards the next one while the pager scrolls
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Example: offset 0.25, current tab 0 to 100, next tab 100 to 220 gives left 0.25·100 +
        // 0.75·0 = 25 and right 0.25·220 + 0.75·100 = 130. The last page has no next tab, so its
        // indicator never slides.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // underline across the whole strip
        rectPaint.setColor(underlineColor);
        // Drawn after the indicator, the underline covers the indicator's lowest underlineHeight
        // px. It spans the full container width, which may be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // This draws tabCount − 1 vertical lines, one at the right edge of each tab but the last,
        // inset by dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (tabCount > 0) {
                // The strip scrolls in step with the pager: offset 0.5 on a 120 px tab scrolls 60
                // px into that tab.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // The redraw is needed because the indicator position in onDraw depends on the fields
            // set just above.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the strip snaps to the current page with no offset, even
                // if the last onPageScrolled left a fraction behind.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Only text colours change here; the indicator follows the scroll callbacks.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * The indicator, underline and divider setters only need a redraw, since onDraw reads these
     * fields each time; the text setters further down restyle the tabs that already exist.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Both heights are in px, measured up from the bottom of the strip.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    /**
     * True: the tabs share the strip's width equally instead of taking their own widths.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before setViewPager there are no tabs yet, and the flag takes effect when they are
        // built.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }
}
