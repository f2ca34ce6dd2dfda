/*
 * Supplies child lists for a tree: createObservable turns a target into an EMF list observable by
 * testing each configured child, either a single feature or a two-step feature path, against the
 * target in the order given. The first child whose owning class accepts the target wins, and a
 * target that is already observable is returned unchanged.
 */
package com.quaterio.appfw.ui.provider;

import java.util.logging.Logger;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.masterdetail.IObservableFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.databinding.FeaturePath;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A simple observable factory.
 * 
 */
public class BasicTreeObservableFactory implements IObservableFactory {
	private static final Logger LOGGER = Logger
			.getLogger(BasicTreeObservableFactory.class.getName());

	private Object[] children;

	/**
	 * @param children
	 *            list of children to be resolved
	 */
	public BasicTreeObservableFactory(Object... children) {
		this.children = children;
	}

	public IObservable createObservable(final Object target) {
		if (target instanceof IObservable) {
			return (IObservable) target;
		}

		for (Object child : children) {
			if (target instanceof EObject) {
				EObject parent = (EObject) target;
				if (child instanceof EStructuralFeature) {
					Class<?> containerClass = ((EStructuralFeature) child)
							.getContainerClass();
					if (containerClass.isInstance(parent)) {
						return EMFProperties
								.list((EStructuralFeature) child)
								.observe(parent);
					}
				} else if (child instanceof FeaturePath) {
					EStructuralFeature[] featurePath = ((FeaturePath) child)
							.getFeaturePath();
					// Only two-step paths are handled: the first feature's value on the parent is
					// observed as the list named by the second.
					Assert.isTrue(featurePath.length == 2);
					Class<?> containerClass = featurePath[0]
							.getContainerClass();
					if (containerClass.isInstance(parent)) {
						return EMFProperties.list(featurePath[1])
								.observe(parent.eGet(featurePath[0]));
					}
				}
			} else {
				// A target that is not an EObject logs once per configured child and then yields
				// null.
				LOGGER.warning("Target must be of type EObjecct"); //$NON-NLS-1$
			}

		}
		// Null is also returned when no child matches, including when no children are configured.
		return null;

	}
}
