package com.quaterio.appfw.ui.provider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import com.quaterio.appfw.ui.provider.extension.CellEditorExtension;

/**
 * The property descriptor that checks supports availability of the extension
 * point celleditor
 * 
 */
public class ExtendablePropertyDescriptor extends PropertyDescriptor {
	private static final Logger LOGGER = Logger
			.getLogger(ExtendablePropertyDescriptor.class.getName());

	/**
	 * @param object
	 *            the object to modify
	 * 
	 */
	public ExtendablePropertyDescriptor(Object object,
			IItemPropertyDescriptor itemPropertyDescriptor) {
		super(object, itemPropertyDescriptor);
	}

	/**
	 * Getter for the attribute "object"
	 * 
	 * @return the object to manipulate
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * An extension cell editor takes precedence. The default editor is used only when the feature
	 * is not an EStructuralFeature or no extension matches.
	 */
	@Override
	public CellEditor createPropertyEditor(Composite composite) {
		CellEditor result = null;
		Object feature = itemPropertyDescriptor.getFeature(object);
		if (feature instanceof EStructuralFeature) {
			EClassifier dataType = ((EStructuralFeature) feature).getEType();
			LOGGER.fine("Trying to find an appropriate cell editor for " //$NON-NLS-1$
					+ dataType);
			result = evaluateExtensionPoint(dataType);
		}

		// An extension editor is built through its no-argument constructor and has no control yet,
		// so create(composite) must run before it can be shown.
		if (result != null) {
			result.create(composite);
		} else {
			result = super.createPropertyEditor(composite);
		}

		return result;
	}

