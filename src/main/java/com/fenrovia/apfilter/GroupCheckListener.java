/*
 * Applies a group checkbox to the model. Checking marks the group as selected and clears every
 * member's active flag, so the group alone decides the selection. Unchecking clears only the group
 * flag. Either way the list is redrawn so the child checkboxes show their new enabled state.
 */
package com.fenrovia.apfilter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

class GroupCheckListener implements View.OnClickListener
{
	@Override
	public void onClick(View _view) 
	{
    	ApGroup group = this.adapter.activity.scanModel.groups.get(this.groupIndex);
		if (this.checkBox.isChecked())
		{
			group.selected = true;
			for (AccessPoint ap : group.members)
			{
				ap.active = false;
			}
		}
		else  
		{
			group.selected = false;
		}
		this.listView.invalidateViews();
	}

	final ApListAdapter adapter;
	final int groupIndex;
	final CheckBox checkBox;
	final ExpandableListView listView;
	
	GroupCheckListener(ApListAdapter _adapter, int _groupIndex, CheckBox _checkBox, ExpandableListView _listView)
	{
		this.adapter = _adapter;
		this.groupIndex = _groupIndex;
		this.checkBox = _checkBox;
		this.listView = _listView;
	}
}
