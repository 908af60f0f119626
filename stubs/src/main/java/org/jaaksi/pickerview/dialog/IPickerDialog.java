// Stand-in for jaaksi pickerview (org.jaaksi.pickerview) IPickerDialog: what holds a picker's view and shows it.
package org.jaaksi.pickerview.dialog;

import org.jaaksi.pickerview.picker.BasePicker;

public interface IPickerDialog {
    /** Called once when the picker is given this holder: take the picker's root layout. */
    void onCreate(BasePicker picker);

    /** Called by BasePicker.show(). */
    void showDialog();
}
