/*
 * Declares three shared string identifiers; interface fields are implicitly public, static and
 * final anyway.
 */
package com.quaterio.appfw.ui.provider.extension;

public interface CellEditorExtension {
	public static final String ID = "com.quaterio.appfw.ui.provider.celleditor";

	public static final String Classifier_ID = "Classifier";

	public static final String Celleditor_ID = "Celleditor";
}
