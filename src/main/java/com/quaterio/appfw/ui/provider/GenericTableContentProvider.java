package com.quaterio.appfw.ui.provider;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * The content provider, extracting the containment reference for a table
 * 
 */
public class GenericTableContentProvider extends ObservableContentProvider {

	private EReference[] references;

	/**
	 * The constructor requires the references which should be displayed in the
	 * table
	 * 
	 * @param references
	 *            the containment reference to observe
	 */
	public GenericTableContentProvider(EReference... references) {
		this.references = references;
	}

	public Object[] getElements(Object inputElement) {
		// A list input is treated as several roots whose children are concatenated in order. For
		// example, inputs with 2 and 3 children give 5 entries.
		if (inputElement instanceof List<?>) {
			List<Object> elementList = new LinkedList<Object>();
			for (Object o : (List<?>) inputElement) {
				elementList.addAll(getElementsAsList(o));
			}
			return elementList.toArray();
		}
		return getElementsAsList(inputElement).toArray();
	}

	/**
	 * Evaluate the containment reference of the input element, if the references
	 * to observe matches returns the list of containment references of the
	 * table.
	 * 
	 * @param inputElement
	 *            the element to look for containment references
	 * @return the known elements. If the inputelement is not an EObject return an empty Linkedlist.
	 *         Otherwise never null. In case a list of EObject is set the full list is
	 *         merged into one list.
	 */
	protected List<?> getElementsAsList(Object inputElement) {
		if (!(inputElement instanceof EObject)) {
			return new LinkedList<Object>();
		}

		EObject inputEObject = (EObject) inputElement;

		// The first reference whose containing class accepts the input wins. Each returned child
		// is passed to addKnownElement first.
		for (EReference actReference : references) {
			if (actReference.getEContainingClass().isInstance(inputEObject)) {
				Object element = inputEObject.eGet(actReference);

				if (element instanceof List) {
					for (Object listElement : (List<?>) element) {
						addKnownElement(listElement);
					}
					// This is the live feature list, not a copy. getElements copies it through
					// addAll or toArray.
					return (List<?>) element;
				} else if (element == null) {
					// An unset single value yields no element.
					return new LinkedList<Object>();
				} else {
					addKnownElement(element);
					List<Object> returnList = new LinkedList<Object>();
					returnList.add(element);
					return returnList;
				}
			}
		}
		return new LinkedList<Object>();
	}
}
