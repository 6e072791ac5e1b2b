/*
 * Confirm handler that marks the admin's request as UNLOCK_ACCOUNT and sends the caller's
 * parameter map with that id added.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

import java.util.Arrays;
import java.util.Map;

class UnlockAccountListener implements DialogInterface.OnClickListener
{
    /**
     * Caller-owned map, changed in place; entries already in it are sent along with reqID.
     */
    final Map requestParams;
    final AdminHolder holder;

    UnlockAccountListener(AdminHolder holderRef, Map listRef) {
        holder = holderRef;
        requestParams = listRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Set the request type..
        holder.admin.requestType = "UNLOCK_ACCOUNT";

        // Add request parameters..
        requestParams.put("reqID", Arrays.asList(holder.admin.requestType));

        // Send the request..
        holder.admin.sendRequest(requestParams);
    }
}
