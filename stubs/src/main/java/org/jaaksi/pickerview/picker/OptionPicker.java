// Stand-in for jaaksi pickerview (org.jaaksi.pickerview) OptionPicker: the project only implements its selection
// listener type, which names no method it overrides.
package org.jaaksi.pickerview.picker;

public class OptionPicker {
    public interface OnOptionSelectListener {
    }
}
