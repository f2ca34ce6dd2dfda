package com.quaterio.appfw.ui.provider;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider, extracting the containment references for an combo box
 * related to multiple potential parents.it's possible to overwrite the
 * behavior of the classes in several ways
 * 
 */
public class GenericComboContentProvider implements IStructuredContentProvider {

	private ComboViewer viewerToUpdate;
	/**
	 * Holds every element currently shown, in depth-first order. Each one carries
	 * comboNotifyAdapter until removeListener runs.
	 */
	private LinkedList<Object> knownElements = new LinkedList<Object>();
	private EReference[] references;
	/**
	 * One shared adapter instance is attached to all shown elements, so the same instance can
	 * later be removed from each.
	 */
	private ComboViewerNotificationAdapter comboNotifyAdapter = new ComboViewerNotificationAdapter();
	private ParentInputNotificationAdapter parentNotifyAdapter = new ParentInputNotificationAdapter();

	/**
	 * The constructor requires the references which should be displayed in the
	 * combo
	 * 
	 * @param references
	 *            the containment references to observe
	 */
	public GenericComboContentProvider(EReference... references) {
		this.references = references;
	}

	/**
	 * The interface of StructuredContentProvider isnt helpful at all, we will
	 * remove the listeners to make sure that we don't have any parent anymore.
	 */
	public void dispose() {
		removeListener();
	}

