/*
 * Feeds an expandable list with one row per group and nested rows for each group's children. Each
 * group is a map whose "group" key holds the title text. Children come as one list per group, of
 * maps whose "child" key holds a Region, and the code casts to these shapes unchecked. Each row
 * view is inflated anew from the group or child layout, and the view passed in for reuse is
 * ignored.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class FloorExpandableAdapter extends BaseExpandableListAdapter {
	final SampleActivity activity;
	List groups;

	/**
	 * Must hold one list per group, in the same order as groups, or getChild and getChildrenCount
	 * read the wrong floor or throw.
	 */
	List children;
	private Context context;

	public FloorExpandableAdapter(SampleActivity activity, Context context, List groups, List children) {
		this.activity = activity;
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		// For example, getChild(1, 2) returns the third map in the second child list.
		return ((List<Map<String, Object>>) children.get(arg0)).get(arg1);
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return arg1;
	}

	@Override
	public View getChildView(int arg0, int arg1, boolean arg2, View arg3,
			ViewGroup arg4) {

		// Inflating with a null parent drops the layout params of the XML root.
		LinearLayout childLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.child, null);
		Map<String, com.fenrovia.engine.Region> child = (Map<String, com.fenrovia.engine.Region>) getChild(arg0, arg1);
		// Child title

		String data = child.get("child").getName();

		TextView childTextView = (TextView) childLayout.findViewById(R.id.child_tv); 
		childTextView.setText(data);

		int imageresource;
		imageresource = R.drawable.expand_item;

		ImageView childIcon = (ImageView) childLayout.findViewById(R.id.child_iv);
		childIcon.setImageResource(imageresource);


		return childLayout;
	}

	@Override
	public int getChildrenCount(int arg0) {
		return ((List<Map<String, Object>>) children.get(arg0)).size();
	}

	@Override
	public Object getGroup(int arg0) {
		return groups.get(arg0);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}

	@Override
	public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3) {

		LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group, null);
		Map<String, String> item = (Map<String, String>) getGroup(arg0);

		String data = item.get("group");

		TextView tv = (TextView) ll.findViewById(R.id.group_tv);
		tv.setText(data);
		// Group rows get a dark blue background with white text, set in code rather than in the
		// layout.
		ll.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_dark));
		tv.setTextColor(activity.getResources().getColor(android.R.color.white));
		return ll;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are only positions, so they identify nothing once the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
