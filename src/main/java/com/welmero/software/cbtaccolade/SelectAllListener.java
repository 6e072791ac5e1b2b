/*
 * Checks every row of the admin student list, reports the count in a short toast and closes the
 * options menu.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;
import android.widget.Toast;

class SelectAllListener implements View.OnClickListener {
    final CBTAdmin admin;

    SelectAllListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < admin.listAdapter.getCount(); i++) {
            admin.studentsList.setItemChecked(i, true);
        }
        // The count is the adapter's total number of rows, including rows that were already
        // checked.
        Toast.makeText(admin, "A total of " + admin.listAdapter.getCount() + " Item(s) are Selected", Toast.LENGTH_SHORT).show();
        admin.optionsMenu.close(true);
    }
}
