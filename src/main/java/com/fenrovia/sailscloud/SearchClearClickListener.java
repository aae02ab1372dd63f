/*
 * Setting the text to empty also fires the dialog's text watcher, so the list refilters to show
 * every building.
 */
package com.fenrovia.sailscloud;

import android.view.View;

// The close button of the search bar clears the search.
class SearchClearClickListener implements View.OnClickListener {
    final BuildingListDialog dialog;

    SearchClearClickListener(BuildingListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.searchText.setText("");
    }
}
