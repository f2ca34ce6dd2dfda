package com.quaterio.appfw.ui.provider;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.databinding.viewers.TreeStructureAdvisor;

/**
 * This advisor determines if a non aggregate containment references has any
 * observable list children. Adds nodes to the tree dynamically rather than
 * having the container contain all children within one list.
 * 
 */
public class BasicTreeStructureAdvisor extends TreeStructureAdvisor {
	private EStructuralFeature[] features;

	/**
	 * @param features
	 *            feature to be resolved
	 */
	public BasicTreeStructureAdvisor(EStructuralFeature... features) {
		this.features = features;
	}

	/**
	 * Only the first feature whose value is a Collection decides, so an empty list answers false
	 * even when a later feature has entries. Elements that are not EObjects, or have no collection
	 * value, defer to the superclass. Features of other classes are skipped.
	 */
	@Override
	public Boolean hasChildren(Object element) {
		if (element instanceof EObject) {
			for (EStructuralFeature feature : features) {
				if (!feature.getEContainingClass().isInstance(element)) {
					continue;
				}
				Object value = ((EObject) element).eGet(feature);
				if (value instanceof Collection<?>) {
					return !((Collection<?>) value).isEmpty();
				}
			}
		}
		return super.hasChildren(element);
	}
}
