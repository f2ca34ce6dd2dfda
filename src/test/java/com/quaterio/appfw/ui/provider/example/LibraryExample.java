/*
 * Runs a standalone window over the example library. It starts the platform host, contributes a
 * date editor the way a client plug-in would, and shows the books in a table whose columns are
 * labelled from the item property descriptors. Editing differs by column: title has none,
 * available toggles in place through a tri-state editor and opens no editor, and published asks
 * the property descriptors for its editor, which the contribution decides. The display exists
 * before the host starts, and once the window closes the display is disposed before the host
 * stops.
 */
package com.quaterio.appfw.ui.provider.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

import com.quaterio.appfw.ui.provider.CustomTransactionalAdapterFactoryContentProvider;
import com.quaterio.appfw.ui.provider.GenericTableContentProvider;
import com.quaterio.appfw.ui.provider.ObservableMapTableLabelProvider;
import com.quaterio.appfw.ui.provider.editor.DummyTriStateBooleanCellEditor;
import com.quaterio.appfw.ui.provider.extension.CellEditorExtension;

import host.PlatformHost;

/**
 * A window with the books of a library: the available cells toggle on a
 * click, the published dates are edited with the cell editor that a client
 * plug-in contributes. It runs until the window is closed.
 * 
 */
public class LibraryExample {

	/** What a client plug-in contributes: the date editor for java.util.Date. */
	private static final String CLIENT_PLUGIN_XML = "<plugin><extension point=\"" + CellEditorExtension.ID + "\">" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<celleditor Classifier=\"java.util.Date\" Celleditor=\"com.quaterio.appfw.ui.provider.editor.DateCellEditor\"/>" //$NON-NLS-1$
			+ "</extension></plugin>"; //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		PlatformHost.start(new File("target/classes")); //$NON-NLS-1$
		PlatformHost.contribute("library.client", //$NON-NLS-1$
				new ByteArrayInputStream(CLIENT_PLUGIN_XML.getBytes(StandardCharsets.UTF_8)));

		EObject emma = Library.book("Emma"); //$NON-NLS-1$
		Calendar published = Calendar.getInstance();
		published.set(1815, Calendar.DECEMBER, 23);
		emma.eSet(Library.PUBLISHED, published.getTime());
		emma.eSet(Library.AVAILABLE, Boolean.TRUE);
		EObject library = Library.with(Library.library(), Library.BOOKS, emma, Library.book("Persuasion")); //$NON-NLS-1$

		Shell shell = new Shell(display);
		shell.setText("Library"); //$NON-NLS-1$
		shell.setLayout(new FillLayout());
		TableViewer viewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(new GenericTableContentProvider(Library.BOOKS));

		ReflectiveItemProviderAdapterFactory adapterFactory = new ReflectiveItemProviderAdapterFactory();
		// Used only to find the property descriptor whose editor a column should open; its
		// transactional editing domain is new and shared with nothing else here.
		CustomTransactionalAdapterFactoryContentProvider properties = new CustomTransactionalAdapterFactoryContentProvider(
				TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(), adapterFactory);
		// The label providers read values through one observable map per attribute, detailed from
		// this set of books.
		WritableSet<Object> books = new WritableSet<Object>(DisplayRealm.getRealm(display),
				(List<?>) library.eGet(Library.BOOKS), null);
		for (EAttribute attribute : new EAttribute[] { Library.TITLE, Library.PUBLISHED, Library.AVAILABLE }) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(attribute.getName());
			column.getColumn().setWidth(160);
			column.setLabelProvider(new ObservableMapTableLabelProvider(
					EMFProperties.value(attribute).observeDetail(books), adapterFactory));
			// The title is shown but cannot be edited.
			if (attribute != Library.TITLE) {
				column.setEditingSupport(new EditingSupport(viewer) {

					@Override
					protected CellEditor getCellEditor(Object element) {
						if (attribute == Library.AVAILABLE) {
							// As in a property sheet, the editor without a control applies the
							// toggled value as soon as it is set, and nothing is left to activate.
							CellEditor toggle = new DummyTriStateBooleanCellEditor();
							// The listener is added before setValue, so the first apply writes the
							// toggled value back to the book.
							toggle.addListener(new ICellEditorListener() {

								public void applyEditorValue() {
									setValue(element, toggle.getValue());
								}

								public void cancelEditor() {
								}

								public void editorValueChanged(boolean oldValidState, boolean newValidState) {
								}
							});
							// Feeding in the current value applies the next state at once: for
							// example, TRUE becomes false and an unset value becomes true.
							toggle.setValue(getValue(element));
							return null;
						}
						for (IPropertyDescriptor descriptor : properties.getPropertySource(element)
								.getPropertyDescriptors()) {
							// Descriptor IDs equal the feature names. For published, the
							// descriptor builds the contributed DateCellEditor, since the instance
							// class of EDate is java.util.Date.
							if (descriptor.getId().equals(attribute.getName())) {
								return descriptor.createPropertyEditor(viewer.getTable());
							}
						}
						// No matching descriptor means no editor, and the cell is not edited.
						return null;
					}

					@Override
					protected boolean canEdit(Object element) {
						// canEdit is always true; a column declines editing by having
						// getCellEditor return null.
						return true;
					}

					@Override
					protected Object getValue(Object element) {
						return ((EObject) element).eGet(attribute);
					}

					@Override
					protected void setValue(Object element, Object value) {
						((EObject) element).eSet(attribute, value);
					}
				});
			}
		}
		viewer.setInput(library);

		shell.setSize(520, 200);
		shell.open();
		// Dispatches while events are waiting and sleeps otherwise, until the window is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		PlatformHost.stop();
	}
}
