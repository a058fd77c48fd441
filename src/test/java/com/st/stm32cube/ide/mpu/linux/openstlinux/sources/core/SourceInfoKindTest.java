/*
 * Checks SourceInfoKind.fromString: matching ignores letter case and accepts both u-boot and
 * uboot, while an unknown name or null throws IllegalArgumentException.
 */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo.SourceInfoKind;

import org.junit.Test;

public class SourceInfoKindTest {

    @Test
    public void fromStringIgnoresCaseAndAcceptsBothUBootSpellings() {
        assertEquals(SourceInfoKind.LINUX, SourceInfoKind.fromString("Linux"));
        assertEquals(SourceInfoKind.TFA, SourceInfoKind.fromString("TFA"));
        // Both spellings, with and without the hyphen, must map to UBOOT.
        assertEquals(SourceInfoKind.UBOOT, SourceInfoKind.fromString("u-boot"));
        assertEquals(SourceInfoKind.UBOOT, SourceInfoKind.fromString("uboot"));
        assertEquals(SourceInfoKind.OPTEE, SourceInfoKind.fromString("optee"));
    }

    @Test
    public void fromStringRejectsAnUnknownOrMissingKind() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> SourceInfoKind.fromString("kernel"));
        // The exception message must contain the rejected text, here kernel.
        assertTrue(e.getMessage().contains("kernel"));
        assertThrows(IllegalArgumentException.class, () -> SourceInfoKind.fromString(null));
    }
}
