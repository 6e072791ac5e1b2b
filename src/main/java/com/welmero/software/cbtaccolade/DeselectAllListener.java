/*
 * Unchecks every row of the admin student list, reports the count in a short toast and closes the
 * options menu.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;
import android.widget.Toast;

class DeselectAllListener implements View.OnClickListener {
    final CBTAdmin admin;

    DeselectAllListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < admin.listAdapter.getCount(); i++) {
            admin.studentsList.setItemChecked(i, false);
        }
        // The count is the adapter's total number of rows, not the number of rows that were
        // checked before.
        Toast.makeText(admin, "A total of " + admin.listAdapter.getCount() + " Item(s) are Un-selected", Toast.LENGTH_SHORT).show();
        admin.optionsMenu.close(true);
    }
}
