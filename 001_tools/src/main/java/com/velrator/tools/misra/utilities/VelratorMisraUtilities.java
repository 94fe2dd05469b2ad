/*
 * Reads and writes the MISRA-C check's per-project preferences, decides from the build
 * configuration whether the check can run, and serves the rule-number lists of the two standards.
 * The rule lists come from a properties resource loaded once when the class initialises, and a
 * failure to read it makes class initialisation fail. Toolchain questions follow one path:
 * resource, then managed build info, then default configuration, then builder base id. Version
 * checks go on from there to the toolchain's install folder and its bin/<executable>.info file.
 * The preference helpers are static; the toolchain and rule queries hang off the one shared
 * instance.
 */
package com.velrator.tools.misra.utilities;

import com.velrator.cdt.managedbuild.core.toolchain.ToolchainInfoStore;
import com.velrator.cdt.newtoolchainmanagement.IToolchainInstance;
import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.MisraCConstants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The project settings of the MISRA-C rule check (project scope, qualifier {@link Activator#PLUGIN_ID}), the
 * toolchains that can run it (CCRX, CCRL, CCRH builders of a supported version) and the rule numbers of MISRA-C:2004
 * and MISRA C:2012.
 */
public final class VelratorMisraUtilities {
    private static final VelratorMisraUtilities INSTANCE = new VelratorMisraUtilities();
    /**
     * Holds the comma-separated rule lists keyed by standard; it is filled once by the static
     * initializer and only read afterwards.
     */
    private static final Properties RULES = new Properties();

    static {
        // The name is resolved relative to this class's package, so the properties file has to sit
        // beside the class on the classpath. An IOException is rethrown unchecked, so the class
        // cannot be used without its rule lists.
        try (InputStream in = VelratorMisraUtilities.class.getResourceAsStream("misra-rules.properties")) { //$NON-NLS-1$
            RULES.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private VelratorMisraUtilities() {
    }

    public static VelratorMisraUtilities getInstance() {
        return INSTANCE;
    }

    /** Stores a setting of the project; a null value removes it. */
    public static void setNodeValue(IProject project, String key, String value) {
        // The node is looked up on each call, so no reference to the project's preferences is kept
        // between calls.
        IEclipsePreferences node = new ProjectScope(project).getNode(Activator.PLUGIN_ID);
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
        try {
            // Every change is flushed at once to the project's settings store; a failed flush is
            // only logged and the caller is not told.
            node.flush();
        } catch (BackingStoreException e) {
            Activator.logError(e.getMessage(), e);
        }
    }

    /** @return the setting of the project, or null when it is not set */
    public static String getNodeValue(IProject project, String key) {
        return new ProjectScope(project).getNode(Activator.PLUGIN_ID).get(key, null);
    }

    /** @return whether the resource's project builds with CCRX, CCRL or CCRH of at least the supported version */
    public boolean isSupportedToolchain(IResource resource) {
        // An empty builder id (no resource, project, build info or builder) matches none of the
        // prefixes, so the result is false.
        String builder = getBuilderId(resource);
        // Each branch pairs a builder family with its own executable name and minimum version; the
        // first prefix that matches decides.
        if (builder.startsWith(MisraCConstants.BUILDER_TYPE_CCRX)) {
            return isSupportedVersion(resource, MisraCConstants.CCRX_EXECUTABLE_FILE, MisraCConstants.SUPPORTED_VER_CCRX_TOOLCHAIN);
        } else if (builder.startsWith(MisraCConstants.BUILDER_TYPE_CCRL)) {
            return isSupportedVersion(resource, MisraCConstants.CCRL_EXECUTABLE_FILE, MisraCConstants.SUPPORTED_VER_CCRL_TOOLCHAIN);
        } else if (builder.startsWith(MisraCConstants.BUILDER_TYPE_CCRH)) {
            return isSupportedVersion(resource, MisraCConstants.CCRH_EXECUTABLE_FILE, MisraCConstants.SUPPORTED_VER_CCRH_TOOLCHAIN);
        }
        return false;
    }

    /**
     * Checks only the builder id prefix, not the compiler version, so it can be true where
     * isSupportedToolchain is false.
     */
    public boolean isVelratorCCRXorCCRLToolchain(IResource resource) {
        String builder = getBuilderId(resource);
        return builder.startsWith(MisraCConstants.BUILDER_TYPE_CCRX) || builder.startsWith(MisraCConstants.BUILDER_TYPE_CCRL);
    }

    /**
     * Looks at the builder prefix only; the installed version is not checked.
     */
    public boolean isVelratorCCRHToolchain(IResource resource) {
        return getBuilderId(resource).startsWith(MisraCConstants.BUILDER_TYPE_CCRH);
    }

    /** @return the MISRA-C:2004 rule numbers ("1.1", ...) that may be applied or ignored, the same for each toolchain */
    public Set<String> getRuleMisa2004ApplyAndIgnore(IResource resource) {
        // The resource is not used, because both standards' lists come from the shared properties,
        // so null is accepted.
        return getRules(MisraCConstants.KEY_MISRA2004);
    }

    /** @return the MISRA C:2012 rule numbers ("1.1", ...) that may be applied or ignored, the same for each toolchain */
    public Set<String> getRuleMisa2012ApplyAndIgnore(IResource resource) {
        return getRules(MisraCConstants.KEY_MISRA2012);
    }

    /** The rules listed under the key "misra2004"/"misra2012" of misra-rules.properties, in their order. */
    private static Set<String> getRules(String key) {
        // Splits on commas without trimming, so entries must be written without spaces. The
        // LinkedHashSet keeps the file's order and drops repeats, and a new set is built on each
        // call, so callers may change it.
        return new LinkedHashSet<>(Arrays.asList(RULES.getProperty(key).split(","))); //$NON-NLS-1$
    }

    /** The base id of the builder of the project's active configuration, "" when there is none. */
    private static String getBuilderId(IResource resource) {
        IConfiguration config = getConfiguration(resource);
        // A null check at each step lets an unconfigured or unmanaged project fall through to the
        // empty id instead of failing.
        IBuilder builder = config == null ? null : config.getBuilder();
        return builder == null ? "" : builder.getBaseId(); //$NON-NLS-1$
    }

    private static IConfiguration getConfiguration(IResource resource) {
        // A null resource, or one without a project, yields no build info and therefore no
        // configuration.
        IManagedBuildInfo info = resource == null || resource.getProject() == null ? null
                : ManagedBuildManager.getBuildInfo(resource);
        // Only the default configuration of the build info is consulted; other configurations of
        // the project are not looked at.
        return info == null ? null : info.getDefaultConfiguration();
    }

    /**
     * The toolchain's version is the line VERSION=vX.YY.ZZ of bin/&lt;executable&gt;.info in its install folder; it
     * is supported from the supported version on. No toolchain or no version: not supported.
     */
    private static boolean isSupportedVersion(IResource resource, String executable, String supportedVersion) {
        // The toolchain is looked up from the same default configuration as the builder id; no
        // toolchain means false.
        IToolchainInstance toolchain = ToolchainInfoStore.getToolchainInfo(getConfiguration(resource));
        if (toolchain == null) {
            return false;
        }
        // The IPath appends build <install>/bin/<executable><DOT_INFO>, which is then turned into
        // a java.nio Path so Files.readAllLines can read it.
        Path info = toolchain.getPath().append(MisraCConstants.BIN).append(executable + MisraCConstants.DOT_INFO)
                .toFile().toPath();
        String prefix = MisraCConstants.VERSION + MisraCConstants.EQUALS_CHARACTER;
        try {
            // Only the first line with the prefix counts. A missing or unreadable file, or a
            // version part that is not a number, gives false.
            for (String line : Files.readAllLines(info)) {
                if (line.startsWith(prefix)) {
                    // Equal versions count as supported, because the comparison only has to be
                    // zero or more.
                    return compareVersions(line.substring(prefix.length()).trim(), supportedVersion) >= 0;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** Compares versions such as "v2.06.00" part by part, as numbers. */
    private static int compareVersions(String version, String other) {
        // A leading v or V is dropped before splitting on DOT, so "v2.06.00" becomes the parts 2,
        // 06 and 00.
        String[] a = version.replaceFirst("^[vV]", "").split(MisraCConstants.DOT); //$NON-NLS-1$ //$NON-NLS-2$
        String[] b = other.replaceFirst("^[vV]", "").split(MisraCConstants.DOT); //$NON-NLS-1$ //$NON-NLS-2$
        // Missing parts count as zero, so "2.6" equals "2.06.00", and parts compare as integers,
        // so leading zeros do not matter. For example, v2.05.10 against v2.06.00 gives 2-2=0, then
        // 5-6=-1, and -1 is returned, so the version is not supported.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.parseInt(i < a.length ? a[i] : "0") - Integer.parseInt(i < b.length ? b[i] : "0"); //$NON-NLS-1$ //$NON-NLS-2$
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
