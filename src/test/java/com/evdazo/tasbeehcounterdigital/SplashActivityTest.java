/*
 * Starts the launcher activity named in the manifest and checks that it opens the counter screen
 * 2000 ms after its last resume, or at once on a touch, and that its link buttons and the counter
 * menu's matching buttons send the same View intents. The shared idle helper moves the main
 * looper's clock and runs the tasks that fall due.
 */
package com.evdazo.tasbeehcounterdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private ActivityController<? extends Activity> controller;
	private Activity splash;

	/** Starts the launcher activity that the manifest names, as Android does. */
	@Before
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage finds the MAIN and LAUNCHER activity, so the test follows the
		// manifest rather than a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).setup();
		splash = controller.get();
	}

	static void idle(long ms) {
		// idle(0) runs only tasks already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void assertCounterOpened() {
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started afterwards.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CounterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void opensCounterAfterTheFullWaitRestartedOnResume() {
		// Pausing at 1500 ms cancels the switch, and after resume the full 2000 ms is needed
		// again: 1999 is not enough and one more opens the counter.
		idle(1500);
		// Leaving the splash cancels the switch; coming back starts it again.
		controller.pause();
		idle(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		controller.resume();
		idle(1999);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(1);
		assertCounterOpened();
	}

	@Test
	public void touchToStartOpensCounterAtOnceAndOnlyOnce() {
		splash.findViewById(R.id.touchtoplay).performClick();
		assertCounterOpened();
		// Idling past the timed delay starts nothing more, so the touch does not lead to a second
		// switch.
		idle(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Clicks a link button and checks the View intent that the host's store or browser gets. */
	static void assertOpens(View button, String uri) {
		button.performClick();
		Intent intent = shadowOf((Activity) button.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	private void assertLinkFromSplashAndMenu(int splashButton, int menuButton, String uri) {
		assertOpens(splash.findViewById(splashButton), uri);
		Activity counter = CounterActivityTest.startCounter().get();
		// The link buttons sit in the dropdown, so the menu is opened first; afterwards the click
		// must have hidden it again.
		counter.findViewById(R.id.top_more_btn).performClick();
		assertOpens(counter.findViewById(menuButton), uri);
		assertEquals(View.GONE, counter.findViewById(R.id.dropdown_container).getVisibility());
	}

	@Test
	public void rateUsOpensTheStorePage() {
		assertLinkFromSplashAndMenu(R.id.splash_ratus, R.id.dropdown_Rate_us_btn,
				"market://details?id=com.evdazo.tasbeehcounterdigital");
	}

	@Test
	public void moreAppsOpensThePublisherSearch() {
		assertLinkFromSplashAndMenu(R.id.splash_moreapp, R.id.dropdown_moreapp_btn,
				"market://search?q=pub:\"ExamplePublisher\"");
	}

	@Test
	public void storeLinksWithoutAStoreShowAToast() {
		// With activity checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, as on a device without a store, and the buttons must turn
		// that into a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity counter = CounterActivityTest.startCounter().get();
		for (View button : new View[] {splash.findViewById(R.id.splash_ratus), splash.findViewById(R.id.splash_moreapp),
				counter.findViewById(R.id.dropdown_Rate_us_btn), counter.findViewById(R.id.dropdown_moreapp_btn)}) {
			// Clears earlier toasts so each check sees only this button's message.
			ShadowToast.reset();
			button.performClick();
			assertEquals("No app store found.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void likeUsOpensThePublisherPage() {
		assertLinkFromSplashAndMenu(R.id.splash_fb, R.id.dropdown_Like_us_btn,
				"https://www.facebook.com/examplepublisher");
	}
}
