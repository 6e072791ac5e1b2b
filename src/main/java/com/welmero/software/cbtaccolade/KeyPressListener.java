/*
 * Refreshes form visibility on each key event of the view it is attached to.
 */
package com.welmero.software.cbtaccolade;

import android.view.KeyEvent;
import android.view.View;

class KeyPressListener implements View.OnKeyListener
{
    final CBTAdmin admin;
    KeyPressListener(CBTAdmin objRef) { admin = objRef; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        admin.updateFormVisibility();
        // Returning false leaves the key unconsumed, so the view still handles it.
        return false;
    }
}
