package com.quaterio.appfw.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.ui.provider.TransactionalAdapterFactoryContentProvider;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A custom content implementation that changes the property sources.
 * 
 */
public class CustomTransactionalAdapterFactoryContentProvider extends
		TransactionalAdapterFactoryContentProvider {

	/**
	 * @param domain
	 *            the editing domain
	 * @param adapterFactory
	 *            the adapter factory
	 */
	public CustomTransactionalAdapterFactoryContentProvider(
			TransactionalEditingDomain domain, AdapterFactory adapterFactory) {
		super(domain, adapterFactory);
	}

	/**
	 * Every property source requested through this provider becomes a CustomizedPropertySource, so
	 * its behaviour governs the property sheet instead of the default source.
	 */
	@Override
	protected IPropertySource createPropertySource(Object object,
			IItemPropertySource itemPropertySource) {
		return new CustomizedPropertySource(object, itemPropertySource);
	}
}
