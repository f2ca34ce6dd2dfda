package com.quaterio.appfw.ui.provider.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This editor has no control. Each set advances the value one step and applies it immediately.
 */
public class DummyTriStateBooleanCellEditor extends CellEditor {


    protected Boolean value;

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
        // This implementation gets the original value and toggles.
        // First it will always be undefined (==null), then true,
        // then false, then undefined etc...
        if (value == null) {
            // The cycle is null, then true, then false, then null again.
            this.value = true;
        }
        else if ((boolean) value) {
            this.value = false;
        }
        else if (!(boolean) value) {
            this.value = null;
        }
        // Applying at once makes a single click change the cell.
        fireApplyEditorValue();
    }

}
