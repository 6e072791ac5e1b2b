/*
 * Turns a long press on a row of the admin's students list into a dialog whose two buttons get the
 * same request fields.
 */
package com.welmero.software.cbtaccolade;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A long press on a student offers to reset that student's result or unlock the account.
 */
class StudentLongClickListener extends AdminHolder implements AdapterView.OnItemLongClickListener {

    StudentLongClickListener(CBTAdmin admin) {
        super(admin);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        admin.vibrator.vibrate(80);
        // Rows read "RegNumber - Names", as saveAttendance expects.
        String regNumber = admin.studentNames[position].split("-")[0].trim();
        // For a row COMND003 - Name, splitting on hyphens, taking the first part and trimming
        // gives COMND003; the category is the admin's current spinner choice.
        Map<String, List<String>> params = new HashMap<>();
        params.put("RegNumber", Arrays.asList(regNumber));
        params.put("Category", Arrays.asList(admin.categorySpinner.getSelectedItem().toString()));
        new AlertDialog.Builder(admin)
                .setTitle(admin.studentNames[position])
                .setIcon(R.drawable.update)
                .setMessage("Reset the result of this student or unlock the account?")
                .setPositiveButton("Reset Result", new ResetResultListener(this, params))
                .setNegativeButton("Unlock Account", new UnlockAccountListener(this, params))
                .create().show();
        // Returning true consumes the press, so no ordinary item click follows it.
        return true;
    }
}
