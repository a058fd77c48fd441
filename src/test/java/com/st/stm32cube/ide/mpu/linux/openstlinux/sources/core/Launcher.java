/*
 * Boots an embedded OSGi framework in a fresh temporary storage directory and installs all bundles
 * before starting any. It then reads the registry singleton wholly by reflection through the
 * plug-in bundle's class loader, because its classes there differ from those on the test class
 * path. The framework is stopped and its storage deleted however run exits.
 */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the host's part: starts Equinox with the Eclipse runtime bundles (target/bundles), this
 * plug-in (target/classes) and a contributor bundle directory, then prints what the registry's
 * look-ups return, the infos of each version counted as the versions are walked.
 * Usage: Launcher contributorDir version arch
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // The arguments are positional and all three are required; print, not println, is used
        // since the report already ends in a newline.
        System.out.print(run(new File(args[0]), args[1], args[2]));
    }

    public static String run(File contributor, String version, String arch) throws Exception {
        Path storage = Files.createTempDirectory("osgi");
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
        // The system bundle exports this logger package from the launcher's own class path, so
        // bundles that import it can resolve.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.st.stm32cube.common.logger");
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            List<Bundle> bundles = new ArrayList<>();
            for (File jar : new File("target/bundles").listFiles()) {
                bundles.add(context.installBundle(jar.toURI().toString()));
            }
            // The reference: prefix installs the directory in place rather than copying it, and
            // the handle is kept to load the registry class later.
            Bundle plugin = context.installBundle("reference:file:" + new File("target/classes").getAbsolutePath());
            bundles.add(plugin);
            bundles.add(context.installBundle("reference:file:" + contributor.getAbsolutePath()));
            for (Bundle bundle : bundles) {
                // Starting only after every install lets each bundle resolve against all the
                // others; lazy bundles stay unactivated until one of their classes is loaded.
                bundle.start(Bundle.START_ACTIVATION_POLICY);
            }

            // Loading the class through the plug-in yields the framework's copy, and its static
            // getInstance is invoked with a null receiver. A cast to the test's SourceInfoRegistry
            // would fail because the two classes come from different loaders.
            Object registry = plugin.loadClass(SourceInfoRegistry.class.getName()).getMethod("getInstance").invoke(null);
            StringBuilder out = new StringBuilder();
            Method getSourceInfos = registry.getClass().getMethod("getSourceInfos", String.class);
            out.append("versions:");
            // Each version is written with its info count, in the set's iteration order, e.g. "
            // 6.0 (3 infos)".
            for (Object each : (Set<?>) call(registry, "getSourceVersions")) {
                out.append(' ').append(each).append(" (").append(((List<?>) getSourceInfos.invoke(registry, each)).size()).append(" infos)");
            }
            out.append('\n');
            print(out, "version " + version, getSourceInfos.invoke(registry, version));
            print(out, "arch " + arch, registry.getClass().getMethod("getSourceInfosArch", String.class).invoke(registry, arch));
            return out.toString();
        } finally {
            framework.stop();
            // The stop waits up to ten seconds; reverse path order then deletes children before
            // their directories, so each directory is empty when it is deleted.
            framework.waitForStop(10000);
            try (Stream<Path> paths = Files.walk(storage)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    private static void print(StringBuilder out, String key, Object infos) throws Exception {
        out.append("infos of ").append(key).append(":\n");
        for (Object info : (List<?>) infos) {
            out.append(" ");
            for (String getter : new String[] { "getName", "getType", "getScriptPath", "getSourcePath", "getMakeArgument", "getBuildDirectory" }) {
                // Dropping "get" gives the label, and String.valueOf renders each value, so
                // Optionals print as Optional[x] or Optional.empty and null prints as null. The
                // leading space plus this one makes a two-space indent.
                out.append(' ').append(getter.substring(3)).append('=').append(call(info, getter));
            }
            out.append('\n');
            for (Object target : (List<?>) call(info, "getBuildTargets")) {
                out.append("    target ").append(call(target, "getTargetName")).append(' ').append(call(target, "getTargetCommand")).append('\n');
            }
        }
    }

    private static Object call(Object target, String getter) throws Exception {
        // Invokes a public no-argument method by name on the object's runtime class.
        return target.getClass().getMethod(getter).invoke(target);
    }
}
