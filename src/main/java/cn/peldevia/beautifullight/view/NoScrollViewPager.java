/*
 * Ignores all touch input, so swiping never changes the page; pages change only through calls such
 * as setCurrentItem.
 */
package cn.peldevia.beautifullight.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that swipes do not move; the home screen's tabs switch its pages.
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both methods refuse touch: the pager neither handles swipes nor takes them from its
		// children.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
