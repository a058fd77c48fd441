/*
 * Runs the launcher once for the whole class on the sample contributor, with version 6.0 and arch
 * arm, and checks slices of its report text. One test runs the launcher again on a second
 * contributor.
 */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the registry in Equinox through the launcher, on the sample contributor. */
public class SourceInfoRegistryTest {

    /**
     * Expected script and source paths are built from this absolute path, since the registry
     * reports them resolved against the contributor directory.
     */
    private static final String SAMPLE = new File("sample").getAbsolutePath();
    private static String output;

    @BeforeClass
    public static void launch() throws Exception {
        output = Launcher.run(new File("sample"), "6.0", "arm");
    }

    @Test
    public void listsTheContributedVersionsAndLooksEachUp() {
        assertTrue(output, output.startsWith("versions: 5.0 (1 infos) 6.0 (3 infos)\n"));
    }

    @Test
    public void versionInfosAreSortedByNameThenKindWithResolvedPathsAndBlanksEmpty() {
        // The slice runs from the version header up to, but not including, the arch header.
        String infos = output.substring(output.indexOf("infos of version"), output.indexOf("infos of arch"));
        // Both boot entries share a name and are listed UBOOT before TFA. Absent values show as
        // Optional.empty, and the dtbs target has no command.
        assertEquals("infos of version 6.0:\n"
                + "  Name=boot Type=UBOOT ScriptPath=" + SAMPLE + "/scripts/build.sh SourcePath=" + SAMPLE + "/sources/boot"
                + " MakeArgument=Optional[DEVICE_TREE=stm32mp257f-ev1] BuildDirectory=Optional.empty\n"
                + "    target all Optional[make all]\n"
                + "  Name=boot Type=TFA ScriptPath=" + SAMPLE + "/scripts/build.sh SourcePath=" + SAMPLE + "/sources/boot"
                + " MakeArgument=Optional.empty BuildDirectory=Optional.empty\n"
                + "    target all Optional[make -f Makefile.sdk all]\n"
                + "  Name=linux Type=LINUX ScriptPath=" + SAMPLE + "/scripts/build.sh SourcePath=" + SAMPLE + "/sources/linux"
                + " MakeArgument=Optional[ARCH=arm64] BuildDirectory=Optional[build]\n"
                + "    target all Optional[make all]\n"
                + "    target dtbs Optional.empty\n", infos);
    }

    @Test
    public void archInfosHaveNoSourcePath() {
        // Arch entries report SourcePath as plain null, not as an Optional.
        assertEquals("infos of arch arm:\n"
                + "  Name=linux Type=LINUX ScriptPath=" + SAMPLE + "/scripts/build.sh SourcePath=null"
                + " MakeArgument=Optional[ARCH=arm] BuildDirectory=Optional.empty\n"
                + "    target uImage Optional[make uImage LOADADDR=0xC2000040]\n",
                output.substring(output.indexOf("infos of arch")));
    }

    @Test
    public void badKindsAreSkippedMissingScriptIsNullAndUnknownArchIsEmpty() throws Exception {
        File contributor = new File("src/test/contributor");
        // Only the OPTEE entry survives from this contributor. Its ScriptPath is null, its
        // SourcePath resolves to the contributor's META-INF, it has no target lines, and riscv
        // yields a bare header.
        assertEquals("versions: 1.0 (1 infos)\n"
                + "infos of version 1.0:\n"
                + "  Name=optee Type=OPTEE ScriptPath=null SourcePath=" + contributor.getAbsolutePath() + "/META-INF"
                + " MakeArgument=Optional.empty BuildDirectory=Optional.empty\n"
                + "infos of arch riscv:\n", Launcher.run(contributor, "1.0", "riscv"));
    }
}
