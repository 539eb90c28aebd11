/*
 * Drives the Equations activity under Robolectric through its three-equation solver, its dialogs
 * and its action-bar menu. Each test builds a fresh activity. calcul fills the twelve fields row
 * by row, each row being the x, y and z coefficients then the right-hand side, taps calcul and
 * takes the newest dialog. press clicks a dialog button and drains the main looper so its handler
 * has run before anything is asserted.
 */
package com.selvato.equations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.EditText;

import com.android.internal.view.menu.ActionMenuItemView;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EquationsTest {

	/**
	 * Index i here matches argument i of calcul, so index 5 is y2 and index 6 is z2.
	 */
	private static final int[] FIELDS = { R.id.x1, R.id.y1, R.id.z1, R.id.ti1, R.id.x2, R.id.y2,
			R.id.z2, R.id.ti2, R.id.x3, R.id.y3, R.id.z3, R.id.ti3 };

	private Equations activity;

	@Before
	public void start() {
		// setup runs the full create-to-resume sequence, so the views, the ad and the options menu
		// exist before each test.
		activity = Robolectric.buildActivity(Equations.class).setup().get();
	}

	private EditText field(int i) {
		return (EditText) activity.findViewById(FIELDS[i]);
	}

	/** Types the twelve fields, row by row, then taps calcul and returns the dialog shown. */
	private AlertDialog calcul(String... values) {
		// values needs at least twelve entries, or the loop indexes past its end.
		for (int i = 0; i < FIELDS.length; i++) {
			field(i).setText(values[i]);
		}
		activity.findViewById(R.id.calcul).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void startShowsFieldsButtonAndLoadedAd() {
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(View.VISIBLE, field(i).getVisibility());
		}
		assertEquals(activity.getString(R.string.calcul),
				((Button) activity.findViewById(R.id.calcul)).getText().toString());
		assertTrue(activity.findViewById(R.id.ad).getTag() instanceof AdRequest);
	}

	@Test
	public void tappingAFieldEmptiesIt() {
		field(5).setText("7");
		field(5).performClick();
		assertEquals("", field(5).getText().toString());
	}

	@Test
	public void calculSolvesWithEmptyAsOneAndMinusAsMinusOne() {
		// x + y + z = 6, 2x + y - z = 1, x - y + 2z = 5
		AlertDialog dialog = calcul("", "", "", "6", "2", "", "-", "1", "", "-", "2", "5");
		assertTrue(dialog.isShowing());
		// The rows read as 1,1,1=6; 2,1,-1=1; 1,-1,2=5, and x=1, y=2, z=3 satisfies all three.
		// startsWith lets the message carry more text after the values.
		assertTrue(message(dialog).startsWith("RESULTAT : \n\tx = 1.0\n\ty = 2.0\n\tz = 3.0"));
	}

	/**
	 * Each system puts a zero or a proportional pair where the solver chooses its pivot, so a
	 * different elimination path is exercised each time.
	 */
	@Test
	public void calculSolvesWhateverRowLacksXOrHasProportionalXY() {
		// x3 = 0: x + 2y + 3z = 4, 5x + 6y + 7z = 8, y + z = 1
		assertTrue(message(calcul("1", "2", "3", "4", "5", "6", "7", "8", "0", "1", "1", "1"))
				.startsWith("RESULTAT : \n\tx = 0.0\n\ty = -1.0\n\tz = 2.0"));
		// x3 y2 = x2 y3: x = 1, 2x + 2y + z = 1, x + y + z = 1
		assertTrue(message(calcul("1", "0", "0", "1", "2", "2", "1", "1", "1", "1", "1", "1"))
				.startsWith("RESULTAT : \n\tx = 1.0\n\ty = -1.0\n\tz = 1.0"));
		// x1 = 0: y + z = 1, x + z = 1, x + y = 1
		assertTrue(message(calcul("0", "1", "1", "1", "1", "0", "1", "1", "1", "1", "0", "1"))
				.startsWith("RESULTAT : \n\tx = 0.5\n\ty = 0.5\n\tz = 0.5"));
	}

	@Test
	public void calculReportsSingularSystemAndInvalidNumber() {
		// Row 2 is row 1 doubled (2,4,6,8 against 1,2,3,4), so the system has no single solution.
		// The second call expects "1,5", written with a comma, to be rejected.
		assertTrue(message(calcul("1", "2", "3", "4", "2", "4", "6", "8", "0", "1", "1", "1"))
				.contains("pour z"));
		assertTrue(message(calcul("1,5", "", "", "6", "2", "", "-", "1", "", "-", "2", "5"))
				.startsWith("Nombre invalide"));
	}

	@Test
	public void resetSetsEveryFieldToZero() {
		// Uses the solvable system above so a result dialog exists whose positive button resets
		// the fields.
		press(calcul("", "", "", "6", "2", "", "-", "1", "", "-", "2", "5"), DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals("0", field(i).getText().toString());
		}
	}

	@Test
	public void backClosesAndKeepsFields() {
		AlertDialog dialog = calcul("1", "1", "1", "6", "2", "1", "-1", "1", "1", "-1", "2", "5");
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Index 6 is z2, so the typed "-1" must survive closing the dialog.
		assertEquals("-1", field(6).getText().toString());
	}

	/**
	 * Searches the tree depth first and returns the first ActionMenuView met, or null if there is
	 * none. Leaves that are not ViewGroups skip the loop.
	 */
	private static ActionMenuView actions(View view) {
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = actions(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void actionBarShowsHelpAboutQuitWithIcons() {
		ActionMenuView bar = actions(activity.getWindow().getDecorView());
		int[] titles = { R.string.help, R.string.about, R.string.quit };
		// Exactly three children means every item shows as an action button in the order help,
		// about, quit, each with an icon.
		assertEquals(titles.length, bar.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			ActionMenuItemView item = (ActionMenuItemView) bar.getChildAt(i);
			assertEquals(activity.getString(titles[i]), item.getItemData().getTitle());
			assertNotNull(item.getItemData().getIcon());
		}
	}

	@Test
	public void helpShowsHelpTextAndOkCloses() {
		// Robolectric passes this number to the activity as the chosen item's id, not a position,
		// so it relies on help, about and quit having ids 0, 1 and 2.
		shadowOf(activity).clickMenuItem(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.helpMess), message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutShowsTextAndSiteOpensAuthorsPage() {
		shadowOf(activity).clickMenuItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.aboutMess), message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// getNextStartedActivity returns the intent the site button started without launching
		// anything.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://author.example/equations/", intent.getDataString());
		// The site button leaves the dialog open, so the negative button is still needed to close
		// it.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void quitKillsOwnProcess() {
		shadowOf(activity).clickMenuItem(2);
		// ShadowProcess only records the killed pid, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
