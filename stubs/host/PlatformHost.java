/*
 * Stand-in for the Eclipse platform that hosts this bundle, since a whole platform cannot be
 * assembled from the registries here. With the real Equinox framework and extension registry it
 * does the platform's part and no more: it starts the bundle, so that Equinox calls its
 * activator, and reads the bundle's plugin.xml and the contributions of client plug-ins into the
 * extension registry, which Platform.getExtensionRegistry() then answers.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the bundle once per JVM and keeps the extension registry that all callers share.
 */
public final class PlatformHost {

	private static final Object TOKEN = new Object();

	private static Framework framework;

	private static IExtensionRegistry registry;

	private PlatformHost() {
	}

	/**
	 * Starts Equinox, installs and starts the bundle, and creates the extension registry holding
	 * the bundle's plugin.xml. Later calls do nothing.
	 * 
	 * @param bundleRoot
	 *            the folder holding META-INF/MANIFEST.MF, plugin.xml and the classes of the bundle
	 * @throws Exception
	 *             when the framework or the bundle does not start
	 */
	public static synchronized void start(File bundleRoot) throws Exception {
		if (framework != null) {
			return;
		}
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put(Constants.FRAMEWORK_STORAGE,
				new File(bundleRoot.getAbsoluteFile().getParentFile(), "osgi").getPath());
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// The bundle's own classes and the packages it imports come from the class path, so that
		// callers on the class path share them with the bundle.
		configuration.put(Constants.FRAMEWORK_BOOTDELEGATION, "com.quaterio.*");
		configuration.put("osgi.parentClassloader", "app");
		try (InputStream manifest = new FileInputStream(new File(bundleRoot, "META-INF/MANIFEST.MF"))) {
			configuration.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
					new Manifest(manifest).getMainAttributes().getValue(Constants.IMPORT_PACKAGE));
		}
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		Bundle bundle = framework.getBundleContext().installBundle("reference:" + bundleRoot.toURI());
		bundle.start();

		registry = RegistryFactory.createRegistry(null, TOKEN, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		try (InputStream pluginXml = new FileInputStream(new File(bundleRoot, "plugin.xml"))) {
			contribute(bundle.getSymbolicName(), pluginXml);
		}
	}

	/**
	 * Adds the plugin.xml of a plug-in to the extension registry.
	 * 
	 * @param pluginName
	 *            the name of the contributing plug-in, the namespace of what it declares
	 * @param pluginXml
	 *            the plugin.xml
	 */
	public static void contribute(String pluginName, InputStream pluginXml) {
		// Unlike the Eclipse runtime, whose registry reads the plugin.xml of every resolved bundle
		// by itself, this registry holds only what is passed in here.
		registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(pluginName), false,
				pluginName, null, TOKEN);
	}

	/**
	 * Stops the framework, so that its threads end.
	 * 
	 * @throws Exception
	 *             when the framework does not stop
	 */
	public static synchronized void stop() throws Exception {
		if (framework != null) {
			framework.stop();
			framework.waitForStop(0);
		}
	}
}
