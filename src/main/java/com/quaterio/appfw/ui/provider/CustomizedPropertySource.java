/*
 * Behaves as the EMF property source, except that each item property descriptor is wrapped in an
 * ExtendablePropertyDescriptor, which is where cell editors are chosen. The object given to the
 * constructor is kept by the superclass in the inherited object field and handed to every
 * descriptor.
 */
package com.quaterio.appfw.ui.provider;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.PropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * A property source whose descriptors take their cell editors from the
 * extension point celleditor.
 * 
 */
public class CustomizedPropertySource extends PropertySource {

	/**
	 * @param object
	 *            the object to modify
	 * @param itemPropertySource
	 *            the item property source of the object
	 */
	public CustomizedPropertySource(Object object,
			IItemPropertySource itemPropertySource) {
		super(object, itemPropertySource);
	}

	@Override
	protected IPropertyDescriptor createPropertyDescriptor(
			IItemPropertyDescriptor itemPropertyDescriptor) {
		return new ExtendablePropertyDescriptor(object, itemPropertyDescriptor);
	}
}
