/*
 * Stand-in for EMF Transaction UI's TransactionalAdapterFactoryContentProvider, which no registry
 * serves in a build that runs on today's platform. It holds only what this bundle calls: EMF's
 * content provider whose property sources are read inside the editing domain.
 */
package org.eclipse.emf.transaction.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A content provider that reads its property sources exclusively in an editing domain.
 */
public class TransactionalAdapterFactoryContentProvider extends AdapterFactoryContentProvider {

	private final TransactionalEditingDomain domain;

	/**
	 * @param domain
	 *            the editing domain the reads run in
	 * @param adapterFactory
	 *            the adapter factory
	 */
	public TransactionalAdapterFactoryContentProvider(TransactionalEditingDomain domain,
			AdapterFactory adapterFactory) {
		super(adapterFactory);
		this.domain = domain;
	}

	@Override
	public IPropertySource getPropertySource(Object object) {
		IPropertySource[] result = new IPropertySource[1];
		try {
			domain.runExclusive(() -> result[0] = super.getPropertySource(object));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Unlike EMF Transaction UI, which wraps the source so its later reads and edits run in
		// the domain, this returns it bare.
		return result[0];
	}
}
