/*
 * Shows a horizontally scrolling row of tabs, one for each page of a ViewPager's adapter, and
 * keeps that row and the pager in step in both directions. setViewPager clears the strip, puts an
 * internal page-change listener on the pager and builds one tab view per page. A tab click moves
 * the pager, while pager scroll and selection events move the indicator drawn by SlidingTabStrip
 * and scroll this view so the current tab stays in sight. Most styling setters only store values
 * that are read while tabs are built, so they must be called before setViewPager. An outside
 * listener set through setOnPageChangeListener gets each pager event after this view has handled
 * it.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}
	private int customTabLayoutId;
	private int customTabTitleId;
	private boolean distributeEvenly;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Descriptions are keyed by tab position and applied only while tabs are built, so a
	 * description added after setViewPager reaches a tab only on the next setViewPager call.
	 */
	private SparseArray<String> tabContentDescriptions=   new SparseArray<String>();
	/**
	 * A value of 0 means "not set" here and in tabTextColor, so fully transparent black cannot be
	 * chosen as a text colour.
	 */
	private int selectedTabTextColor;
	private int tabTextColor;
	/** The titles' own colours, given back to unselected tabs when no text colour is set. */
	private ColorStateList tabOwnTextColors;
	private final SlidingTabStrip tabStrip;
	private int titleOffset;
	private ViewPager viewPager;


	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);
		// Converts 24dp to pixels; at density 2 this gives 48 px, which scrollToTab subtracts so
		// the selected tab does not sit flush against the left edge.
		this.titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		this.tabTextColor = 0;
		this.selectedTabTextColor = 0;
	}

	/**
	 * Requires a non-null pager with an adapter. The custom layout is inflated against tabStrip
	 * without being attached, so it gets LinearLayout params that can be resized below. If the
	 * title id is not found but the inflated root is a TextView, the root is used as the title.
	 */
	private void populateTabStrip() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;
			if (customTabLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(customTabTitleId);
			}
			// With no custom layout set, tabView is still null here, so the default TextView is
			// used.
			if (tabView == null) {tabView = createDefaultTabView(getContext());}
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {tabTitleView = (TextView) tabView;}

			// A width of 0 with weight 1 makes every tab take an equal share of the strip's width
			// instead of its own wrap-content width.
			if (distributeEvenly) {
				final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}
			tabTitleView.setText(adapter.getPageTitle(i));
			// This is overwritten on every pass, so it ends up holding the last tab's colours,
			// which onPageSelected gives back to unselected tabs.
			tabOwnTextColors = tabTitleView.getTextColors();
			if (tabTextColor != 0) {tabTitleView.setTextColor(tabTextColor);}
			tabView.setOnClickListener(tabClickListener);
			final String desc = tabContentDescriptions.get(i, null);
			if (desc != null) {tabView.setContentDescription(desc);}
			tabStrip.addView(tabView);
			// Only the pager's current page starts out selected; later changes are handled by
			// onPageSelected.
			if (i == viewPager.getCurrentItem()) {
				tabView.setSelected(true);
				if (selectedTabTextColor != 0) {tabTitleView.setTextColor(selectedTabTextColor);}
			}
		}
	}

	/**
	 * Scrolls so the tab starts titleOffset pixels from the left edge. For example, with the tab's
	 * left at 300, an offset of 0 and a titleOffset of 48, the call is scrollTo(252). Tab 0 at
	 * rest scrolls to its own left without any inset.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		// Ignores positions that have no tab, for example a pager event that arrives before the
		// tabs are built.
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {return;}

		final View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child
				targetScrollX -= titleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Builds a 12sp bold all-caps centred label with 16dp padding on all sides, and uses the
	 * theme's selectableItemBackground so it shows touch feedback.
	 */
	protected TextView createDefaultTabView(Context context) {
		final TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		tv.setBackgroundResource(outValue.resourceId);

		tv.setAllCaps(true);
		final int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// When the view is attached, it scrolls back to the pager's current tab.
		if (viewPager != null) {scrollToTab(viewPager.getCurrentItem(), 0);}
	}

	public void setContentDescription(int i, String desc) {tabContentDescriptions.put(i, desc);}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {tabStrip.setCustomTabColorizer(tabColorizer);}

	public void setCustomTabView(int layoutResId, int titleId) {
		customTabLayoutId = layoutResId;
		customTabTitleId = titleId;
	}

	public void setDistributeEvenly(boolean distributeEvenly) {this.distributeEvenly = distributeEvenly;}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {pageChangeListener = listener;}

	public void setSelectedIndicatorColors(int... colors) {tabStrip.setSelectedIndicatorColors(colors);}

	public void setSelectedTextColor(int color) {selectedTabTextColor = color;}

	public void setTextColor(int color) {tabTextColor = color;}

	/**
	 * Old tabs are removed first, so calling this again does not duplicate them, and passing null
	 * simply leaves the strip empty. ViewPager.setOnPageChangeListener holds only one listener, so
	 * this replaces any listener set on the pager directly; outside code should use
	 * setOnPageChangeListener on this class instead.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalPageChangeListener());
			populateTabStrip();
		}
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Holds the last state the pager reported; it starts at 0, which is
		 * ViewPager.SCROLL_STATE_IDLE.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
			final int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (pos < 0) || (pos >= tabStripChildCount)) {return;}
			tabStrip.onViewPagerPageChanged(pos, posOffset);

			final View selectedTitle = tabStrip.getChildAt(pos);
			// The offset is the scrolled fraction times the tab's width; for example 0.5 × 200 px
			// gives 100 px, so the view follows halfway toward the next tab.
			final int offset = selectedTitle != null? (int) (posOffset * selectedTitle.getWidth()): 0;
			scrollToTab(pos, offset);
			if (pageChangeListener != null) {pageChangeListener.onPageScrolled(pos, posOffset, posOffsetPixels);} // Dispatch the Page Scrolled event to the listener, if we have one
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			// Dispatch the scroll state change to the listener, if we have one
			if (pageChangeListener != null) {pageChangeListener.onPageScrollStateChanged(state);}
		}

		@Override
		public void onPageSelected(int pos) {
			// While the pager is dragging or settling, onPageScrolled keeps the indicator in
			// place, so it is moved here only at idle.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) { // Update the Tab Strip with the new position if we are not being dragged
				tabStrip.onViewPagerPageChanged(pos, 0f);
				scrollToTab(pos, 0);
			}

			for (int i = 0; i < tabStrip.getChildCount(); i++) { // Now we need to update the TextView title elements, ensuring that the tab that has been pressed has a different text color
				final View pressedTab = tabStrip.getChildAt(i);
				if (pressedTab != null) {
					pressedTab.setSelected(pos == i);

					if (selectedTabTextColor != 0) {
						// The title is found as populateTabStrip found it.
						final View titleView = pressedTab.findViewById(customTabTitleId);
						final TextView title = (TextView) (titleView != null ? titleView : pressedTab);
						if (pos == i) { // Tab being selected
							title.setTextColor(selectedTabTextColor);
						} else { // Other tab, make sure we unset the highlight
							// An unselected tab gets the set text colour, or, when none is set,
							// the colours saved from the titles at build time.
							title.setTextColor(tabTextColor != 0 ? ColorStateList.valueOf(tabTextColor) : tabOwnTextColors);
						}
					}

				}
			}
			if (pageChangeListener != null) {pageChangeListener.onPageSelected(pos);} // Finally, dispatch the Page Selected event to the listener
		}
	}

	/**
	 * Finds the clicked view's index by identity in the strip and moves the pager there; a view
	 * that is not in the strip is ignored.
	 */
	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}
}
