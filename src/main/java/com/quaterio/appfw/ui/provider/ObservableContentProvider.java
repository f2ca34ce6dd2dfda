package com.quaterio.appfw.ui.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base class for observable content provider implementations of emf based
 * domain models. The actual implementation must be specified for the concrete
 * domain class. This class provides a framework for listening to changes in a
 * model and refreshing the connected viewer.
 * <p>
 * This is achieved by registering appropriate adapter objects for every known
 * child and every parent of this element. Particularly there are two kinds of
 * adapters:
 * </p>
 * <ul>
 * <li>An item adapter updates or refreshes the changed element (or its top
 * level element along the structural references).</li>
 * <li>A parent adapter refreshes the whole viewer when references of a parent
 * change.</li>
 * </ul>
 * 
 * @see ObservableMapTableLabelProvider
 */
public abstract class ObservableContentProvider implements IStructuredContentProvider {
    /** The list of known element (children and parents). */
    private LinkedList<Object> knownElementList = new LinkedList<Object>();

    /** The linked list of parent elements. */
    private LinkedList<Object> parentList = new LinkedList<Object>();

    /** The list of structural references. */
    private List<EReference> structuralReferences;

    /** The StructuredViewer required for refresh calls. */
    private StructuredViewer viewerToUpdate;

    /**
     * One adapter instance is shared by every observed element, so the contains checks and the
     * removal in clearListeners find it by identity. Replace it only through
     * setCustomItemNotificationAdapter.
     */
    private Adapter itemChangeNotificationAdapter = new ItemNotificationAdapter();
    private Adapter parentChangeNotificationAdapter = new ParentNotificationAdapter(this);

