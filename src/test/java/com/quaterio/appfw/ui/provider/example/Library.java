/*
 * Builds a dynamic EMF model once, in a static initializer, with library and book classes and an
 * ISBN data type. It also gives factory methods for instances and for filling containment
 * references. The add helpers make every reference a many-valued containment, so the few
 * exceptions are set right after their add call. Objects are made through the package's own
 * factory, so they are dynamic EObjects that are read and written with eGet and eSet.
 */
package com.quaterio.appfw.ui.provider.example;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * A small dynamic EMF model: a library holding books and magazines, books
 * holding parts and a foreword.
 * 
 */
public final class Library {
	private static final EcoreFactory FACTORY = EcoreFactory.eINSTANCE;

	public static final EPackage PACKAGE = FACTORY.createEPackage();
	public static final EClass LIBRARY = FACTORY.createEClass();
	public static final EClass BOOK = FACTORY.createEClass();
	/** A data type matched by its name library.Isbn. */
	public static final EDataType ISBN = FACTORY.createEDataType();
	public static final EReference BOOKS = FACTORY.createEReference();
	public static final EReference MAGAZINES = FACTORY.createEReference();
	public static final EReference PARTS = FACTORY.createEReference();
	/** The one single-valued reference. */
	public static final EReference FOREWORD = FACTORY.createEReference();
	public static final EAttribute TITLE = FACTORY.createEAttribute();
	public static final EAttribute PUBLISHED = FACTORY.createEAttribute();
	public static final EAttribute AVAILABLE = FACTORY.createEAttribute();
	public static final EAttribute ISBN_NUMBER = FACTORY.createEAttribute();
	/** The one many-valued attribute. */
	public static final EAttribute AUTHORS = FACTORY.createEAttribute();

	static {
		// The package name is what qualifies Isbn as library.Isbn.
		PACKAGE.setName("library"); //$NON-NLS-1$
		PACKAGE.setNsURI("urn:library"); //$NON-NLS-1$
		add(PACKAGE, LIBRARY, "Library"); //$NON-NLS-1$
		add(PACKAGE, BOOK, "Book"); //$NON-NLS-1$
		add(PACKAGE, ISBN, "Isbn"); //$NON-NLS-1$
		// ISBN values are held as Strings.
		ISBN.setInstanceClass(String.class);
		add(LIBRARY, BOOKS, "books", BOOK); //$NON-NLS-1$
		add(LIBRARY, MAGAZINES, "magazines", BOOK); //$NON-NLS-1$
		add(BOOK, PARTS, "parts", BOOK); //$NON-NLS-1$
		add(BOOK, FOREWORD, "foreword", BOOK); //$NON-NLS-1$
		// Must come after add, which set the bound to many.
		FOREWORD.setUpperBound(1);
		add(BOOK, TITLE, "title", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		add(BOOK, PUBLISHED, "published", EcorePackage.Literals.EDATE); //$NON-NLS-1$
		add(BOOK, AVAILABLE, "available", EcorePackage.Literals.EBOOLEAN_OBJECT); //$NON-NLS-1$
		add(BOOK, ISBN_NUMBER, "isbn", ISBN); //$NON-NLS-1$
		add(BOOK, AUTHORS, "authors", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		// add changes the bound only for references, and attributes start single-valued, so
		// AUTHORS is made many-valued here.
		AUTHORS.setUpperBound(-1);
	}

	private Library() {
	}

	private static void add(EPackage ePackage, EClassifier classifier, String name) {
		classifier.setName(name);
		ePackage.getEClassifiers().add(classifier);
	}

	private static void add(EClass eClass, EStructuralFeature feature, String name, EClassifier type) {
		feature.setName(name);
		feature.setEType(type);
		// With containment, a book added to a second owner leaves the first, and eContents lists
		// the books an owner holds.
		if (feature instanceof EReference) {
			((EReference) feature).setContainment(true);
			feature.setUpperBound(-1);
		}
		eClass.getEStructuralFeatures().add(feature);
	}

	/**
	 * @return a new library
	 */
	public static EObject library() {
		return PACKAGE.getEFactoryInstance().create(LIBRARY);
	}

	/**
	 * @param title
	 *            the title
	 * @return a new book with the title
	 */
	public static EObject book(String title) {
		EObject book = PACKAGE.getEFactoryInstance().create(BOOK);
		// A null title is stored as it is; tests use such a book for a row with empty text.
		book.eSet(TITLE, title);
		return book;
	}

	/**
	 * @param owner
	 *            a library or a book
	 * @param reference
	 *            the containment reference of the owner
	 * @param books
	 *            the books to add
	 * @return the owner
	 */
	@SuppressWarnings("unchecked")
	public static EObject with(EObject owner, EReference reference, EObject... books) {
		// The reference must be many-valued, since eGet has to return its list here.
		for (EObject book : books) {
			((List<EObject>) owner.eGet(reference)).add(book);
		}
		return owner;
	}
}