	/**
	 * Tries to find a cell editor matching the passed meta object
	 * 
	 * @return the cell editor if matching, otherwise null
	 */
	protected CellEditor evaluateExtensionPoint(EClassifier dataType) {
		LOGGER.finest("Evaluating extensions for extension point com.quaterio.appfw.ui.provider.celleditor"); //$NON-NLS-1$
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurations = registry
				.getConfigurationElementsFor(CellEditorExtension.ID);
		for (IConfigurationElement configuration : configurations) {
			LOGGER.fine("Found extension for extension point com.quaterio.appfw.ui.provider.celleditor"); //$NON-NLS-1$
			// The three tests run in order: numeric classifier ID, package-qualified name, then
			// instance class name. For example, "3" matches any classifier with ID 3,
			// "library.Book" matches class Book in the package named library, and
			// "java.lang.String" matches a type whose instance class is String.
			if (matchMetaObjectId(dataType, configuration)
					|| matchFullyQualifiedName(dataType, configuration)
					|| matchInstanceClassName(dataType, configuration)) {
				try {
					return instantiateCellEditor(configuration);
				} catch (CoreException e) {
					// we swallow the exception
					LOGGER.log(Level.WARNING,
							"Exception during extension point instantion", e); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	/**
	 * Finds a matching cell editor if the id of the meta object matches the
	 * classifier id in the extension point.
	 * 
	 * @param dataType
	 *            the data type
	 * @param configuration
	 *            the configuration element
	 */
	protected boolean matchMetaObjectId(EClassifier dataType,
			IConfigurationElement configuration) {

		String classifier = getClassifier(configuration);
		LOGGER.finest("Trying to match the classifier '" + classifier //$NON-NLS-1$
				+ "' with the meta object ID"); //$NON-NLS-1$
		boolean result = false;
		try {
			// Only numeric text is treated as an ID. Any other value, including a missing
			// attribute, throws here and leaves the result false.
			int classifierId = Integer.parseInt(classifier);
			LOGGER.finest("Trying to match the classifier by Meta Object ID"); //$NON-NLS-1$
			// Classifier IDs are compared without the package, so the same number matches
			// classifiers from every package.
			result = classifierId == dataType.getClassifierID();
			if (result) {
				LOGGER.finest("Matching the classifier '" + classifier //$NON-NLS-1$
						+ "' with the meta object ID '" + classifierId //$NON-NLS-1$
						+ "' succeeded"); //$NON-NLS-1$
			} else {
				LOGGER.finest("Matching the classifier '" + classifier //$NON-NLS-1$
						+ "' with the meta object ID '" + classifierId //$NON-NLS-1$
						+ "' failed"); //$NON-NLS-1$
			}
		} catch (NumberFormatException e) {
			// the classifier is not numeric, so it is no meta object ID
			LOGGER.finest("Parsing as Integer failed"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Checks if the passed extension point entries name matches the fully
	 * qualified name in the classifier name entry of the extension point
	 * definition.
	 * 
	 * @param dataType
	 *            the data type
	 * @param configuration
	 *            the configuration element
	 * @return true if the name in the extension point <code>configuration</code>
	 *         matches the name of the <code>dataType</code>
	 */
	protected boolean matchFullyQualifiedName(EClassifier dataType,
			IConfigurationElement configuration) {
		String classifier = getClassifier(configuration);
		// This uses the package short name, not its namespace URI, so two packages sharing a name
		// produce the same qualified name.
		String fullyQualifiedName = dataType.getEPackage().getName()
				+ "." + dataType.getName(); //$NON-NLS-1$
		LOGGER.finer("Trying to match the classifier '" + classifier //$NON-NLS-1$
				+ "' with the fully qualified name '" + fullyQualifiedName //$NON-NLS-1$
				+ "'"); //$NON-NLS-1$
		boolean result = classifier.equals(fullyQualifiedName);
		if (result) {
			LOGGER.finest("Matching the classifier '" + classifier //$NON-NLS-1$
					+ "' with the fully qualified name '" + fullyQualifiedName //$NON-NLS-1$
					+ "' " //$NON-NLS-1$
					+ "succeeded"); //$NON-NLS-1$
		} else {
			LOGGER.finest("Matching the classifier '" + classifier //$NON-NLS-1$
					+ "' with the fully qualified name '" + fullyQualifiedName //$NON-NLS-1$
					+ "' " //$NON-NLS-1$
					+ "failed"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Checks if the passed extension point classifier matches the instance
	 * class name of the passed meta object.
	 * 
	 * @param dataType
	 *            the data type
	 * @param configuration
	 *            the configuration element
	 * @return true if the classifier of the extension point matches the
	 *         instance class name of the <code>dataType</code>
	 */
	protected boolean matchInstanceClassName(EClassifier dataType,
			IConfigurationElement configuration) {
		String classifier = getClassifier(configuration);
		LOGGER.finer("Trying to match the classifier '" + classifier //$NON-NLS-1$
				+ "' with the instance class name '" //$NON-NLS-1$
				+ dataType.getInstanceClassName() + "'"); //$NON-NLS-1$
		// A null instance class name never equals the classifier text.
		boolean result = classifier.equals(dataType.getInstanceClassName());
		if (result) {
			LOGGER.finest("Matching the classifier '" + classifier //$NON-NLS-1$
					+ "' with the instance class name '" //$NON-NLS-1$
					+ dataType.getInstanceClassName() + "' succeeded"); //$NON-NLS-1$
		} else {
			LOGGER.finest("Matching the classifier '" + classifier //$NON-NLS-1$
					+ "' with the instance class name '" //$NON-NLS-1$
					+ dataType.getInstanceClassName() + "' failed"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Gets the classifier entry
	 * 
	 * @param configuration
	 *            the configuration element
	 * @return the classifier
	 */
	protected String getClassifier(IConfigurationElement configuration) {
		// Returns null when the attribute is absent. The name is case-sensitive and must match the
		// extension point schema.
		return configuration.getAttribute(CellEditorExtension.Classifier_ID);
	}

	/**
	 * @param configuration
	 *            the configutation element
	 * @return the edit control with the instantiated cell editor
	 * @throws CoreException
	 *             in case the class can not be found
	 */
	protected CellEditor instantiateCellEditor(
			IConfigurationElement configuration) throws CoreException {

		// The class named in the Celleditor attribute must extend CellEditor. A class that cannot
		// be loaded raises CoreException, which the caller logs.
		return (CellEditor) configuration.createExecutableExtension(CellEditorExtension.Celleditor_ID);

	}
}
