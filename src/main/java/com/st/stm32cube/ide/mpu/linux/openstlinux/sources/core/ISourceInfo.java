package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * <p>Defines a source information</p>
 * <p> It contains the name alongside scripts paths and so on</p>
 *
 */
public interface ISourceInfo {

    /**
     * Kinds are matched case-insensitively by fromString; the enum order also breaks ties between
     * equally named entries in the registry's sort.
     */
    enum SourceInfoKind {
        LINUX, UBOOT, TFA, OPTEE;

        public static SourceInfoKind fromString(String s) {
            // English locale keeps lowercasing independent of the default locale, so "TFA" or
            // "LINUX" map the same everywhere. A null input reads as "null" and fails like any
            // unknown kind.
            switch (String.valueOf(s).toLowerCase(Locale.ENGLISH)) {
            case "linux":
                return LINUX;

            // Both spellings are accepted for U-Boot, e.g. "U-Boot" and "uboot" both give UBOOT.
            case "uboot":
            case "u-boot":
                return UBOOT;

            case "tfa":
                return TFA;

            case "optee":
                return OPTEE;
            }
            // Any unknown kind fails; the registry logs it and skips the entry.
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid source info kind", s));
        }

    }

	/**
	 * @return the absolute path to the script file associated to this source information
	 */
    Path getScriptPath();

    /**
	 * @return the absolute path of the directory containing the sources
	 *         associated with this source information
	 */
    Path getSourcePath();

    /**
	 * @return the kind of source info among {@link SourceInfoKind}
	 */
    SourceInfoKind getType();

    /**
	 * @return the name of the source information
	 */
    String getName();

    /**
     * Getter of the List of BuildTargets of this given SourceInfo
     * @return the List of BuildTargets of this given SourceInfo
     */
    List<BuildTarget> getBuildTargets();

    /**
     * <p>Some components requires some specific argument to be passed to the make command line.
     * This is the purpose of this method to provide this argument if any.</p>
     *
	 * @return the make argument to be passed to the build command line.
     */
    Optional<String> getMakeArgument();

    /**
	 * @return the build directory (out of source build) to be used or empty if out of source build should not be used.
     */
    Optional<String> getBuildDirectory();

}
