package com.welmero.software.cbtaccolade;

import android.view.View;
import android.widget.AdapterView;

/**
 * Refreshes which form fields are visible when the fourth spinner's selection changes.
 */
class FourthSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final CBTAdmin admin;
    FourthSpinnerListener(CBTAdmin objRef) {
        admin = objRef;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        admin.updateFormVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
