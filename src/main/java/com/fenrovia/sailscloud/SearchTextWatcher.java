/*
 * Refilters the building dialog after each edit of the search text. The before and during hooks
 * stay empty because filter reads the finished text from the field itself.
 */
package com.fenrovia.sailscloud;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final BuildingListDialog dialog;

    SearchTextWatcher(BuildingListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.filter();
    }
}
