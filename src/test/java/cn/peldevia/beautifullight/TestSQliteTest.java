/*
 * Turns every test method that JUnit 3's TestSuite collects from TestSQlite into one Robolectric
 * parameter, named after that method, so that each one runs as its own case on a fresh TestSQlite.
 */
package cn.peldevia.beautifullight;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.peldevia.beautifullight.test.TestSQlite;

/**
 * Runs the first commit's own check of DatabaseDao as Android's test runner does: each test method
 * that JUnit 3 finds, on a TestSQlite given the app's context, failing when it throws.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TestSQliteTest {

	private final String method;

	public TestSQliteTest(String method) {
		this.method = method;
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> methods() {
		TestSuite suite = new TestSuite(TestSQlite.class);
		List<Object[]> methods = new ArrayList<Object[]>();
		for (int i = 0; i < suite.testCount(); i++) {
			methods.add(new Object[] { ((TestCase) suite.testAt(i)).getName() });
		}
		return methods;
	}

	@Test
	public void runs() throws Throwable {
		TestSQlite test = new TestSQlite();
		// setName chooses the method that runBare calls, and runBare also runs setUp before that
		// method and tearDown after it, so the context has to be set first.
		test.setName(method);
		test.setContext(RuntimeEnvironment.getApplication());
		test.runBare();
	}
}
