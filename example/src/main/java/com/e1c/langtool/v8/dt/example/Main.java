package com.e1c.langtool.v8.dt.example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts Equinox with the bundles beside this jar (the platform bundles, the host stand-in and the
 * plug-in) and this jar itself, whose activator does the host's part; ends when the run stops the
 * framework.
 */
public final class Main
{
    private Main()
    {
    }

    public static void main(String[] args) throws Exception
    {
        // A wrong argument count exits with status 2 before any framework is made.
        if (args.length != 1)
        {
            System.err.println("Usage: java -jar example/target/example.jar <workspace folder>"); //$NON-NLS-1$
            System.exit(2);
        }
        // The location of this jar; the bundles folder sits beside it, and the jar is installed as
        // a bundle too.
        File self = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Map<String, String> config = new HashMap<>();
        // The workspace folder becomes the instance area, which is the location ResourcesPlugin
        // opens as the workspace.
        config.put("osgi.instance.area", new File(args[0]).getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("example-osgi").toString()); //$NON-NLS-1$
        // A new temporary storage, cleaned on first init, so no bundle state from an earlier run
        // is reused.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();

        List<File> jars = new ArrayList<>(List.of(new File(self.getParentFile(), "bundles").listFiles())); //$NON-NLS-1$
        jars.add(self);
        List<Bundle> bundles = new ArrayList<>();
        for (File jar : jars)
        {
            // The framework jar is skipped: it is already running as the system bundle.
            if (isBundle(jar) && !jar.getName().equals("org.eclipse.osgi.jar")) //$NON-NLS-1$
            {
                bundles.add(framework.getBundleContext().installBundle(jar.toURI().toString()));
            }
        }
        // All bundles are installed before any is started, so each can resolve against the rest;
        // fragments cannot be started.
        for (Bundle bundle : bundles)
        {
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
            {
                // Lazy bundles, the plug-in among them, are started by OSGi on their first use.
                bundle.start(Bundle.START_ACTIVATION_POLICY);
            }
        }
        // Blocks until the run stops the system bundle; the exit then ends any thread still alive.
        framework.waitForStop(0);
        System.exit(0);
    }

    private static boolean isBundle(File jar) throws Exception
    {
        try (JarFile file = new JarFile(jar))
        {
            return file.getManifest() != null
                && file.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null;
        }
    }
}
