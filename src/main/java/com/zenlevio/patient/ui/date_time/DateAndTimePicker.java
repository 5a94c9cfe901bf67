/*
 * Subclasses AlertDialog, adding only a protected constructor that passes the context up.
 */
package com.zenlevio.patient.ui.date_time;

import android.app.AlertDialog;
import android.content.Context;

public class DateAndTimePicker extends AlertDialog {

    protected DateAndTimePicker(Context context) {
        super(context);
    }


}
