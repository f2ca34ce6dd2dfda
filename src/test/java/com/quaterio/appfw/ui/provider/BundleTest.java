/*
 * Starts the platform host once on the compiled classes and registers a client contribution of
 * cell editors. The tests then check that the bundle is active, that table labels come from the
 * item property descriptors, and that each property gets the editor contributed for its type. The
 * contribution names editors in three ways: by an instance class name, by an EcorePackage
 * classifier ID, and by a package-qualified classifier name. The last of these is listed twice,
 * with a class that does not exist in the first entry. All tests share the one started host,
 * because startBundle runs before any of them.
 */
package com.quaterio.appfw.ui.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.quaterio.appfw.ui.provider.editor.DateCellEditor;
import com.quaterio.appfw.ui.provider.editor.DummyTriStateBooleanCellEditor;
import com.quaterio.appfw.ui.provider.editor.FileDialogCellEditor;
import com.quaterio.appfw.ui.provider.example.Library;
import com.quaterio.appfw.ui.provider.extension.CellEditorExtension;

import host.PlatformHost;

/**
 * The bundle started in its host, with a client plug-in's cell editors.
 */
class BundleTest extends SwtTest {

	private static final String EDITOR = "com.quaterio.appfw.ui.provider.editor.";

	@BeforeAll
	static void startBundle() throws Exception {
		// Started first so that the bundle, and with it the Activator context read below, is
		// active before any test runs.
		PlatformHost.start(new File("target/classes"));
		// The two library.Isbn entries keep their order: NoSuchEditor names no class, so the
		// property test can show that the following entry is used instead.
		String pluginXml = "<plugin><extension point=\"" + CellEditorExtension.ID + "\">"
				+ "<celleditor Classifier=\"java.util.Date\" Celleditor=\"" + EDITOR + "DateCellEditor\"/>"
				+ "<celleditor Classifier=\"" + EcorePackage.EBOOLEAN_OBJECT + "\" Celleditor=\"" + EDITOR
				+ "DummyTriStateBooleanCellEditor\"/>"
				+ "<celleditor Classifier=\"library.Isbn\" Celleditor=\"" + EDITOR + "NoSuchEditor\"/>"
				+ "<celleditor Classifier=\"library.Isbn\" Celleditor=\"" + EDITOR + "FileDialogCellEditor\"/>"
				+ "</extension></plugin>";
		PlatformHost.contribute("test.client", new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void hostStartsTheBundleAndReadsItsExtensionPoint() {
		// getContext is null unless the Activator was started, so reaching the bundle here already
		// proves that the host ran start.
		Bundle bundle = Activator.getContext().getBundle();
		assertEquals("com.quaterio.appfw.ui.provider", bundle.getSymbolicName());
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotNull(Platform.getExtensionRegistry().getExtensionPoint(CellEditorExtension.ID));
	}

	@Test
	void tableLabelsComeFromThePropertyDescriptorsWithTriStateImagesAndGrayForEmptyText() {
		// Three rows are checked: Emma with a date and TRUE, an untitled book with FALSE, and
		// Sanditon with availability never set.
		Calendar published = Calendar.getInstance();
		published.set(1815, Calendar.DECEMBER, 23);
		EObject emma = Library.book("Emma");
		emma.eSet(Library.PUBLISHED, published.getTime());
		emma.eSet(Library.AVAILABLE, Boolean.TRUE);
		EObject untitled = Library.book(null);
		untitled.eSet(Library.AVAILABLE, Boolean.FALSE);
		EObject library = Library.with(Library.library(), Library.BOOKS, emma, untitled, Library.book("Sanditon"));

		TableViewer viewer = new TableViewer(shell());
		viewer.setContentProvider(new GenericTableContentProvider(Library.BOOKS));
		// The set holds the books, and observeDetail turns it into one observable map per
		// attribute, from which each column's label provider reads its values.
		WritableSet<Object> books = new WritableSet<Object>(DisplayRealm.getRealm(DISPLAY),
				(List<?>) library.eGet(Library.BOOKS), null);
		for (EAttribute attribute : new EAttribute[] { Library.TITLE, Library.PUBLISHED, Library.AVAILABLE }) {
			new TableViewerColumn(viewer, SWT.NONE).setLabelProvider(new ObservableMapTableLabelProvider(
					EMFProperties.value(attribute).observeDetail(books), new ReflectiveItemProviderAdapterFactory()));
		}
		viewer.setInput(library);

		Table table = viewer.getTable();
		// the descriptor writes a date as EMF does, not as Date.toString()
		assertTrue(table.getItem(0).getText(1).startsWith("1815-12-23"), table.getItem(0).getText(1));
		// A null title gives empty text, which is painted gray, while the titled row in the same
		// column keeps another colour.
		Color gray = DISPLAY.getSystemColor(SWT.COLOR_GRAY);
		assertNotEquals(gray, table.getItem(0).getForeground(0));
		assertEquals(gray, table.getItem(1).getForeground(0));
		// Column 2 maps TRUE, FALSE and unset to the on, off and undefined images. They are
		// compared by identity because the images are shared static fields.
		assertSame(ObservableMapTableLabelProvider.triStateOnImage, table.getItem(0).getImage(2));
		assertSame(ObservableMapTableLabelProvider.triStateOffImage, table.getItem(1).getImage(2));
		assertSame(ObservableMapTableLabelProvider.triStateUndefinedImage, table.getItem(2).getImage(2));
	}

	@Test
	void propertyEditorsAreContributedByClassifierIdNameOrInstanceClassElseTheDefault() {
		CustomTransactionalAdapterFactoryContentProvider provider = new CustomTransactionalAdapterFactoryContentProvider(
				TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(),
				new ReflectiveItemProviderAdapterFactory());
		Shell shell = shell();
		Map<Object, CellEditor> editors = new HashMap<Object, CellEditor>();
		// Descriptor IDs are the feature names, so the map ends up keyed by published, available,
		// isbn and title.
		for (IPropertyDescriptor descriptor : provider.getPropertySource(Library.book("Emma")).getPropertyDescriptors()) {
			assertInstanceOf(ExtendablePropertyDescriptor.class, descriptor);
			editors.put(descriptor.getId(), descriptor.createPropertyEditor(shell));
		}
		// published is an EDate, matched through its instance class java.util.Date; available is
		// an EBooleanObject, matched through its classifier ID.
		assertInstanceOf(DateCellEditor.class, editors.get("published"));
		assertInstanceOf(DummyTriStateBooleanCellEditor.class, editors.get("available"));
		// the contribution whose editor cannot be built is passed over for the next one
		assertInstanceOf(FileDialogCellEditor.class, editors.get("isbn"));
		// title has no contribution, so it falls back to a default editor that is not one of this
		// bundle's editors.
		assertFalse(editors.get("title").getClass().getName().startsWith("com.quaterio"));
	}
}
