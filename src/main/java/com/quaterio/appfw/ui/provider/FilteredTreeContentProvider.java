package com.quaterio.appfw.ui.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for tree viewers. Allows to apply filter to the children
 * of the input object.
 * 
 */
public class FilteredTreeContentProvider implements ITreeContentProvider {

	private ITreeContentProvider wrappedContentProvider;
	private List<EReference> references;

	/**
	 * @param originalContentProvider
	 *            the content provider to wrap
	 * @param references
	 *            references which define valid children in the tree
	 */
	public FilteredTreeContentProvider(
			ITreeContentProvider originalContentProvider,
			EReference... references) {

		wrappedContentProvider = originalContentProvider;
		// This is a fixed-size view of the passed array, used only for contains lookups.
		this.references = Arrays.asList(references);
	}

	/**
	 * calls the wrappedContentProvider method.
	 */
	public void dispose() {
		wrappedContentProvider.dispose();
	}

	/**
	 * calls the wrappedContentProvider method.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		wrappedContentProvider.inputChanged(viewer, oldInput, newInput);
	}

	/**
	 * calls the wrappedContentProvider method.
	 * 
	 * @param inputElement
	 *            as defined in <code>getElements</code>
	 */
	public Object[] getElements(Object inputElement) {
		return wrappedContentProvider.getElements(inputElement);
	}

	/**
	 * fetches the children from the wrappedContentProvider and filters them.
	 */
	public Object[] getChildren(Object parentElement) {
		// A child is kept only if it is an EObject held through one of the given references.
		// Non-EObjects and children under other features are dropped. With no references, every
		// child is dropped.
		List<Object> result = new ArrayList<Object>();
		Object[] children = wrappedContentProvider.getChildren(parentElement);

		for (Object child : children) {
			if (child instanceof EObject
					&& references.contains(((EObject) child)
							.eContainingFeature())) {
				result.add(child);
			}
		}

		return result.toArray();
	}

	/**
	 * calls the wrappedContentProvider method.
	 * 
	 * @param element
	 *            as defined in <code>getParent</code>
	 */
	public Object getParent(Object element) {
		// Parents are not filtered; the wrapped provider answers directly.
		return wrappedContentProvider.getParent(element);
	}

	/**
	 * checks whether the filtered children are not empty.
	 * 
	 * @param element
	 *            as defined in <code>hasChildren</code>
	 */
	public boolean hasChildren(Object element) {
		// Runs the full fetch and filter, so it costs as much as getChildren. This keeps the
		// expand arrow consistent with the filtered children.
		if (getChildren(element).length > 0) {
			return true;
		}

		return false;
	}

}
