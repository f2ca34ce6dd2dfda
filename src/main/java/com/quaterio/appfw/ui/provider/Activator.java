/*
 * Holds the bundle context that the OSGi framework passes to start and clears it on stop. Code
 * elsewhere can reach this bundle through the static getter only while the bundle is active.
 */
package com.quaterio.appfw.ui.provider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of this bundle. It keeps the bundle context that the platform passes on start, so
 * that the bundle's own resources can be found.
 * 
 */
public class Activator implements BundleActivator {

	private static BundleContext context;

	/**
	 * @return the context of this bundle, null while the bundle is not started
	 */
	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}
}