	/**
	 * when the input element changes we will remove all listeners to our
	 * children and add new listeners The method is also saving a reference to
	 * the viewer we will update.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		// Only a ComboViewer is remembered. Both adapters dereference viewerToUpdate, so
		// notifications assume the input was set through a ComboViewer.
		if (viewer instanceof ComboViewer) {
			viewerToUpdate = (ComboViewer) viewer;
		}

		if (newInput != null && newInput instanceof EObject) {
			((EObject) newInput).eAdapters().add(parentNotifyAdapter);
		}

		if (oldInput != null) {

			if (oldInput instanceof EObject) {
				((EObject) oldInput).eAdapters().remove(parentNotifyAdapter);
			}

			// Child listeners are dropped here; the next getElements call attaches them again.
			removeListener();
			knownElements.clear();
		}

	}

	/**
	 * removes the listeners of the known elements to avoid problems when the
	 * viewer gets disposed.
	 */
	private void removeListener() {
		// deregister our old listeners, as we have new childs.
		for (Object element : knownElements) {
			if (element instanceof EObject) {
				((EObject) element).eAdapters().remove(comboNotifyAdapter);
			}
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// since we have to rebuild our children, we have to remove listeners on
		// our old childs
		removeListener();
		// The rebuild walks depth first. For example, input P with children A (holding A1) and B
		// yields [A, A1, B].
		knownElements.clear();
		addElementsRecursively(inputElement, knownElements);
		return knownElements.toArray();
	}

	/**
	 * Recursive evaluation of the containment features to find referenced
	 * children. The resulted children include also the indirect referenced
	 * children by other children.
	 * 
	 * 
	 * @param parentElement
	 *            the object to look for containment references
	 * @param elementList
	 *            a list to store all referenced elements
	 */
	protected void addElementsRecursively(Object parentElement,
			List<Object> elementList) {

		LinkedList<Object> topLevelElements = getElementsAsList(parentElement);
		Object element;

		if (topLevelElements == null) {
			return;
		}

		// poll returns null on an empty queue. A null entry, such as an unset single-valued
		// reference, also ends the loop.
		while ((element = topLevelElements.poll()) != null) {
			knownElements.add(element);
			if (element instanceof EObject) {
				((EObject) element).eAdapters().add(comboNotifyAdapter);
			}
			addElementsRecursively(element, knownElements);
		}
	}

	/**
	 * Evaluate the containment references of the input element, if any of the
	 * references to observe matches returns the single value or the list of
	 * containment references of the combo will be returned.
	 * 
	 * @param inputElement
	 *            the element to look for containment references
	 * @return null if the input element is not of type EObject, otherwise the
	 *         list of referenced children.
	 */
	protected LinkedList<Object> getElementsAsList(Object inputElement) {
		// Only the first reference whose containing class accepts the input is used. A
		// single-valued reference gives a one-element list, possibly holding null. A new list is
		// returned because the caller drains it with poll.
		if (!(inputElement instanceof EObject)) {
			return null;
		}

		EObject inputEObject = (EObject) inputElement;

		for (EReference actReference : references) {
			if (actReference.getEContainingClass().isInstance(inputEObject)) {
				Object element = inputEObject.eGet(actReference);

				if (element instanceof List) {
					LinkedList<Object> returnList = new LinkedList<Object>();
					for (Object listElement : (List<?>) element) {
						returnList.add(listElement);
					}
					return returnList;
				} else {
					LinkedList<Object> tempList = new LinkedList<Object>();
					tempList.add(element);
					return tempList;
				}
			}
		}
		return null;
	}

	/**
	 * Checks if the input element has non empty containment references.
	 * 
	 * @param parentElement
	 *            the element to evaluate the containment references
	 * @return true if any of the containment references points to a non empty
	 *         list, false otherwise
	 */
	protected boolean hasChildren(Object parentElement) {
		// The caller must pass an EObject. Only non-empty many-valued references count; a set
		// single-valued reference does not.
		EObject inputEObject = (EObject) parentElement;

		for (EReference actReference : references) {

			if (actReference.getEContainingClass().isInstance(inputEObject)) {
				Object element = inputEObject.eGet(actReference);
				if (element instanceof List && !((List<?>) element).isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * AdapterImpl which is observing the children of the combo viewer and will
	 * be notified whenever a child changed.
	 * 
	 */
	protected class ComboViewerNotificationAdapter extends AdapterImpl {

		@Override
		public void notifyChanged(Notification msg) {
			super.notifyChanged(msg);
			// Notifications without a feature, such as adapter removal, do not trigger a refresh.
			if (msg.getFeature() == null) {
				return;
			}

			// asyncExec on a disposed display would throw, so the refresh is skipped.
			if (viewerToUpdate.getControl().getDisplay().isDisposed()) {
				return;
			}

			// The refresh is posted to the UI thread because model notifications may arrive on
			// another thread. Each change queues its own refresh.
			viewerToUpdate.getControl().getDisplay().asyncExec(new Runnable() {

				public void run() {
					// a child changed, so the combo has to be refreshed.
					viewerToUpdate.refresh();
				}
			});
		}
	}

	/**
	 * AdapterImpl which is observing the input element and will be
	 * notified when a children is added or removed to react in the combo box
	 * 
	 * The notifyChanged class is checking whether the received Message
	 * has any interest or not.
	 * 
	 */
	protected class ParentInputNotificationAdapter extends AdapterImpl {

		@Override
		public void notifyChanged(Notification msg) {
			super.notifyChanged(msg);
			if (msg.getFeature() == null) {
				return;
			}
			// Only additions and removals change the combo entries; other event types are ignored.
			if (msg.getEventType() == Notification.ADD
					|| msg.getEventType() == Notification.ADD_MANY
					|| msg.getEventType() == Notification.REMOVE
					|| msg.getEventType() == Notification.REMOVE_MANY) {

				for (EReference observedReference : references) {
					// Matching is by feature ID alone, and one refresh is queued for each observed
					// reference with that ID.
					if (((EStructuralFeature) msg.getFeature()).getFeatureID() == observedReference
							.getFeatureID()) {

						viewerToUpdate.getControl().getDisplay()
								.asyncExec(new Runnable() {

									public void run() {
										viewerToUpdate.refresh();
									}
								});
					}
				}
			} else {
				// we are not interested in other events.
				return;
			}
		}
	}

}
