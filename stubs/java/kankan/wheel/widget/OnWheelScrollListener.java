/*
 * Stand-in for the kankan wheel widget library, which no package registry serves: only what
 * this app calls.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
