/*
 * Provides a cell editor with no control that flips a boolean as soon as a value is given.
 * doSetValue stores the negation of the incoming value, or true for null, and fires apply at once.
 * The viewer then reads the flipped value through doGetValue without any editing widget.
 */
package com.quaterio.appfw.ui.provider.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DummyBooleanCellEditor extends CellEditor {


    protected boolean value;

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.
     * widgets.Composite)
     */
    @Override
    protected Control createControl(Composite parent) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
     */
    @Override
    protected Object doGetValue() {
        return value;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    @Override
    protected void doSetFocus() {

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
     */
    @Override
    protected void doSetValue(Object value) {
        // Toggle directly on click:
        if (value == null) {
            this.value = true;
        }
        else {
            // Unboxing cast: a value that is not a Boolean throws ClassCastException.
            this.value = !((boolean) value);
        }
        fireApplyEditorValue();
    }
}
