/*
 * Edits one day's planning, the list of StartDuration slots held by a SlotItem, through a
 * StartDurationAdapter that keeps the working list. Slots are added through the floating button,
 * the options menu or the action mode. A tap edits a slot in a PlanningSlotDialogFragment, the row
 * delete button removes one, and a multi-select action mode removes the checked ones. After each
 * change notifyPlanningDayModified copies the adapter's list back into slotItem and hands it to
 * the host activity, which must implement PlanningDayFragmentListener. The instance is retained,
 * so slotItem survives configuration changes without being saved to a bundle.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.StartDurationAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.getbase.floatingactionbutton.FloatingActionButton;

public class PlanningDayFragment extends Fragment implements View.OnClickListener, AbsListView.MultiChoiceModeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, StartDurationAdapter.OnItemDeleteClickListener {
	private PlanningDayFragmentListener listener;
	private StartDurationAdapter adapter;
	private ListView listView;
	private SlotItem slotItem;

	/**
	 * Passing null as the slot opens the dialog for a new entry, and a validated slot is appended
	 * and reported. The title falls back to an empty string when detached, because getString needs
	 * an attached fragment.
	 */
	private void showAddSlotDialog() {
		PlanningSlotDialogFragment dialog = PlanningSlotDialogFragment.newInstance(null, isAdded() ? getString(R.string.fragment_planning_day_dialog_add_slot_title) : "");
		dialog.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
			public void onSlotValidated(StartDuration startDuration) {
				adapter.addItem(startDuration);
				notifyPlanningDayModified();
			}
		});
		if (getActivity() != null) {
			dialog.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
		}
	}

	/**
	 * Writes the adapter's list into slotItem before reporting it, so the host receives the same
	 * object with current contents; it does nothing until slotItem, adapter and listener all
	 * exist.
	 */
	private void notifyPlanningDayModified() {
		if (slotItem != null && adapter != null && listener != null) {
			slotItem.setStartDurations(adapter.getStartDurations());
			listener.onPlanningDayModified(slotItem);
		}
	}

	public static PlanningDayFragment newInstance(SlotItem slotItem) {
		PlanningDayFragment fragment = new PlanningDayFragment();
		fragment.setPlanningDay(slotItem);
		return fragment;
	}

	public void onDestroyActionMode(ActionMode mode) {
		// Posted to the list's queue rather than run inline, so the choices are cleared and the
		// list leaves multi-select only after this callback has returned.
		listView.post(new Runnable() {
			public void run() {
				adapter.setIsEditMode(false);
				listView.clearChoices();
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			}
		});
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.fragment_planning_day_multiple_action_add) {
			showAddSlotDialog();
		}
		else if (item.getItemId() == R.id.fragment_planning_day_multiple_action_delete) {
			// Reads the checked positions before mode.finish() below, whose teardown clears the
			// choices.
			adapter.removeItems(listView.getCheckedItemPositions());
			notifyPlanningDayModified();
		}
		// Every action ends the action mode, including add, so the list returns to normal mode
		// once the dialog is shown.
		mode.finish();
		return true;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (PlanningDayFragmentListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlanningDayFragmentListener");
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.fragment_planning_day_add_action) {
			showAddSlotDialog();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining keeps slotItem and the adapter state across rotation; listener is still
		// cleared in onDetach and set again in onAttach.
		setRetainInstance(true);
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		if (getActivity() != null) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.fragment_planning_day_multiple, menu);
		}
		return true;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_planning_day_normal, menu);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_planning_day, container, false);
		if (getActivity() != null) {
			adapter = new StartDurationAdapter(getActivity());
			if (slotItem != null) {
				adapter.setStartDurations(slotItem.getStartDurations());
			}
			adapter.setOnItemDeleteClickListener(this);
			listView = (ListView) view.findViewById(R.id.fragment_planning_day_start_durations);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			listView.setMultiChoiceModeListener(this);
			FloatingActionButton addAction = (FloatingActionButton) view.findViewById(R.id.fragment_planning_day_add_action);
			addAction.setOnClickListener(this);
		}
		return view;
	}

	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
	}

	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// In multi-select a tap only flips the row's check and opens no dialog.
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
			listView.setItemChecked(position, !listView.isItemChecked(position));
		}
		else {
			// Opens the edit dialog on the tapped slot; position is captured as final so the
			// callback replaces the item at that same index.
			PlanningSlotDialogFragment dialog = PlanningSlotDialogFragment.newInstance((StartDuration) adapter.getItem(position), isAdded() ? getString(R.string.fragment_planning_day_dialog_edit_slot_title) : "");
			dialog.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
				public void onSlotValidated(StartDuration startDuration) {
					adapter.updateItem(position, startDuration);
					notifyPlanningDayModified();
				}
			});
			if (getActivity() != null) {
				dialog.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
			}
		}
	}

	public void onItemDeleteClick(int position) {
		adapter.removeItem(position);
		notifyPlanningDayModified();
	}

	/**
	 * Long press enters multi-select with the pressed row already checked. Returning true consumes
	 * the event, so onItemClick does not also fire.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setItemChecked(position, true);
		adapter.setIsEditMode(true);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == R.id.fragment_planning_day_normal_action_add) {
			consumed = true;
			showAddSlotDialog();
		}
		else if (item.getItemId() == R.id.fragment_planning_day_normal_action_edit) {
			consumed = true;
			// Unlike a long press, this enters multi-select with nothing checked.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			adapter.setIsEditMode(true);
		}
		else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Clears before inflating so repeated prepare calls do not stack duplicate menu items.
		menu.clear();
		if (getActivity() != null) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.fragment_planning_day_multiple, menu);
		}
		return true;
	}

	/**
	 * May run before the view exists, as from newInstance; then only the field is set and
	 * onCreateView loads its slots into the new adapter. Once the view exists, the adapter is
	 * refreshed at once, but a null slotItem leaves it unchanged.
	 */
	public void setPlanningDay(SlotItem slotItem) {
		this.slotItem = slotItem;
		if (adapter != null && this.slotItem != null) {
			adapter.setStartDurations(this.slotItem.getStartDurations());
		}
	}

	public interface PlanningDayFragmentListener {
		void onPlanningDayModified(SlotItem slotItem);
	}
}
