/*
 * A title-less dialog that keeps two lists: buildings, the full copy set by setBuildings, and
 * shown, the subset whose names contain the search text. filter rebuilds shown from buildings and
 * notifies the adapter. It runs after every setBuildings and on every text change, and within this
 * dialog only filter writes shown. The close button empties the search text, which refilters back
 * to the whole list.
 */
package com.fenrovia.sailscloud;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovia.cookie.Building;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cloud's buildings in a list that a search text filters and a pull down refreshes.
 */
public class BuildingListDialog extends Dialog {
    public final ListView buildingListView;
    public final SwipeRefreshLayout refreshLayout;
    public final EditText searchText;
    public final TextView messageView;
    final TextView countView;
    final List buildings = new ArrayList();
    final List shown = new ArrayList();
    final BuildingAdapter adapter;

    public BuildingListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.pulltorefreshselect);
        buildingListView = (ListView) findViewById(android.R.id.list);
        messageView = (TextView) findViewById(android.R.id.empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.SwipeRefreshLayout);
        searchText = (EditText) findViewById(ViewIds.searchEditText);
        countView = (TextView) findViewById(ViewIds.searchCountText);
        adapter = new BuildingAdapter(this);
        buildingListView.setAdapter(adapter);
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        findViewById(ViewIds.imageButtonClose).setOnClickListener(new SearchClearClickListener(this));
    }

    // Takes a copy: the client refills its own list on its worker thread.
    public void setBuildings(List list) {
        buildings.clear();
        buildings.addAll(list);
        filter();
    }

    // The building at a list position, as the search shows the list.
    public Building getBuilding(int position) {
        return (Building) shown.get(position);
    }

    void filter() {
        // The query is trimmed and lowercased with the root locale, and names are lowercased the
        // same way, so matching ignores case. For example, "lab" matches "Main LAB".
        String query = searchText.getText().toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (Object item : buildings) {
            Building building = (Building) item;
            // A blank search keeps every building, because every name contains the empty query.
            if (building.name.toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(building);
            }
        }
        // The count label is filled only while a search is typed; with an empty query it is blank.
        countView.setText(query.isEmpty() ? "" : Integer.toString(shown.size()));
        adapter.notifyDataSetChanged();
    }
}
