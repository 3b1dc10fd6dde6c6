/*
 * Stand-in for the platform's android.test.AndroidTestCase (the android.test.base library that a
 * phone's test runner brings). The served com.google.android:android-test jar holds only
 * compile-time stubs that throw, so the first commit's own check, test/TestSQlite, runs on this
 * one: a JUnit 3 TestCase that the runner hands the app's context.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * Only the context and its accessors are here; the platform's class also declares
 * testAndroidTestCaseSetupProperly, which JUnit 3 would collect from every subclass as a test, and
 * helpers such as assertActivityRequiresPermission.
 */
public abstract class AndroidTestCase extends TestCase {

	protected Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
