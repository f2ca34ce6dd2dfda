package com.quaterio.appfw.ui.provider;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The content provider, extracting the containment reference for a tree
 * 
 */
public class GenericTreeContentProvider extends ObservableContentProvider
		implements ITreeContentProvider {

	private EReference[] references;

	/**
	 * The constructor requires the references which should be displayed in the
	 * tree
	 * 
	 * @param references
	 *            the containment reference to observe
	 */
	public GenericTreeContentProvider(EReference... references) {
		this.references = references;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// A list input is treated as several roots, and their children are concatenated in order.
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
	 * tree.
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
					// This is the live feature list, not a copy. getElements copies it before
					// handing it to the viewer.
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

	@Override
	public Object[] getChildren(Object parentElement) {
		// Children follow the same rule as roots, so an element whose class matches no reference
		// has no children.
		return getElements(parentElement);
	}

	@Override
	public Object getParent(Object element) {
		// Always null; parents are not tracked.
		return null;
	}

	@Override
	public boolean hasChildren(Object parentElement) {
		// The caller must pass an EObject. A non-empty many-valued or a set single-valued
		// reference makes a node expandable, as getChildren returns its children.
		EObject inputEObject = (EObject) parentElement;

		for (EReference actReference : references) {

			if (actReference.getEContainingClass().isInstance(inputEObject)) {
				Object element = inputEObject.eGet(actReference);
				if (element instanceof List ? !((List<?>) element).isEmpty() : element != null) {
					return true;
				}
			}
		}
		return false;
	}
}
