/*
 * Draws rows from the dialog's filtered list, so positions refer to what the search shows, not to
 * the full building list. It keeps no data of its own; every call reads the dialog's shown list.
 */
package com.fenrovia.sailscloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrovia.cookie.Building;

/**
 * Rows of the building list: name, description, public mark and the counts of upper and lower floors.
 */
class BuildingAdapter extends BaseAdapter {
    final BuildingListDialog dialog;

    BuildingAdapter(BuildingListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return dialog.shown.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.getBuilding(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the id of a given building changes whenever the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row still holds another building's values. Every field below is set on each
        // call so none of those old values stay visible.
        if (view == null) {
            view = LayoutInflater.from(dialog.getContext()).inflate(LayoutIds.building_item, parent, false);
        }
        Building building = dialog.getBuilding(position);
        ((TextView) view.findViewById(ViewIds.textViewBuildingName)).setText(building.name);
        ((TextView) view.findViewById(ViewIds.textViewBuildingDesc)).setText(building.desc);
        view.findViewById(ViewIds.imageViewPublic).setVisibility(building.pub ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(ViewIds.textViewUpFloorNum)).setText(Integer.toString(building.upfloor));
        ((TextView) view.findViewById(ViewIds.textViewDownFloorNum)).setText(Integer.toString(building.downfloor));
        return view;
    }
}
