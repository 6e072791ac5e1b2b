package com.welmero.software.cbtaccolade;

import android.view.View;
import android.widget.AdapterView;

/**
 * Refreshes which form fields are visible when the course spinner's selection changes.
 */
class CourseSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final CBTAdmin admin;
    CourseSpinnerListener(CBTAdmin objRef) {
        admin = objRef;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Any selection, including the one a spinner reports when first laid out, re-checks
        // visibility.
        admin.updateFormVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
