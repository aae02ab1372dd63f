/*
 * Copies a child checkbox's state into the active flag of the access point found by the stored
 * group and child positions in the activity's scan model.
 */
package com.fenrovia.apfilter;

import android.view.View;
import android.widget.CheckBox;

class ChildCheckListener implements View.OnClickListener
{
	@Override
	public void onClick(View _view) 
	{
    	// The AP is looked up at click time from positions captured when the row was bound, so it
    	// depends on the model keeping the same order between the two.
    	AccessPoint ap = this.adapter.activity.scanModel.groups.get(this.groupIndex).members.get(this.childIndex);
		if (this.checkBox.isChecked())
		{
			ap.active = true;
		}
		else  
		{
			ap.active = false;
		}
	}

	final ApListAdapter adapter;
	final int groupIndex;
	final int childIndex;
	final CheckBox checkBox;
	
	ChildCheckListener(ApListAdapter _adapter, int _groupIndex, int _childIndex, CheckBox _checkBox)
	{
		this.adapter = _adapter;
		this.groupIndex = _groupIndex;
		this.childIndex = _childIndex;
		this.checkBox = _checkBox;
	}	
}
