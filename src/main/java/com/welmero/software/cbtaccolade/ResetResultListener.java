/*
 * Confirm handler that marks the admin's request as RESET_RESULT, adds the request id and subject
 * code to the caller's parameter map, and sends it.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

import java.util.Arrays;
import java.util.Map;

class ResetResultListener implements DialogInterface.OnClickListener
{
    final Map requestParams;
    final AdminHolder holder;

    ResetResultListener(AdminHolder holderRef, Map listRef) {
        holder = holderRef;
        requestParams = listRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Set the request type..
        holder.admin.requestType = "RESET_RESULT";

        // Add request parameters..
        requestParams.put("reqID", Arrays.asList(holder.admin.requestType));
        // Values are single-element lists. The subject code is read from the edit box at click
        // time, and the shared map is changed in place, so earlier values under these keys are
        // overwritten.
        requestParams.put("SubjCode", Arrays.asList(holder.admin.subjCodeEdit.getText().toString()));

        // Send the request..
        holder.admin.sendRequest(requestParams);
    }
}
