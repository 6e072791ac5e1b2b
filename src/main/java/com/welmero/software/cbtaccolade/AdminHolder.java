package com.welmero.software.cbtaccolade;

/**
 * Holds the admin screen for the dialog listeners that a student's long press opens.
 */
class AdminHolder {
    final CBTAdmin admin;

    /**
     * Subclasses reach the admin screen's fields through admin.
     */
    AdminHolder(CBTAdmin admin) {
        this.admin = admin;
    }
}
