package com.quaterio.appfw.ui.provider.editor;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

/**
 *
 * A {@link CellEditor} class for cell, which contain a date value.
 */
public class DateCellEditor extends CellEditor {

    private static final Logger LOGGER = Logger.getLogger(DateCellEditor.class.getName());

    private DateTime dateTime;

    @Override
    protected Control createControl(Composite cellEditorWindow) {
        //if the cellEditorWindow is null
        if (cellEditorWindow == null) {
            LOGGER.finest("The parent element was null. The editor cannot be created!");
            return null;
        }

        //create the dateTime widget
        dateTime = new DateTime(cellEditorWindow, SWT.DATE | SWT.DROP_DOWN);
        //add the focus listener to this class
        dateTime.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // Forwarding lets CellEditor apply and end the edit when the widget loses focus,
                // as with the built-in editors.
                DateCellEditor.this.focusLost();
            }

        });
        return dateTime;
    }

    /**
     * Only year, month and day are set, so the time of day comes from the moment of the call. Both
     * DateTime and Calendar count months from 0, so March is 2 in each.
     */
    @Override
    protected Object doGetValue() {
        //if dateTime is null
        if (dateTime == null) {
            LOGGER.finest("The dateTime element was not correctly created. The return value is null");
            return null;
        }
        //create a new Calendar from this instance
        Calendar calendar = Calendar.getInstance();
        //set the day, month and year
        calendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        //return the set calendar
        return calendar.getTime();
    }

    @Override
    protected void doSetFocus() {
        // Nothing has to be done yet
    }

    @Override
    protected void doSetValue(Object value) {
        //if value is null
        if (value == null) {
            // A null input is only logged, and the widget keeps its previous date.
            LOGGER.finest("The input was null");
        }
        //if value is a Date
        if (value instanceof Date) {
            // Date.getYear counts years since 1900, so a date in 2021 gives 121 + 1900.
            // Date.getMonth is 0-based like DateTime.setDate.
            Date dateValue = (Date) value;
            //set the date
            dateTime.setDate(dateValue.getYear() + 1900, dateValue.getMonth(), dateValue.getDate());
        }
    }

}
