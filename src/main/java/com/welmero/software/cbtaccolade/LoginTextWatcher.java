package com.welmero.software.cbtaccolade;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the demo checkbox only while the password field is blank and the role is STUDENT.
 */
class LoginTextWatcher implements TextWatcher {
    final CBTLogin login;
    LoginTextWatcher(CBTLogin login) {
        this.login = login;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Re-evaluated on every keystroke; whitespace-only input counts as blank.
        this.login.demoCheckBox.setVisibility(this.login.passwordView.getText().toString()
                .trim().isEmpty() && this.login.role.equals("STUDENT") ? View.VISIBLE : View.GONE);
    }
}
