/*
 * Checks the table and combo content providers against the example library. Rows follow model
 * changes once the posted work is dispatched, and listeners leave the model when the viewer goes
 * away. An unset single reference gives no row, and structural references and custom adapters
 * reach the rows. Combos list nested elements depth first.
 */
package com.quaterio.appfw.ui.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import com.quaterio.appfw.ui.provider.example.Library;

class TableAndComboContentProvidersTest extends SwtTest {

	private static String[] texts(TableViewer viewer) {
		// Row texts in table order, for comparison with an expected array.
		return Arrays.stream(viewer.getTable().getItems()).map(TableItem::getText).toArray(String[]::new);
	}

	@Test
	void tableShowsRowsAndFollowsTheModelUntilDisposed() {
		EObject emma = Library.book("Emma");
		EObject library = Library.with(Library.library(), Library.BOOKS, emma, Library.book("Persuasion"));
		TableViewer viewer = new TableViewer(shell());
		viewer.setContentProvider(new GenericTableContentProvider(Library.BOOKS));
		viewer.setLabelProvider(TITLES);
		viewer.setInput(library);
		assertArrayEquals(new String[] { "Emma", "Persuasion" }, texts(viewer));

		// Both an attribute of a row and the contents of the list change; neither shows until spin
		// runs what the provider posted.
		emma.eSet(Library.TITLE, "Emma, a novel");
		Library.with(library, Library.BOOKS, Library.book("Sanditon"));
		spin();
		assertArrayEquals(new String[] { "Emma, a novel", "Persuasion", "Sanditon" }, texts(viewer));

		viewer.getControl().dispose();
		// Disposing the control must remove the provider's adapters from the input and from every
		// row.
		assertTrue(library.eAdapters().isEmpty());
		for (EObject book : library.eContents()) {
			assertTrue(book.eAdapters().isEmpty());
		}
	}

	@Test
	void anUnsetSingleValuedReferenceGivesNoRowUntilItIsSet() {
		EObject book = Library.book("Emma");
		TableViewer viewer = new TableViewer(shell());
		// FOREWORD is single-valued and still unset, so the table starts empty.
		viewer.setContentProvider(new GenericTableContentProvider(Library.FOREWORD));
		viewer.setLabelProvider(TITLES);
		viewer.setInput(book);
		assertEquals(0, viewer.getTable().getItemCount());

		book.eSet(Library.FOREWORD, Library.book("Foreword"));
		spin();
		assertArrayEquals(new String[] { "Foreword" }, texts(viewer));
	}

	@Test
	void aChangeAlongTheStructuralReferencesUpdatesTheRow() {
		EObject part = Library.book("Chapter 1");
		EObject library = Library.with(Library.library(), Library.BOOKS,
				Library.with(Library.book("Emma"), Library.PARTS, part));
		GenericTableContentProvider provider = new GenericTableContentProvider(Library.BOOKS);
		// PARTS links a row to its parts, and addKnownElement below registers the part, so a
		// change to the part refreshes the owning row, whose label includes the first part's
		// title.
		provider.setStructuralReferences(Library.PARTS);
		TableViewer viewer = new TableViewer(shell());
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				EObject book = (EObject) element;
				return book.eGet(Library.TITLE) + ": " + ((EObject) ((List<?>) book.eGet(Library.PARTS)).get(0)).eGet(Library.TITLE);
			}
		});
		viewer.setInput(library);
		provider.addKnownElement(part);

		part.eSet(Library.TITLE, "Opening");
		spin();
		assertArrayEquals(new String[] { "Emma: Opening" }, texts(viewer));
	}

	@Test
	void aCustomItemAdapterReplacesTheOneOnTheRows() {
		EObject emma = Library.book("Emma");
		GenericTableContentProvider provider = new GenericTableContentProvider(Library.BOOKS);
		TableViewer viewer = new TableViewer(shell());
		viewer.setContentProvider(provider);
		viewer.setInput(Library.with(Library.library(), Library.BOOKS, emma));
		List<Notification> seen = new ArrayList<Notification>();
		// Set after the input, the custom adapter leaves the row with no adapter right away;
		// refresh is what attaches the custom one.
		provider.setCustomItemNotificationAdapter(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification msg) {
				seen.add(msg);
			}
		});
		assertTrue(emma.eAdapters().isEmpty());

		viewer.refresh();
		emma.eSet(Library.TITLE, "Emma, a novel");
		// One title change gives exactly one notification, so the custom adapter is attached once.
		assertEquals(1, seen.size());
	}

	@Test
	@SuppressWarnings("unchecked")
	void comboListsDepthFirstAndFollowsTheInput() {
		EObject library = Library.with(Library.library(), Library.BOOKS,
				Library.with(Library.book("A"), Library.PARTS, Library.book("A1")), Library.book("B"));
		ComboViewer viewer = new ComboViewer(shell());
		viewer.setContentProvider(new GenericComboContentProvider(Library.BOOKS, Library.PARTS));
		viewer.setLabelProvider(TITLES);
		viewer.setInput(library);
		// Depth first means A, then its part A1, then B.
		assertArrayEquals(new String[] { "A", "A1", "B" }, viewer.getCombo().getItems());

		Library.with(library, Library.BOOKS, Library.book("C"));
		spin();
		assertEquals(Arrays.asList("A", "A1", "B", "C"), Arrays.asList(viewer.getCombo().getItems()));

		// an attribute of the input changes beside the observed references
		EObject a = library.eContents().get(0);
		// A book has no BOOKS feature, so from here only its parts are listed.
		viewer.setInput(a);
		((List<Object>) a.eGet(Library.AUTHORS)).add("Jane Austen");
		Library.with(a, Library.PARTS, Library.book("A2"));
		spin();
		// The new part A2 is appended after A1.
		assertArrayEquals(new String[] { "A1", "A2" }, viewer.getCombo().getItems());
	}
}
