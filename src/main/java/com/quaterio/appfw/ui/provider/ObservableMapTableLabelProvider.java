/*
 * Renders table cells from the first observable attribute map. For features whose type is Boolean
 * or boolean, update shows one of three static images and no text. For any other feature it shows
 * text, plus an image for non-EObject elements. Text, image and tooltip come from the label
 * provider of the matching property descriptor when the element's property source has one;
 * otherwise getText falls back to the value's toString. getLabelProvider builds a new
 * CustomAdapterFactoryContentProvider from the constructor's adapter factory on every call, so
 * each cell update repeats that lookup.
 */
package com.quaterio.appfw.ui.provider;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.databinding.viewers.ObservableMapCellLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Observable Label Provider for DataBinding based table entries.
 *
 */
public class ObservableMapTableLabelProvider extends ObservableMapCellLabelProvider implements ILabelProvider, IBaseLabelProvider,
        IColorProvider {

    /**
     * The three images are created once, when the class loads, from icons in the Activator
     * context's bundle. All instances share them: update shows triStateUndefinedImage for null,
     * triStateOnImage for true and triStateOffImage for false.
     */
    public static Image triStateOffImage = ImageDescriptor
            .createFromURL(
                    FileLocator.find(Activator.getContext().getBundle(), Path.fromOSString("/icons/tristateOff.png"), null))
            .createImage();
    public static Image triStateOnImage = ImageDescriptor
            .createFromURL(
                    FileLocator.find(Activator.getContext().getBundle(), Path.fromOSString("/icons/tristateOn.png"), null))
            .createImage();
    public static Image triStateUndefinedImage = ImageDescriptor.createFromURL(
            FileLocator.find(Activator.getContext().getBundle(), Path.fromOSString("/icons/tristateUndefined.png"), null))
            .createImage();

    private AdapterFactory adapterFactory;

    /**
     * Standard constructor.
     *
     * @param attributeMap
     *            the context value for which the {@link ObservableMapTableLabelProvider}
     *            provides the correct label or image entry.
     * @param adapterFactory
     *            the {@link AdapterFactory} associated with this
     *            {@link ObservableMapTableLabelProvider} to delegate the display
     *            information to.
     */
    public ObservableMapTableLabelProvider(IObservableMap attributeMap, AdapterFactory adapterFactory) {
        super(attributeMap);
        this.adapterFactory = adapterFactory;

    }

    @Override
    public Image getImage(Object element) {
        // Only attributeMaps[0] is read. The descriptor's label provider receives the attribute
        // value looked up for the element, not the element itself.
        Object value = attributeMaps[0].get(element);
        ILabelProvider labelProvider = getLabelProvider(element);
        if (labelProvider != null) {
            return labelProvider.getImage(value);

        }
        return null;
    }

    @Override
    public String getText(Object element) {
        Object value = attributeMaps[0].get(element);
        ILabelProvider labelProvider = getLabelProvider(element);
        if (labelProvider != null) {
            return labelProvider.getText(value);

        }
        else if (value != null) {
            return value.toString();
        }
        else {

            return null;

        }
    }

    /**
     * Scans the element's property descriptors for one whose id equals the name of the feature
     * stored as the first map's value type, and returns its label provider. It returns null when
     * there is no property source or no descriptor matches. The value type must be an
     * EStructuralFeature, or the cast throws ClassCastException.
     */
    protected ILabelProvider getLabelProvider(final Object element) {
        IPropertySource propertySource = new CustomAdapterFactoryContentProvider(adapterFactory).getPropertySource(element);
        if (propertySource != null) {
            for (IPropertyDescriptor descriptor : propertySource.getPropertyDescriptors()) {
                if (descriptor.getId().equals(((EStructuralFeature) attributeMaps[0].getValueType()).getName())) {
                    return descriptor.getLabelProvider();
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public void update(ViewerCell cell) {

        Object element = cell.getElement();
        boolean isBoolean = false;
        if (this.attributeMaps[0].getValueType() instanceof EStructuralFeature) {
            EStructuralFeature feature = (EStructuralFeature) this.attributeMaps[0].getValueType();
            // Both the wrapper and the primitive class count, so both kinds of boolean feature
            // take the image branch.
            if (feature.getEType().getInstanceClass().equals(Boolean.class)
                    || feature.getEType().getInstanceClass().equals(boolean.class)) {
                isBoolean = true;
            }
        }

        if (isBoolean) {
            // A null value shows the undefined image rather than the off image, which gives three
            // visible states.
            Boolean b = (Boolean) this.attributeMaps[0].get(element);
            if (b == null) {
                cell.setImage(triStateUndefinedImage);
            }
            else if (b) {
                cell.setImage(triStateOnImage);
            }
            else {
                cell.setImage(triStateOffImage);
            }
        }
        else {

            Object value = getText(element);
            // getText returns null when there is no label provider and no value, so the text falls
            // back to "" and the cell never gets null text.
            cell.setText(value == null || value.toString().length() == 0 ? "" : value.toString());
            // Images are only set for non-EObject elements, so EObject rows show text alone.
            if (!(element instanceof EObject)) {
                cell.setImage(getImage(element));
            }
            cell.setBackground(getBackground(element));
            cell.setForeground(getForeground(element));
        }
    }

    @Override
    public Color getForeground(Object element) {
        // getText is run again here, so the lookup happens twice per cell. For example, a null
        // value with no matching descriptor gives null text, and the foreground turns gray.
        String text = getText(element);
        if (text == null || text.isEmpty()) {
            return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        }

        return null;
    }

    @Override

    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        Object value = attributeMaps[0].get(element);
        ILabelProvider labelProvider = getLabelProvider(element);
        if (labelProvider != null) {
            return labelProvider.getText(value);
        }
        return null;
    }

    @Override
    public void dispose() {

        // super.dispose() is only called when attributeMaps is not null.
        if (attributeMaps != null)
            super.dispose();
    }
}
