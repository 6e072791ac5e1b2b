/*
 * Swaps the category spinner's list to match the chosen setup mode, then refreshes form visibility
 * so the visible fields follow the new list.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class AdapterSwitchListener implements AdapterView.OnItemSelectedListener
{
    final CBTAdmin admin;
    AdapterSwitchListener(CBTAdmin objRef) {
        admin = objRef;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        ArrayAdapter listAdapter;

        // The mode is read from the setup mode spinner's text rather than from parent or pos:
        // "Upload Questions" picks testCategories and every other mode picks categories.
        if (admin.setupModeSpinner.getSelectedItem().toString().equals("Upload Questions"))
            listAdapter = new ArrayAdapter<String>(admin, android.R.layout.simple_spinner_item, admin.testCategories);
        else listAdapter = new ArrayAdapter<String>(admin, android.R.layout.simple_spinner_item, admin.categories);

        admin.listAdapter = listAdapter;
        admin.categorySpinner.setAdapter(admin.listAdapter);
        admin.updateFormVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
