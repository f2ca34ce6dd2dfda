/*
 * Gives tests one shared default display, shells with a fill layout, a label provider for titles,
 * and a way to drain posted work. After each test every shell is disposed and the queue is
 * drained, so nothing carries over into the next test.
 */
package com.quaterio.appfw.ui.provider;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;

import com.quaterio.appfw.ui.provider.example.Library;

/**
 * Viewers on a shell, with what the providers post run by dispatching the
 * display until it is idle.
 */
abstract class SwtTest {

	static final Display DISPLAY = Display.getDefault();

	/** Labels books by their titles. */
	static final LabelProvider TITLES = new LabelProvider() {
		@Override
		public String getText(Object element) {
			return (String) ((EObject) element).eGet(Library.TITLE);
		}
	};

	static Shell shell() {
		Shell shell = new Shell(DISPLAY);
		shell.setLayout(new FillLayout());
		return shell;
	}

	static void spin() {
		// readAndDispatch returns false once the queue is empty, so this loop never sleeps.
		while (DISPLAY.readAndDispatch()) {
			// run what was posted
		}
	}

	@AfterEach
	void disposeShells() {
		for (Shell shell : DISPLAY.getShells()) {
			shell.dispose();
		}
		spin();
	}
}
