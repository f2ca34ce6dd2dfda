/*
 * Drives the bundle's cell editors directly, without a viewer: the date editor's value handling,
 * the immediate apply of the toggle editors, and the cancel path of the file dialog. The toggle
 * editors are never given a control, and their results are read back through an apply listener.
 */
package com.quaterio.appfw.ui.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.quaterio.appfw.ui.provider.editor.DateCellEditor;
import com.quaterio.appfw.ui.provider.editor.DummyBooleanCellEditor;
import com.quaterio.appfw.ui.provider.editor.DummyTriStateBooleanCellEditor;
import com.quaterio.appfw.ui.provider.editor.FileDialogCellEditor;

class CellEditorsTest extends SwtTest {

	/** Sets each value in turn and gives the value the editor applied after each. */
	private static List<Object> applied(CellEditor editor, Object... values) {
		// Reads the value at apply time, so the list shows what each setValue turned into rather
		// than what was passed in.
		List<Object> applied = new ArrayList<Object>();
		editor.addListener(new ICellEditorListener() {
			public void applyEditorValue() {
				applied.add(editor.getValue());
			}

			public void cancelEditor() {
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
		});
		for (Object value : values) {
			editor.setValue(value);
		}
		return applied;
	}

	@Test
	void dateEditorGivesTheDateSetAndKeepsItForNull() {
		Calendar date = Calendar.getInstance();
		date.set(2021, Calendar.MARCH, 4);
		DateCellEditor editor = new DateCellEditor();
		editor.create(shell());
		editor.setValue(date.getTime());
		// The null must not clear the date; the checks below read it back field by field.
		editor.setValue(null);

		Calendar got = Calendar.getInstance();
		got.setTime((Date) editor.getValue());
		assertEquals(2021, got.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, got.get(Calendar.MONTH));
		assertEquals(4, got.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	void booleanEditorAppliesTheToggledValueAtOnce() {
		// true is applied as false and null as true, so null counts as false before the toggle.
		assertEquals(List.of(false, true), applied(new DummyBooleanCellEditor(), true, null));
	}

	@Test
	void triStateEditorAppliesTheNextStateAtOnce() {
		// The states cycle from null to true, from true to false, and from false to null.
		assertEquals(Arrays.asList(true, false, null),
				applied(new DummyTriStateBooleanCellEditor(), null, true, false));
	}

	@Test
	void fileDialogEditorOpensTheDialogAndKeepsTheValueWhenItIsCancelled() {
		Shell shell = shell();
		FileDialogCellEditor editor = new FileDialogCellEditor();
		editor.create(shell);
		editor.setValue("/tmp/kept");
		shell.open();
		Button button = null;
		// The last Button among the children of the editor's control is taken as the one that
		// opens the dialog.
		for (Control control : ((Composite) editor.getControl()).getChildren()) {
			if (control instanceof Button) {
				button = (Button) control;
			}
		}
		// only an open dialog runs the event loop while the button's selection is handled
		boolean[] dialogOpen = new boolean[1];
		// Posts a real ESC press and release, then re-arms itself every 500 ms for as long as the
		// dialog stays open.
		Runnable cancel = new Runnable() {
			public void run() {
				dialogOpen[0] = true;
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event escape = new Event();
					escape.type = type;
					escape.keyCode = SWT.ESC;
					DISPLAY.post(escape);
				}
				DISPLAY.timerExec(500, this);
			}
		};
		DISPLAY.timerExec(1000, cancel);
		// notifyListeners runs synchronously, so this returns only after the dialog has closed;
		// timerExec with -1 then cancels the pending repeat.
		button.notifyListeners(SWT.Selection, new Event());
		DISPLAY.timerExec(-1, cancel);

		assertTrue(dialogOpen[0]);
		assertEquals("/tmp/kept", editor.getValue());
	}
}
