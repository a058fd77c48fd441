/*
 * Reads every contribution to the sources extension point and turns each SourceInfo element into a
 * SourceInfo, grouped by its openstlinux-version attribute in load and by its arch attribute in
 * archLoad. The two groupings are kept in separate maps of unmodifiable, sorted lists. The
 * constructor fills both maps, and each public getter reloads its map from the extension registry
 * before answering, so results reflect the extensions present at call time. Entries that fail to
 * parse are logged and skipped, and the rest of the scan goes on.
 */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.internal.core.SourceInfo;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class SourceInfoRegistry {

    /**
     * Created by the first getInstance call; that first call also pays for both initial scans.
     */
    private static SourceInfoRegistry fInstance;

    public static SourceInfoRegistry getInstance() {
        if (fInstance == null) {
            fInstance = new SourceInfoRegistry();
        }
        return fInstance;
    }

    /**
     * Keyed by the openstlinux-version attribute; each value is sorted by sourceInfoComparator and
     * wrapped as unmodifiable.
     */
    private Map<String, List<ISourceInfo>> fSourceInfos = new HashMap<>();
    /**
     * Keyed by the arch attribute and built by archLoad; its entries carry a null source path.
     */
    private Map<String, List<ISourceInfo>> fSourceInfosArch = new HashMap<>();

    private SourceInfoRegistry() {
    	// Both maps are filled here, so getInstance hands out a registry whose maps already hold
    	// data.
    	archReload();
        reload();
    }

    private void reload() {
        // The map is cleared and refilled while holding its own lock, so two concurrent reloads
        // cannot interleave their puts.
        synchronized (fSourceInfos) {
            fSourceInfos.clear();

            for (Map.Entry<String, List<ISourceInfo>> entry : load().entrySet()) {
                // Wrapping the list keeps callers of getSourceInfos from changing the registry's
                // stored entries.
                fSourceInfos.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
            }
        }
    }

    private void archReload() {
        synchronized (fSourceInfosArch) {
            fSourceInfosArch.clear();

            for (Map.Entry<String, List<ISourceInfo>> entry : archLoad().entrySet()) {
                fSourceInfosArch.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
            }
        }
    }
    
    /**
     * Orders by name, then by kind in enum declaration order (LINUX, UBOOT, TFA, OPTEE). For
     * example, two entries both named "a", one TFA and one LINUX, sort with LINUX first.
     */
    private static int sourceInfoComparator(ISourceInfo first, ISourceInfo second) {
        int res = first.getName().compareTo(second.getName());
        if(res == 0) {
        	return first.getType().compareTo(second.getType());
        }
        return res;
    }

    

    private Map<String, List<ISourceInfo>> load() {

        Map<String, List<ISourceInfo>> map = new HashMap<>();

        IExtensionPoint ep = Platform.getExtensionRegistry()
                .getExtensionPoint("com.st.stm32cube.ide.mpu.linux.openstlinux.sources");

        // Every extension is resolved against its contributing bundle, because script and source
        // paths are relative to that bundle.
        for (IExtension ext : ep.getExtensions()) {

            IConfigurationElement[] elems = ext.getConfigurationElements();

            String contributor = ext.getContributor().getName();

            Bundle bundle = Platform.getBundle(contributor);

            if (bundle != null) {

                for (IConfigurationElement elem : elems) {

                    // Children with any other element name are ignored.
                    if (elem.getName().equals("SourceInfo")) {
                        try {
                            String id = elem.getAttribute("identifier");
                            String name = elem.getAttribute("name");
                            String openstlinuxVersion = elem.getAttribute("openstlinux-version");
                            String type = elem.getAttribute("type");
                            String script = elem.getAttribute("script");
                            String source = elem.getAttribute("source");
                            String makeArgument = elem.getAttribute("makeArgument");
                            String buildDirectory = elem.getAttribute("buildDirectory");

                            // A blank or whitespace-only value is treated like an absent one, so "
                            // " becomes an empty Optional rather than an empty make argument.
                            if (makeArgument != null && makeArgument.trim().isEmpty()) {
                                makeArgument = null;
                            }

                            if (buildDirectory != null && buildDirectory.trim().isEmpty()) {
                                buildDirectory = null;
                            }

                            // This throws for an unknown or missing type; the catch below logs it
                            // and skips the entry.
                            ISourceInfo.SourceInfoKind sourceType = ISourceInfo.SourceInfoKind.fromString(type);
                            // getPath logs a missing resource and returns null instead of
                            // throwing, so such an entry is still registered, with a null path.
                            Path scriptPath = getPath(bundle, script);
                            Path sourcePath = getPath(bundle, source);
                            List<BuildTarget> makeBuildTargets = new ArrayList<>();

                            // Targets keep their declaration order. A blank targetCommand becomes
                            // an empty Optional, just as makeArgument does.
                            for (IConfigurationElement elemBuildTarget : elem.getChildren("BuildTarget")) {
                                String targetCommand = elemBuildTarget.getAttribute("targetCommand");
                                if (targetCommand != null && targetCommand.trim().isEmpty()) {
                                    targetCommand = null;
                                }
                                makeBuildTargets.add(new BuildTarget(elemBuildTarget.getAttribute("targetName"), Optional.ofNullable(targetCommand)));
                            }

                            // A new list is not yet in the map, so the put below is what stores
                            // it. A missing version attribute yields a null key, which HashMap
                            // accepts.
                            List<ISourceInfo> list = map.getOrDefault(openstlinuxVersion, new ArrayList<>());
                            list.add(new SourceInfo(id, name, sourceType, scriptPath, sourcePath, Optional.ofNullable(makeArgument), makeBuildTargets, Optional.ofNullable(buildDirectory)));
                            // Sorting after each insertion keeps the list ordered whatever order
                            // the extensions are read in.
                            list.sort(SourceInfoRegistry::sourceInfoComparator);
                            map.put(openstlinuxVersion, list);

                        } catch (InvalidRegistryObjectException | IllegalArgumentException | IOException | URISyntaxException e) {
                            // Only the failing entry is dropped; the loop moves on to the next
                            // element.
                            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core", e);
                        }
                    }
                }

            } else {
                // Without the bundle, none of this extension's relative paths can be resolved, so
                // all of its elements are skipped.
                MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core", "Unable to find contributor bundle: " + contributor);
            }
        }

        // The empty map is only iterated by archReload and reload, so returning the immutable
        // empty map is enough there.
        if (map.isEmpty()) {
            return Collections.emptyMap();
        }

        return map;
    }

    /**
     * Works like load, but groups by the arch attribute and reads no source attribute.
     */
    private Map<String, List<ISourceInfo>> archLoad() {

        Map<String, List<ISourceInfo>> map = new HashMap<>();

        IExtensionPoint ep = Platform.getExtensionRegistry()
                .getExtensionPoint("com.st.stm32cube.ide.mpu.linux.openstlinux.sources");

        for (IExtension ext : ep.getExtensions()) {

            IConfigurationElement[] elems = ext.getConfigurationElements();

            String contributor = ext.getContributor().getName();

            Bundle bundle = Platform.getBundle(contributor);

            if (bundle != null) {

                for (IConfigurationElement elem : elems) {

                    if (elem.getName().equals("SourceInfo")) {
                        try {
                            String id = elem.getAttribute("identifier");
                            String name = elem.getAttribute("name");
                            String arch = elem.getAttribute("arch");
                            String type = elem.getAttribute("type");
                            String script = elem.getAttribute("script");
                            String makeArgument = elem.getAttribute("makeArgument");
                            String buildDirectory = elem.getAttribute("buildDirectory");

                            if (makeArgument != null && makeArgument.trim().isEmpty()) {
                                makeArgument = null;
                            }

                            if (buildDirectory != null && buildDirectory.trim().isEmpty()) {
                                buildDirectory = null;
                            }

                            ISourceInfo.SourceInfoKind sourceType = ISourceInfo.SourceInfoKind.fromString(type);
                            Path scriptPath = getPath(bundle, script);
                            List<BuildTarget> makeBuildTargets = new ArrayList<>();

                            for (IConfigurationElement elemBuildTarget : elem.getChildren("BuildTarget")) {
                                String targetCommand = elemBuildTarget.getAttribute("targetCommand");
                                if (targetCommand != null && targetCommand.trim().isEmpty()) {
                                    targetCommand = null;
                                }
                                makeBuildTargets.add(new BuildTarget(elemBuildTarget.getAttribute("targetName"), Optional.ofNullable(targetCommand)));
                            }

                            List<ISourceInfo> list = map.getOrDefault(arch, new ArrayList<>());
                            // The source path is passed as null because arch entries declare only
                            // a script.
                            list.add(new SourceInfo(id, name, sourceType, scriptPath, null, Optional.ofNullable(makeArgument), makeBuildTargets, Optional.ofNullable(buildDirectory)));
                            list.sort(SourceInfoRegistry::sourceInfoComparator);
                            map.put(arch, list);

                        } catch (InvalidRegistryObjectException | IllegalArgumentException | IOException | URISyntaxException e) {
                            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core", e);
                        }
                    }
                }

            } else {
                MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core", "Unable to find contributor bundle: " + contributor);
            }
        }

        if (map.isEmpty()) {
            return Collections.emptyMap();
        }

        return map;
    }

    /**
     * Resolves a bundle-relative path to a file on disk, or logs and returns null when it cannot
     * be found.
     */
    private Path getPath(Bundle bundle, String relativePath) throws IOException, URISyntaxException {
        // A null return here means the bundle does not contain the resource.
        URL url = bundle.getResource(relativePath);
        if (url == null) {
            MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core", String.format("The provided path does not exist [%s]", relativePath));
            return null;
        }

        // FileLocator.toFileURL turns a bundle-internal URL into a file URL, extracting the
        // resource to disk when the bundle is packed.
        URL resolvedFileURL = FileLocator.toFileURL(url);
        // Rebuilding through the multi-argument URI constructor quotes characters such as spaces
        // that the file URL's path can hold unescaped. new File(URI) would reject such a path
        // otherwise.
        URI resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);

        // normalize removes "." and ".." segments before the file is created.
        File providedPath = new File(resolvedURI.normalize());
        // This second check catches a file URL whose target is absent on disk.
        if (!providedPath.exists()) {
            MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core", String.format("The provided path does not exist [%s]", relativePath));
            return null;
        }

        return providedPath.toPath();
    }


    /**
     * Each call rescans the extension registry. An unknown version returns an empty immutable list
     * rather than null.
     */
    public List<ISourceInfo> getSourceInfos(String version) {
    	reload();
        return fSourceInfos.getOrDefault(version, Collections.<ISourceInfo>emptyList());
    }
    
    public List<ISourceInfo> getSourceInfosArch(String arch) {
    	// Rescans only the arch map; the version map is left untouched.
    	archReload();
        return fSourceInfosArch.getOrDefault(arch, Collections.<ISourceInfo>emptyList());
    }

    
    /**
     * A copy of the key set, so that a caller may look each version up while walking it.
     */
    public Set<String> getSourceVersions() {
    	// The reload makes the returned key set match what getSourceInfos would find for each key
    	// right afterwards.
    	reload();
        return new HashSet<>(fSourceInfos.keySet());
    }
}
