/*
 * Robolectric tests of the two PIN dialogs. Each shows a dialog on a fresh HostActivity, types
 * digits into its PinEntryView one at a time and presses buttons. It then checks what reaches the
 * dialog's listener, the error toast or error view, and which page of the change-PIN switcher is
 * shown. Accepted PINs collect in one list, so the first PIN accepted is at index 0.
 */
package com.quavomex.android.lib.parentalcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ViewSwitcher;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.EnterPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinDialogsTest {
	private HostActivity activity;
	private final List<String> pins = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(HostActivity.class);
	}

	/** Types digit by digit, as a keyboard does. */
	static void type(PinEntryView view, String digits) {
		// Appending one character per call makes the view see each digit as a separate edit, so
		// whatever reacts per digit, such as moving on after the fourth, fires as it would for a
		// user.
		for (char c : digits.toCharArray()) {
			view.append(String.valueOf(c));
		}
		// Runs the work the view posted in reaction to the digits, so callers see its effect
		// without idling the looper themselves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enterPinDialogPassesOnlyAFullPin() {
		EnterPinDialogFragment fragment = EnterPinDialogFragment.newInstance();
		fragment.setListener(pins::add);
		fragment.show(activity.getFragmentManager(), EnterPinDialogFragment.TAG);
		// The dialog is created by a pending transaction; until that runs, getDialog returns null.
		activity.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		PinEntryView entry = (PinEntryView) dialog.findViewById(R.id.dialog_enter_pin);

		// Two digits are too few: OK leaves the listener uncalled and shows the error toast
		// instead.
		type(entry, "12");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pins.isEmpty());
		assertEquals(activity.getString(R.string.dialog_enter_pin_error), ShadowToast.getTextOfLatestToast());

		fragment = EnterPinDialogFragment.newInstance();
		fragment.setListener(pins::add);
		fragment.show(activity.getFragmentManager(), EnterPinDialogFragment.TAG);
		activity.getFragmentManager().executePendingTransactions();
		dialog = (AlertDialog) fragment.getDialog();
		// Six digits are typed but "1234" is what the listener gets: only the first four are
		// passed on.
		type((PinEntryView) dialog.findViewById(R.id.dialog_enter_pin), "123456");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1234", pins.get(0));
	}

	@Test
	public void changePinRefusesAWrongConfirmationThenTakesAMatchingOne() {
		SettingsEditPinDialogFragment fragment = SettingsEditPinDialogFragment.newInstance();
		fragment.setListener(pins::add);
		fragment.show(activity.getFragmentManager(), SettingsEditPinDialogFragment.TAG);
		activity.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		ViewSwitcher switcher = (ViewSwitcher) dialog.findViewById(R.id.dialog_fragment_settings_pin_switcher);
		PinEntryView pin = (PinEntryView) dialog.findViewById(R.id.dialog_settings_pin);
		PinEntryView confirm = (PinEntryView) dialog.findViewById(R.id.dialog_settings_pin_confirm);
		View error = dialog.findViewById(R.id.dialog_fragment_settings_pin_error);

		type(pin, "1234");
		// Four digits move the switcher to the confirmation page without any button being pressed.
		assertEquals(R.id.dialog_fragment_settings_pin_confirm, switcher.getCurrentView().getId());
		// A mismatching confirmation reports nothing, shows the error, returns to the first page
		// and clears both entries.
		type(confirm, "1235");
		assertTrue(pins.isEmpty());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(R.id.dialog_fragment_settings_pin_pin, switcher.getCurrentView().getId());
		assertEquals("", pin.getText().toString());
		assertEquals("", confirm.getText().toString());

		type(pin, "4321");
		// Typing a new PIN hides the error again.
		assertEquals(View.GONE, error.getVisibility());
		type(confirm, "4321");
		// A matching confirmation reports the PIN once and dismisses the dialog.
		assertEquals("4321", pins.get(0));
		assertFalse(dialog.isShowing());
	}
}
