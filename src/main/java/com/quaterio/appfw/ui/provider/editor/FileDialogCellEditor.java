package com.quaterio.appfw.ui.provider.editor;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Cell Editor that imitates a text field, but in fact provides a file select
 * dialog and returns the selected file path.
 * 
 */
public class FileDialogCellEditor extends DialogCellEditor {

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        // create the FileDialog and open it
        FileDialog fileDialog = new FileDialog(cellEditorWindow.getShell());
        fileDialog.setText("File Upload");
        // This is null when the dialog is cancelled, and DialogCellEditor then keeps the current
        // value.
        return fileDialog.open();
    }

}
