package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import java.util.Optional;

/**
 * Immutable pairing of a target name with an optional command; the registry maps a blank or
 * missing targetCommand attribute to an empty Optional, so an empty Optional means no command was
 * given.
 */
public class BuildTarget {

    private final String fTargetName;
    private final Optional<String> fTargetCommand;

    /**
     * <p>Defines a BuildTarget.</p>
     * <p> It contains the name alongside the build command of a given BuildTarget</p>
     * 
     * @param targetName The name of the BuildTarget
     * @param targetCommand The command to run to build the given target
     */
    public BuildTarget(String targetName, Optional<String> targetCommand) {
        // The name is stored as given and may be null when the targetName attribute is absent.
        fTargetName = targetName;
        fTargetCommand = targetCommand;
    }

    /**
     * Getter of BuildTarget's name
     * @return the name of the BuildTarget
     */
    public String getTargetName() {
        return fTargetName;
    }

	
    /**
     * Getter of the BuildTarget's command
     * @return the command of the BuildTarget
     */
    public Optional<String> getTargetCommand() {
        return fTargetCommand;
    }

}