    /** Adapter class for notifying changes on children. */
    protected class ItemNotificationAdapter extends AdapterImpl {
        @Override
        public void notifyChanged(final Notification msg) {
            // Notifications without a notifier or a feature carry nothing to refresh and are
            // ignored.
            if (msg.getNotifier() == null || msg.getFeature() == null)
                return;

            // Return if the viewer got disposed.
            if (viewerToUpdate.getControl().getDisplay().isDisposed()) {
                printDisplayDisposedWarning();
                return;
            }

            // Get the element to update and invoke further action.
            final Object notifier;
            // For EObjects the refresh goes to the highest container reached through the
            // structural references, so a change deep in a row refreshes the whole row.
            if (msg.getNotifier() instanceof EObject) {
                EObject eNotifier = (EObject) msg.getNotifier();
                // Get highest element which should be refreshed due to
                // changes.
                notifier = getToplevelEObject(eNotifier);
            } else {
                // For non EObjects there is no top level.
                notifier = msg.getNotifier();
            }

            // Update this. This can be used for any marker transition
            // actions.
            update(msg);

            // This is decided before posting. A reference change may add or remove children, so
            // the subtree is refreshed. An attribute change only needs the labels updated.
            final boolean doFullRefresh = msg.getFeature() instanceof EReference;

            // Refresh the viewer asynchronously.
            viewerToUpdate.getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // The runnable runs later on the UI thread, so the control may have been
                    // disposed since the notification arrived.
                    if (viewerToUpdate != null && !viewerToUpdate.getControl().isDisposed()) {
                        if (doFullRefresh) {
                            // Refresh the complete notifier element
                            viewerToUpdate.refresh(notifier);
                        }
                        else {
                            // Update the changed element
                            viewerToUpdate.update(notifier, null);
                        }
                    }
                }
            });
        }

        /**
         * Default nothing to do here. Can be customized by subclasses.
         * 
         * @param msg
         *            the Notification message.
         */
        protected void update(final Notification msg) {
        }
    }

    /** Inner class for notifying changes on parents. */
    protected class ParentNotificationAdapter extends AdapterImpl {
        private ObservableContentProvider contentProvider;

        public ParentNotificationAdapter(ObservableContentProvider contentProvider) {
            this.contentProvider = contentProvider;
        }

        @Override
        public void notifyChanged(final Notification msg) {
            if (msg.getFeature() == null)
                return;

            // Only reference changes can add or remove rows, so attribute changes on a parent are
            // ignored.
            if (!(msg.getFeature() instanceof EReference))
                return;
            // With no known elements every reference change refreshes. Otherwise the added or
            // removed value's class must be the first known element's class or one of its
            // superclasses, or the change is ignored.
            if (!contentProvider.getKnownElementList().isEmpty()) {
                // Only react if the added or removed value is of the known
                // element type.
                if (!((msg.getNewValue() != null && msg.getNewValue().getClass().isInstance(
                        contentProvider.getKnownElementList().getFirst())) ||
                        (msg.getOldValue() != null && msg.getOldValue().getClass().isInstance(
                                contentProvider.getKnownElementList().getFirst()))))
                    return;
            }

            // Return if the viewer got disposed.
            if (viewerToUpdate.getControl().getDisplay().isDisposed()) {
                printDisplayDisposedWarning();
                return;
            }


            // A parent change can alter which rows exist, so the whole viewer is refreshed and not
            // a single element.
            viewerToUpdate.getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (viewerToUpdate != null && !viewerToUpdate.getControl().isDisposed()) {
                        // Refresh the complete viewer
                        viewerToUpdate.refresh();
                    }
                }
            });
        }
    }

    /** Print a warning to a given {@link Logger} object. */
    protected void printDisplayDisposedWarning() {
        // FINE is below the default logging level, so this message appears only when fine logging
        // is switched on.
        LOGGER.log(Level.FINE, "Warning: Tried to refresh a disposed widget. " +
                "Possible memory leak due to unremoved listeners");
    }

    /**
     * Add a new known element to this list. If the element is an EObject, it
     * gets observed by adding an {@link Adapter} to its EAdapter list.
     * 
     * @param element
     *            the new known element.
     */
    public void addKnownElement(Object element) {
        // The element is appended even if it is already listed, so the list may hold duplicates.
        // The adapter is still attached only once.
        knownElementList.add(element);
        if (element instanceof EObject && !((EObject) element).eAdapters().contains(
                itemChangeNotificationAdapter)) {
            ((EObject) element).eAdapters().add(itemChangeNotificationAdapter);
        }
    }

    /**
     * Add a new parent element to this list. If the element is an EObject, it
     * gets observed by adding an {@link Adapter} to its EAdapter list.
     * 
     * @param element
     *            the new parent element.
     */
    public void addParentElement(Object element) {
        // Non-EObject parents are dropped here, which is what lets clearParent cast every entry to
        // EObject.
        if (!(element instanceof EObject))
            return;

        final EObject parentElement = (EObject) element;
        if (!parentList.contains(parentElement)) {

            parentList.add(parentElement);
        }

        // Adding the same adapter twice would deliver every notification twice and trigger
        // duplicate refreshes.
        if (!parentElement.eAdapters().contains(parentChangeNotificationAdapter)) {
            parentElement.eAdapters().add(parentChangeNotificationAdapter);
        }
    }

    @Override
    public void dispose() {
        clearListeners();
        clearParent();
    }

    /** Method to clear this class. */
    public void clearListeners() {
        if (knownElementList != null) {
            for (final Object obj : knownElementList) {
                if (obj instanceof EObject) {
                    ((EObject) obj).eAdapters().remove(itemChangeNotificationAdapter);
                }
            }
        }
        knownElementList.clear();
    }

    /** Method to clear parent elements. */
    public void clearParent() {
        if (parentList != null) {
            for (final Object obj : parentList) {
                ((EObject) obj).eAdapters().remove(parentChangeNotificationAdapter);
            }
        }
        parentList.clear();
    }

    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {

        // Refresh and update calls need a StructuredViewer, so any other viewer type fails this
        // assertion.
        Assert.isTrue(viewer instanceof StructuredViewer);
        // Save the viewer.
        this.viewerToUpdate = (StructuredViewer) viewer;

        // Observers of the old input are removed first, so its notifications stop reaching this
        // viewer before the new input is observed.
        if (oldInput != null) {
            // Clear the listener structure
            clearListeners();
            clearParent();
        }
        if (newInput != null) {
            if (newInput instanceof List) {
                final Iterator<?> iterator = ((List) newInput).iterator();
                // An empty list observes no parent, so later additions to that model do not
                // refresh the viewer.
                if (iterator.hasNext()) {
                    // Only add parent for the first element to avoid multiple
                    // refreshes. All elements can be observed by changes
                    // inside the item change notification adapter.
                    addParentElement(iterator.next());
                }
            }
            else {
                // A single input element is observed as parent.
                addParentElement(newInput);
            }
        }
    }

    /** Get the list of all known elements. */
    public LinkedList<Object> getKnownElementList() {
        // This is the internal list itself, so changes made by callers affect which elements are
        // unobserved on clearing.
        return knownElementList;
    }

    /** Get the list of all parents. */
    public LinkedList<Object> getParentList() {
        return parentList;
    }

    /**
     * Set the structural references for this content provider. These are used in
     * finding the top level element to refresh (e.g. by the items
     * notifyChanged-method) by iterating upwards along the references given by
     * these references.
     * 
     * @param references
     *            the list of the reference which are taken for iterating
     *            upwards through the model elements.
     */
    public void setStructuralReferences(EReference... references) {
        // The arguments are copied into a new list. Calling this with no arguments turns off the
        // upward search in getToplevelEObject.
        this.structuralReferences = new ArrayList<EReference>(Arrays.asList(references));
    }

    /**
     * Get the top level element whose parent is not included in the list of
     * structural references. I.e. move up along all structural references to the
     * top of this stack.
     * 
     * @param element
     *            the EObject for which the parents should be searched.
     * @return the top level element.
     */
    protected EObject getToplevelEObject(EObject element) {
        if (structuralReferences == null || structuralReferences.size() == 0) {
            // No structural references are specified. Hence the element
            // itself is always returned.
            return element;
        }
        if (element == null) {
            return null;
        }
        else if (structuralReferences.contains(element.eContainmentFeature()) && element.eContainer() != null) {
            return getToplevelEObject(element.eContainer());
        }
        else {
            return element;
        }
    }

    /**
     * Set a new customized {@link ItemNotificationAdapter} for this content
     * provider. First the old listeners are removed to avoid memory leaks.
     * 
     * @param adapter
     *            the new {@link ItemNotificationAdapter}.
     */
    public void setCustomItemNotificationAdapter(Adapter adapter) {
        // Old listeners must be removed while the old adapter is still referenced, or they stay
        // attached. Known elements are also cleared and must be added again to be observed.
        this.clearListeners();
        this.itemChangeNotificationAdapter = adapter;
    }

    /** Get the viewer this content provider is connected to. */
    public StructuredViewer getViewerToUpdate() {
        return viewerToUpdate;
    }

    private static final Logger LOGGER = Logger.getLogger(ObservableContentProvider.class.getName());

}
