/*
 * Array adapter for spinner-style lists that shows rows through the standard layout and then
 * changes the text views the superclass built. Dropdown rows are centered and the closed view uses
 * a fixed text size.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class CenteredTextAdapter extends ArrayAdapter
{
    final MainActivity activity;

    CenteredTextAdapter(MainActivity paramMainActivity, Context paramContext, int paramInt, List paramList)
    {
        // paramInt is the row layout resource; both overrides cast the view it inflates to
        // TextView, so its root must be a TextView.
        super(paramContext, paramInt, paramList);
        this.activity = paramMainActivity;
    }

    @Override
    public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        // The superclass reuses paramView when it can, so the centering is set again on every call
        // and is never left out on a new view.
        View localView = super.getDropDownView(paramInt, paramView, paramViewGroup);
        ((TextView)localView).setGravity(Gravity.CENTER);
        return localView;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        View localView = super.getView(paramInt, paramView, paramViewGroup);
        ((TextView)localView).setTextSize(16.0F);
        return localView;
    }
}
