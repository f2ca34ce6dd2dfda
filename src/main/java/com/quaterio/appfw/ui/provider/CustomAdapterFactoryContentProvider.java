/*
 * Supplies EMF content like its superclass, but wraps each object's item property source in a
 * CustomizedPropertySource. Every property sheet or descriptor list built through this provider
 * therefore gets the extendable descriptors.
 */
package com.quaterio.appfw.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A custom content implementation that changes the property sources.
 * 
 */
public class CustomAdapterFactoryContentProvider extends
		AdapterFactoryContentProvider {

	/**
	 * @param adapterFactory
	 *            the adapter factory
	 */
	public CustomAdapterFactoryContentProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	protected IPropertySource createPropertySource(Object object,
			IItemPropertySource itemPropertySource) {
		return new CustomizedPropertySource(object, itemPropertySource);
	}
}
