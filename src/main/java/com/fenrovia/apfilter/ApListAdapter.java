/*
 * Feeds the expandable list from two parallel lists built by refreshList: one map per group, and
 * one list of child maps per group. Checkbox state is read straight from activity.scanModel.groups
 * at the same positions, so those positions must match the group order used when the maps were
 * built. Every call inflates a new row. A checkbox is disabled while scanning, and a child
 * checkbox is also unchecked and disabled while its group is selected. Click handling goes to
 * GroupCheckListener and ChildCheckListener, which write back into the scan model.
 */
package com.fenrovia.apfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovia.indoorgps.R;

import java.util.List;
import java.util.Map;

class ApListAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	
	/**
	 * Element i is the list of child maps for group i.
	 */
	List cList;
	/**
	 * Element i is the map holding the title and subtitle of group i.
	 */
	List gMap;
	
	final APFilterActivity activity;

	
    /**
     * The group list comes before the child list in the parameter order.
     */
    public ApListAdapter(APFilterActivity _activity, Context context, List gMap, List cList ) 
    {
    	super();
    	this.activity = _activity;
        this.gMap = gMap;
        this.cList = cList;
        this.context = context;
    }


    //child

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	List l = (List)cList.get(groupPosition);
        return l.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) 
    {
    	// The AP comes from the scan model at the same positions as the child map, so the label
    	// and the checkbox describe the same AP only while the two stay aligned.
    	ApGroup group = this.activity.scanModel.groups.get(groupPosition);
    	AccessPoint ap = this.activity.scanModel.groups.get(groupPosition).members.get(childPosition);
        String childText = (String) ( (Map)getChild(groupPosition, childPosition)).get("child");
        String childSubtext = (String) ( (Map)getChild(groupPosition, childPosition)).get("childsubtitle");

        // convertView is ignored, so every call inflates a new row.
        LinearLayout row = (LinearLayout)((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.child, null);     
        TextView titleView = (TextView)row.findViewById(R.id.child_tv);
        titleView.setText(childText);
       
        TextView subtitleView = (TextView)row.findViewById(R.id.child_subtv);
        subtitleView.setText(childSubtext);
        CheckBox check = (CheckBox)row.findViewById(R.id.checkchild);

        if (ap.active)
        {
        	check.setChecked(true);
        }
        else
        	check.setChecked(false);
        
        // The group check below sets the final state: the box is checked only when the AP is
        // active and its group is not selected, and it is enabled only when not scanning and the
        // group is not selected.
        if (this.activity.scanning)
        {
        	check.setEnabled(false);
        }
        else 
        {
        	check.setEnabled(true);
        }
        
        if (group.selected)
        {
        	check.setChecked(false);
        	check.setEnabled(false);
        }
        else
        {
        	check.setEnabled(!this.activity.scanning);
        }
        // The listener captures the positions of this bind, which it resolves again in the model
        // on each click.
        check.setOnClickListener(new ChildCheckListener(this, groupPosition, childPosition, check));
        
        return row; 
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	List l = (List)cList.get(groupPosition);
        return l.size();
    }
 
    //group

    @Override
    public Object getGroup(int groupPosition) {
        return gMap.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return gMap.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	// The parent is passed on so the group listener can redraw every row after a change.
    	ExpandableListView elv = (ExpandableListView)parent;
    	ApGroup group = this.activity.scanModel.groups.get(groupPosition);
        String groupText = (String) ( (Map)getGroup(groupPosition)).get("group");
        String groupSubtext = (String) ( (Map)getGroup(groupPosition)).get("groupsubtitle");
       
        LinearLayout row = (LinearLayout)((LayoutInflater)this.context.getSystemService
                                   (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group, null);
        TextView titleView = (TextView)row.findViewById(R.id.group_tv);
        titleView.setText(groupText);
       
        TextView subtitleView = (TextView)row.findViewById(R.id.group_subtv);
        subtitleView.setText(groupSubtext);
        
        CheckBox check = (CheckBox)row.findViewById(R.id.checkgroup);
        
        
        if (group.selected)
        {
        	check.setChecked(true);
        }
        else
        	check.setChecked(false);
        
        // Selection is locked while scans keep replacing the list.
        if (this.activity.scanning)
        {
        	check.setEnabled(false);
        }
        else
        	check.setEnabled(true);
        
        check.setOnClickListener(new GroupCheckListener(this, groupPosition, check, elv));
       
        return row; 
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the user interacts only through the checkboxes.
        return false;
    }
}
