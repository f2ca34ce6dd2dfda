/*
 * Exercises three kinds of tree content provider. The first is the data-bound pair made of an
 * observable factory and a structure advisor. The second is the filter that narrows an EMF content
 * provider to chosen references, and the third is the generic provider that walks given
 * references, follows model changes and flattens a list input. Data-bound trees and observables
 * are created inside Realm.runWithDefault with the display realm, because observables need a
 * default realm when they are made.
 */
package com.quaterio.appfw.ui.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.databinding.FeaturePath;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage.Literals;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.databinding.viewers.ObservableListTreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.quaterio.appfw.ui.provider.example.Library;

class TreeContentProvidersTest extends SwtTest {

	/**
	 * Builds a named package with the given subpackages, so ESUBPACKAGES forms the tree's
	 * children.
	 */
	private static EPackage ePackage(String name, EPackage... subpackages) {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(name);
		ePackage.getESubpackages().addAll(Arrays.asList(subpackages));
		return ePackage;
	}

	private static String[] texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toArray(String[]::new);
	}

	@Test
	void dataBoundTreeShowsChildrenByFeature() {
		// root holds a and b, a holds a1, and b is a leaf.
		EPackage root = ePackage("root", ePackage("a", ePackage("a1")), ePackage("b"));
		Realm.runWithDefault(DisplayRealm.getRealm(DISPLAY), () -> {
			TreeViewer viewer = new TreeViewer(shell());
			viewer.setContentProvider(new ObservableListTreeContentProvider<Object>(
					new BasicTreeObservableFactory(Literals.EPACKAGE__ESUBPACKAGES),
					new BasicTreeStructureAdvisor(Literals.EPACKAGE__ESUBPACKAGES)));
			viewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((EPackage) element).getName();
				}
			});
			viewer.setInput(root);
			// expandAll makes the viewer ask for every level, so a1 is created under a.
			viewer.expandAll();

			TreeItem[] items = viewer.getTree().getItems();
			assertArrayEquals(new String[] { "a", "b" }, texts(items));
			assertArrayEquals(new String[] { "a1" }, texts(items[0].getItems()));
			assertEquals(0, items[1].getItemCount());
		});
		BasicTreeStructureAdvisor advisor = new BasicTreeStructureAdvisor(Literals.EPACKAGE__ESUBPACKAGES);
		// b has no subpackages, so the advisor answers false rather than leaving the question
		// open.
		assertFalse(advisor.hasChildren(root.getESubpackages().get(1)));
		// an element of another class, without the feature, is left to the superclass
		assertNull(advisor.hasChildren(EcoreFactory.eINSTANCE.createEClass()));
	}

	@Test
	void observableFactoryFollowsTwoStepPathsAndPassesObservablesOn() {
		BasicTreeObservableFactory factory = new BasicTreeObservableFactory(
				FeaturePath.fromList(Literals.ETYPED_ELEMENT__ETYPE, Literals.ECLASS__ESTRUCTURAL_FEATURES),
				Literals.ECLASS__ESTRUCTURAL_FEATURES);
		Realm.runWithDefault(DisplayRealm.getRealm(DISPLAY), () -> {
			// the path steps from a reference to its type, whose features are observed
			IObservable features = factory.createObservable(Library.PARTS);
			assertEquals(Library.BOOK.getEStructuralFeatures(), features);
			// LIBRARY is a class rather than a typed element, and it yields its own features,
			// matching the plain ESTRUCTURAL_FEATURES argument.
			assertEquals(Library.LIBRARY.getEStructuralFeatures(), factory.createObservable(Library.LIBRARY));
			// An observable passed in comes back as the same instance, and an object that is not
			// an EObject gives null.
			assertSame(features, factory.createObservable(features));
			assertNull(factory.createObservable("no EObject"));
		});
	}

	@Test
	void filteredTreeKeepsOnlyChildrenHeldThroughTheReferences() {
		EObject book = Library.book("Emma");
		// The library holds Punch through MAGAZINES and Emma through BOOKS; with the resource as
		// input, the library is the single root item.
		EObject library = Library.with(Library.with(Library.library(), Library.MAGAZINES, Library.book("Punch")),
				Library.BOOKS, book);
		Resource resource = new ResourceImpl();
		resource.getContents().add(library);
		TreeViewer viewer = new TreeViewer(shell());
		// Only BOOKS is kept, so Punch, held through MAGAZINES, must not appear under the library.
		viewer.setContentProvider(new FilteredTreeContentProvider(
				new AdapterFactoryContentProvider(new ComposedAdapterFactory(new AdapterFactory[] {
						new ResourceItemProviderAdapterFactory(), new ReflectiveItemProviderAdapterFactory() })), Library.BOOKS));
		viewer.setInput(resource);
		viewer.expandAll();

		TreeItem[] children = viewer.getTree().getItem(0).getItems();
		assertEquals(1, children.length);
		assertSame(book, children[0].getData());
	}

	@Test
	void genericTreeShowsChildrenAndFollowsTheModel() {
		EObject b = Library.book("B");
		// A and B are reached through BOOKS, and A1 through PARTS.
		EObject library = Library.with(Library.library(), Library.BOOKS,
				Library.with(Library.book("A"), Library.PARTS, Library.book("A1")), b);
		TreeViewer viewer = new TreeViewer(shell());
		viewer.setContentProvider(new GenericTreeContentProvider(Library.BOOKS, Library.PARTS));
		viewer.setLabelProvider(TITLES);
		viewer.setInput(library);
		viewer.expandAll();
		TreeItem[] items = viewer.getTree().getItems();
		assertArrayEquals(new String[] { "A", "B" }, texts(items));
		assertArrayEquals(new String[] { "A1" }, texts(items[0].getItems()));

		// b gains a part after the tree is shown; spin runs the posted refresh, and a second
		// expandAll creates the new child item.
		Library.with(b, Library.PARTS, Library.book("B1"));
		spin();
		viewer.expandAll();
		assertArrayEquals(new String[] { "B1" }, texts(items[1].getItems()));
	}

	@Test
	void genericTreeShowsASingleValuedReferenceOnlyWhereItIsSet() {
		EObject a = Library.book("A");
		a.eSet(Library.FOREWORD, Library.book("Foreword"));
		TreeViewer viewer = new TreeViewer(shell());
		viewer.setContentProvider(new GenericTreeContentProvider(Library.BOOKS, Library.FOREWORD));
		viewer.setLabelProvider(TITLES);
		viewer.setInput(Library.with(Library.library(), Library.BOOKS, a, Library.book("B")));
		TreeItem[] items = viewer.getTree().getItems();
		// Before any expansion, A already reports one child because its foreword is set, while B,
		// whose foreword is unset, reports none.
		assertEquals(1, items[0].getItemCount());
		assertEquals(0, items[1].getItemCount());

		viewer.expandAll();
		assertArrayEquals(new String[] { "Foreword" }, texts(items[0].getItems()));
		// B stays empty after expanding as well.
		assertEquals(0, items[1].getItemCount());
	}

	@Test
	void genericTreeConcatenatesTheChildrenOfAListInput() {
		EObject first = Library.with(Library.library(), Library.BOOKS, Library.book("A"));
		EObject second = Library.with(Library.library(), Library.BOOKS, Library.book("B"), Library.book("C"));
		GenericTreeContentProvider provider = new GenericTreeContentProvider(Library.BOOKS);

		// The list's elements are joined in order: A from first, then B and C from second, so C
		// ends up at index 2.
		Object[] elements = provider.getElements(Arrays.asList(first, second));
		assertEquals(3, elements.length);
		assertSame(second.eContents().get(1), elements[2]);
	}
}
