/*
 * Checks where startup lands once PhoneTest has launched the app: the search screen, listing both
 * lamps.
 */
package cn.peldevia.beautifullight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import cn.peldevia.beautifullight.application.MyApplication;

public class LaunchTest extends PhoneTest {

	@Test
	public void splashLeadsToTheSearchScreenListingTheLamps() {
		assertTrue(phone.top() instanceof SearchActivity);
		ListView lv_list = (ListView) phone.top().findViewById(R.id.lv_list);
		assertEquals(2, lv_list.getAdapter().getCount());
		// The adapter shows a name holding the maker's marker under the product name.
		assertTrue(phone.screen(), phone.screen().contains("MERS-LED-Light, LED-Light"));
		// The static accessor returns the same application object that the test environment
		// created.
		assertSame(phone.app, MyApplication.getMyApplication());
	}
}
