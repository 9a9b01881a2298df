/*
 * Drives the counter screen under Robolectric through its own buttons and dialogs, then checks the
 * text shown, toasts, dialog state, the sound player, the vibrator and the stored preferences.
 * Each test clears two static fields by reflection and builds a fresh activity in start, and the
 * helpers chain a click with the dialog it opens so that tests read as user steps. The static
 * startCounter is also used by the splash tests to reach the menu's link buttons.
 */
package com.evdazo.tasbeehcounterdigital;

import static com.evdazo.tasbeehcounterdigital.SplashActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CounterActivityTest {

	/**
	 * Static because the create listener is set from the static startCounter; it ends up holding
	 * the MediaPlayer created last, so tests can ask whether the limit sound is playing.
	 */
	private static MediaPlayer player;
	private ActivityController<CounterActivity> controller;
	private CounterActivity activity;

	/** The host's part: Robolectric's MediaPlayer knows the limit sound only once told of it. */
	static ActivityController<CounterActivity> startCounter() {
		// The key is the resource URI of the limit sound, and the info gives it a 400 ms length
		// with no preparation delay, so a second of idling always lets it finish.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evdazo.tasbeehcounterdigital/" + R.raw.limitend),
				new ShadowMediaPlayer.MediaInfo(400, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		// setup() takes the activity through create, start and resume, so its views accept clicks
		// at once.
		return Robolectric.buildActivity(CounterActivity.class).setup();
	}

	/** The count and limit are kept for the process's life, so each test starts from none. */
	@Before
	public void start() throws Exception {
		// setInt(null, 0) works only while both fields stay static ints, and a rename makes
		// getDeclaredField throw; the reset runs before the activity is built so it cannot see a
		// previous test's values.
		for (String name : new String[] {"counter_limit", "counter_incr"}) {
			Field field = CounterActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(null, 0);
		}
		controller = startCounter();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each click is followed by one second of idling, because the count button stays disabled that
	 * long; tap(3) thus moves the clock 3000 ms.
	 */
	private void tap(int times) {
		for (int i = 0; i < times; i++) {
			click(R.id.counter_count_btn);
			idle(1000);
		}
	}

	/** Types into the latest dialog's field and presses its button. */
	private Dialog enter(int field, int ok, String input) {
		// The latest dialog is the one the preceding click opened, so enter must follow that
		// click; a dialog that stays open after bad input can be filled again with the same call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(input);
		dialog.findViewById(ok).performClick();
		return dialog;
	}

	private void setLimit(String limit) {
		click(R.id.counter_setlimit);
		enter(R.id.limitdialog_edittext, R.id.limitdialog_ok, limit);
	}

	private void save(String title) {
		click(R.id.counter_save_btn);
		enter(R.id.savdialog_edittext, R.id.savedialog_ok, title);
	}

	private ListView openSavedList() {
		click(R.id.top_more_btn);
		click(R.id.dropdown_loadsaved_btn);
		// The list is read from the load dialog just shown; a later call opens a new dialog and
		// returns its list.
		return ShadowDialog.getLatestDialog().findViewById(R.id.loadsavedlistview);
	}

	private String row(ListView list, int position) {
		// Builds a fresh row from the adapter, so no layout pass is needed; the label reads like
		// "Morning, 2 Times".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.saveCountertext)).getText().toString();
	}

	/** Answers the latest alert, which must have this title. */
	private void answer(String title, int button) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title guards against answering some other alert.
		assertEquals(title, shadowOf(alert).getTitle().toString());
		alert.getButton(button).performClick();
		// idle(0) runs what the button posted, such as the dismissal or a toast, without moving
		// the clock.
		idle(0);
	}

	/** Presses a row's remove button and answers the alert. */
	private void remove(ListView list, int position, int button) {
		// The remove button lives in a row made by getView, so clicking it runs the adapter's
		// listener for that position.
		list.getAdapter().getView(position, null, list).findViewById(R.id.counter_rm_btn).performClick();
		answer("Remove Counter", button);
	}

	@Test
	public void countRisesAnimatesAndDisablesTheButtonForOneSecond() {
		click(R.id.counter_count_btn);
		assertEquals("1", text(R.id.counter_countText));
		// An alpha below 1 shows the label is mid-animation.
		assertTrue(activity.findViewById(R.id.counter_Text).getAlpha() < 1);
		assertFalse(activity.findViewById(R.id.counter_count_btn).isEnabled());
		// idle(999) then idle(1) pin the re-enable to exactly 1000 ms.
		idle(999);
		assertFalse(activity.findViewById(R.id.counter_count_btn).isEnabled());
		idle(1);
		assertTrue(activity.findViewById(R.id.counter_count_btn).isEnabled());
	}

	@Test
	public void setLimitShowsItAndIgnoresEmptyInput() {
		assertEquals("No limit", text(R.id.counter_limitText));
		click(R.id.counter_setlimit);
		Dialog dialog = enter(R.id.limitdialog_edittext, R.id.limitdialog_ok, "");
		assertTrue(dialog.isShowing());
		assertEquals("No limit", text(R.id.counter_limitText));
		// Eleven digits exceed int's maximum of 2147483647, and like the empty entry this leaves
		// the dialog open and the label unchanged.
		enter(R.id.limitdialog_edittext, R.id.limitdialog_ok, "99999999999");
		assertTrue(dialog.isShowing());
		assertEquals("No limit", text(R.id.counter_limitText));
		enter(R.id.limitdialog_edittext, R.id.limitdialog_ok, "5");
		assertFalse(dialog.isShowing());
		assertEquals("Limit = 5", text(R.id.counter_limitText));
	}

	@Test
	public void reachingTheLimitPlaysAndVibratesAndLaterTapsKeepTheCount() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		setLimit("2");
		// With limit 2, this tap makes the count 1; the loop's first click reaches 2, its second
		// stays at 2, and the idle between them outlasts both the 400 ms sound and the 1000 ms
		// vibration, so the checks at the loop's top hold again.
		tap(1);
		// The tap that reaches the limit, then one past it: both keep 2 and fire the sound and vibration.
		for (int i = 0; i < 2; i++) {
			assertFalse(player.isPlaying());
			assertFalse(shadowOf(vibrator).isVibrating());
			click(R.id.counter_count_btn);
			assertEquals("2", text(R.id.counter_countText));
			assertTrue(player.isPlaying());
			assertTrue(shadowOf(vibrator).isVibrating());
			assertEquals(1000, shadowOf(vibrator).getMilliseconds());
			idle(1000);
		}
	}

	@Test
	public void resetGoesToZeroWithAToast() {
		tap(2);
		click(R.id.counter_reset_btn);
		assertEquals("0", text(R.id.counter_countText));
		assertEquals("Your have reset your counter.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveNeedsACountAndATitleAndStoresEachCounter() {
		// With a count of 0, saving only shows a toast and opens no dialog.
		click(R.id.counter_save_btn);
		assertEquals("You have no need to save counter.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		tap(1);
		click(R.id.counter_save_btn);
		Dialog dialog = enter(R.id.savdialog_edittext, R.id.savedialog_ok, "");
		assertTrue(dialog.isShowing());
		assertEquals("Please Enter title to save counter.", ShadowToast.getTextOfLatestToast());
		enter(R.id.savdialog_edittext, R.id.savedialog_ok, "Morning");
		assertFalse(dialog.isShowing());
		assertEquals("Counter Saved.", ShadowToast.getTextOfLatestToast());
		setLimit("33");
		// No reset follows the first save, so the count is 1 + 2 = 3 with limit 33, stored under
		// index 1 because "Morning" took index 0.
		tap(2);
		save("Evening");
		SharedPreferences prefs = activity.getSharedPreferences("counter_state", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("countelistSize", 0));
		assertEquals("Evening", prefs.getString("counterName1", null));
		assertEquals(33, prefs.getInt("counterlimit1", 0));
		assertEquals(3, prefs.getInt("countercount1", 0));
	}

	@Test
	public void loadListsSavedCountersAndRestoresTheTappedOne() {
		click(R.id.top_more_btn);
		click(R.id.dropdown_loadsaved_btn);
		assertEquals("You have no saved counter.", ShadowToast.getTextOfLatestToast());
		// "Morning" is saved with limit 7 and count 2; after a reset, "Evening" gets limit 9 and
		// count 1.
		setLimit("7");
		tap(2);
		save("Morning");
		click(R.id.counter_reset_btn);
		setLimit("9");
		tap(1);
		save("Evening");
		ListView list = openSavedList();
		assertEquals("Morning, 2 Times", row(list, 0));
		assertEquals("Evening, 1 Times", row(list, 1));
		list.performItemClick(null, 0, 0);
		assertEquals("2", text(R.id.counter_countText));
		assertEquals("Limit = 7", text(R.id.counter_limitText));
		// Tapping a row closes the load dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After a removal, a tap restores the counter that its row now shows.
		list = openSavedList();
		// Once row 0 is removed, "Evening" moves to position 0, so tapping position 0 restores
		// count 1 and limit 9.
		remove(list, 0, AlertDialog.BUTTON_POSITIVE);
		list.performItemClick(null, 0, 0);
		assertEquals("1", text(R.id.counter_countText));
		assertEquals("Limit = 9", text(R.id.counter_limitText));
	}

	@Test
	public void removingAsksFirstAndClosesTheListAfterTheLast() {
		tap(1);
		// With no reset between saves, the two "Morning" rows hold counts 1 and 2.
		save("Morning");
		tap(1);
		save("Morning");
		ListView list = openSavedList();
		// Kept now, since each removal's alert becomes the latest dialog.
		Dialog listDialog = ShadowDialog.getLatestDialog();
		remove(list, 0, AlertDialog.BUTTON_NEGATIVE);
		// The negative answer leaves both rows.
		assertEquals(2, list.getAdapter().getCount());
		// Of two equal names, the tapped row is the one removed.
		remove(list, 1, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Counter Removed.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		// The row with count 2 is gone, so position, not the name, chose what was removed.
		assertEquals("Morning, 1 Times", row(list, 0));
		remove(list, 0, AlertDialog.BUTTON_POSITIVE);
		// Removing the last row closes the list dialog.
		assertFalse(listDialog.isShowing());
		assertEquals("No saved counter to display", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuShowsAndHidesAndAnyOtherActionHidesIt() {
		View dropdown = activity.findViewById(R.id.dropdown_container);
		assertEquals(View.GONE, dropdown.getVisibility());
		click(R.id.top_more_btn);
		assertEquals(View.VISIBLE, dropdown.getVisibility());
		assertTrue(dropdown.getAnimation() instanceof ScaleAnimation);
		click(R.id.top_more_btn);
		assertEquals(View.GONE, dropdown.getVisibility());
		click(R.id.top_more_btn);
		// Any other button, here the count one, hides an open menu.
		click(R.id.counter_count_btn);
		assertEquals(View.GONE, dropdown.getVisibility());
	}

	@Test
	public void backAsksBeforeExit() {
		activity.onBackPressed();
		answer("Exit", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		activity.onBackPressed();
		answer("Exit", AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedScreenShowsTheCountAndLimit() {
		setLimit("3");
		tap(2);
		// recreate destroys the activity and builds a new one, so the values are shown again by
		// the new instance.
		activity = controller.recreate().get();
		assertEquals("2", text(R.id.counter_countText));
		assertEquals("Limit = 3", text(R.id.counter_limitText));
	}
}
