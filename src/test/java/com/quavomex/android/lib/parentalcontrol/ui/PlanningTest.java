/*
 * Robolectric tests of the planning screens: the simple and advanced week fragments and the
 * single-day fragment. Each is shown in a HostActivity, given a planning parsed from SlotUtils
 * text, and driven through its buttons, list rows and dialogs. Changes are checked against what
 * HostActivity recorded from the listener callbacks and against the labels the fragments show.
 * Dialogs are looked up by tag in the framework FragmentManager, and time pickers are driven
 * through SlotPicker's own value callback.
 */
package com.quavomex.android.lib.parentalcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningDayFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningSimpleFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanningTest {
	private HostActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(HostActivity.class);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog(String tag) {
		// A click only schedules the dialog's transaction; running it first makes the tagged
		// fragment and its dialog exist.
		activity.getFragmentManager().executePendingTransactions();
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Turns the picker's wheels as a user does: each wheel reports its new value. */
	private static void pick(View picker, int hour, int minuteIndex) {
		SlotPicker slotPicker = (SlotPicker) picker;
		// Calling onValueChange directly makes the listener call that NumberPicker.setValue would
		// not make; the hour is set first. minuteIndex is a wheel position, not minutes: in these
		// tests index 1 gives 15 and index 2 gives 30, so (1, 2) means 1h30 = 5400 s.
		slotPicker.onValueChange((NumberPicker) picker.findViewById(R.id.view_slot_picker_hour), 0, hour);
		slotPicker.onValueChange((NumberPicker) picker.findViewById(R.id.view_slot_picker_minute), 0, minuteIndex);
	}

	private static Slots week() {
		// A week limit of 36000 s (10 h) and seven days J1 to J7, each with a 7200 s day limit and
		// one slot. Every slot is 8:00 for 3600 s, except J6, which is 10:00 for 7200 s.
		return SlotUtils.fromString("0W0/36000|J1/7200T8:0/3600|J2/7200T8:0/3600|J3/7200T8:0/3600"
				+ "|J4/7200T8:0/3600|J5/7200T8:0/3600|J6/7200T10:0/7200|J7/7200T8:0/3600");
	}

	private static String times(List<StartDuration> slots) {
		StringBuilder text = new StringBuilder();
		for (StartDuration slot : slots) {
			// Hour and minute are not zero-padded, so an hour from 8:00 reads 8:0/3600, spelled as
			// in the slot text.
			text.append(slot.getStartHour()).append(':').append(slot.getStartMinute()).append('/').append(slot.getDuration()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void classicPlanningSetsOneMaxForEveryDayAndAMaxPerWeek() {
		PlanningSimpleFragment fragment = PlanningSimpleFragment.newInstance();
		activity.show(fragment);
		View view = fragment.getView();
		view.findViewById(R.id.fragment_planning_simple_week_max).performClick(); // no planning yet: nothing opens
		fragment.setPlanning(week());
		// The weekday and weekend labels show the start and end of week()'s slots: 8:00 plus 1 h,
		// and 10:00 plus 2 h.
		assertEquals("08:00 - 09:00", ((TextView) view.findViewById(R.id.fragment_planning_simple_week_day_text)).getText().toString());
		assertEquals("10:00 - 12:00", ((TextView) view.findViewById(R.id.fragment_planning_simple_week_end_text)).getText().toString());

		view.findViewById(R.id.fragment_planning_simple_day_max).performClick();
		AlertDialog dialog = dialog(PlanningMaxDayDialogFragment.TAG);
		// 1 h with wheel index 2 gives 1h30, which the dialog writes into every day as 5400 s.
		pick(dialog.findViewById(R.id.dialog_fragment_max_time), 1, 2);
		ok(dialog);
		for (SlotItem day : activity.changedPlanning.getSlotsItems().values()) {
			assertEquals(day.getDayId(), 5400, day.getQuotaDaySeconds());
		}
		assertEquals("1h30min", ((TextView) view.findViewById(R.id.fragment_planning_simple_day_max_text)).getText().toString());

		view.findViewById(R.id.fragment_planning_simple_week_max).performClick();
		// The week limit's dialog is found under the same tag as the day limit's.
		dialog = dialog(PlanningMaxDayDialogFragment.TAG);
		EditText hours = (EditText) dialog.findViewById(R.id.dialog_planning_max_week);
		// The limit is prefilled in hours: week()'s 36000 s shows as 10.
		assertEquals("10", hours.getText().toString());
		hours.setText("20");
		ok(dialog);
		assertEquals(20 * 3600, activity.changedPlanning.getQuotaWeekSeconds());
		assertEquals("20h", ((TextView) view.findViewById(R.id.fragment_planning_simple_week_max_text)).getText().toString());
	}

	@Test
	public void advancedPlanningSetsADaysMaxAndOpensADay() {
		PlanningFragment fragment = PlanningFragment.newInstance();
		activity.show(fragment);
		fragment.getView().findViewById(R.id.fragment_planning_week_max).performClick(); // no planning yet: nothing opens
		fragment.setPlanning(week());
		// Lets posted work finish, so the day list shows the new planning before it is read.
		idle();
		ListView days = (ListView) fragment.getView().findViewById(R.id.fragment_planning_days);
		assertEquals(7, days.getAdapter().getCount());

		// Row 2 is the third day, J3, so only J3 gets the new 3 h limit and J2 keeps its 7200 s.
		days.getAdapter().getView(2, null, days).findViewById(R.id.view_slotitem_max_button).performClick();
		AlertDialog dialog = dialog(PlanningSlotDialogFragment.TAG);
		pick(dialog.findViewById(R.id.dialog_fragment_max_time), 3, 0);
		ok(dialog);
		assertEquals(3 * 3600, activity.changedPlanning.getSlotsItems().get("J3").getQuotaDaySeconds());
		assertEquals(7200, activity.changedPlanning.getSlotsItems().get("J2").getQuotaDaySeconds());

		// A tap on row 1 reports day J2 through onDayClick.
		days.performItemClick(null, 1, 1);
		assertEquals("J2", activity.clickedDay.getDayId());
	}

	@Test
	public void daySlotsAreAddedEditedAndTheCheckedOnesDeleted() {
		// Day J1 has an 86400 s limit and three one-hour slots, at 8:00, 10:00 and 14:00.
		SlotItem day = SlotItemUtils.fromString("J1/86400T8:0/3600T10:0/3600T14:0/3600");
		PlanningDayFragment fragment = PlanningDayFragment.newInstance(day);
		activity.show(fragment);
		ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_planning_day_start_durations);

		fragment.getView().findViewById(R.id.fragment_planning_day_add_action).performClick();
		AlertDialog dialog = dialog(PlanningSlotDialogFragment.TAG);
		// The new slot runs from 16:00 to 17:15 (index 1), so its duration is 4500 s; it is
		// appended after the other three.
		pick(dialog.findViewById(R.id.dialog_fragment_slot_dialog_begin), 16, 0);
		pick(dialog.findViewById(R.id.dialog_fragment_slot_dialog_end), 17, 1);
		ok(dialog);
		assertEquals("8:0/3600 10:0/3600 14:0/3600 16:0/4500", times(activity.modifiedDay.getStartDurations()));

		// Row 0 opens the 8:00 slot for editing; moving its end to 9:30 gives 5400 s and leaves
		// its start unchanged.
		list.performItemClick(null, 0, 0);
		dialog = dialog(PlanningSlotDialogFragment.TAG);
		pick(dialog.findViewById(R.id.dialog_fragment_slot_dialog_end), 9, 2);
		ok(dialog);
		assertEquals("8:0/5400 10:0/3600 14:0/3600 16:0/4500", times(activity.modifiedDay.getStartDurations()));

		// Only the third slot (14:00) is checked: it alone goes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		// The action mode started by the long click is kept in AbsListView's private field, so it
		// is read by reflection and handed to the fragment's callback.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		fragment.onActionItemClicked(mode, new RoboMenuItem(R.id.fragment_planning_day_multiple_action_delete));
		idle();
		assertEquals("8:0/5400 10:0/3600 16:0/4500", times(activity.modifiedDay.getStartDurations()));
		// The fragment edits the SlotItem it was given in place and reports that same object.
		assertSame(day, activity.modifiedDay);
		// After the delete, the list shows three rows and none is left checked.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(list.getCheckedItemCount() == 0);
	}
}
