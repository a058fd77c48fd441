/*
 * Holds one source package's id, name, kind, script and source paths, optional make argument,
 * optional build directory and build targets, all set once in the constructor and read through
 * getters. The id has no getter and appears only in toString.
 */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.internal.core;

import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.BuildTarget;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * List the content of a source package
 */
public class SourceInfo implements ISourceInfo {

	private final String fId;
	private final String fName;
	private final SourceInfoKind fType;
	private final Path fScriptPath;
	private final Path fSourcePath;
	private final Optional<String> fMakeArgument;
	private final List<BuildTarget> fBuildTargets;
	private final Optional<String> fBuildDirectory;

	/**
	 * Stores each argument exactly as given, with no null checks or copies, so the build target
	 * list is shared with the caller and later changes to it show through getBuildTargets.
	 */
	public SourceInfo(String id, String name, SourceInfoKind type, Path scriptPath, Path sourcePath,
	                Optional<String> makeArgument, List<BuildTarget> buildTargets, Optional<String> buildDirectory) {
		fId = id;
		fName = name;
		fType = type;
		fScriptPath = scriptPath;
		fSourcePath = sourcePath;
		fMakeArgument = makeArgument;
		fBuildTargets = buildTargets;
		fBuildDirectory = buildDirectory;
	}

	/**
	 * @return the scriptPath
	 */
	public Path getScriptPath() {
		return fScriptPath;
	}

	/**
	 * @return the type
	 */
	public SourceInfoKind getType() {
		return fType;
	}

	/**
	 * @return the sourcePath
	 */
	public Path getSourcePath() {
		return fSourcePath;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @return the make argument to use
	 */
	public Optional<String> getMakeArgument() {
		return fMakeArgument;
	}

	/**
	 * @return the build targets (list of make commands to sequentially call)
	 */
	public List<BuildTarget> getBuildTargets() {
		return fBuildTargets;
	}

	/**
	 * Returns the Optional passed to the constructor unchanged; an empty one means no build
	 * directory was given.
	 */
	public Optional<String> getBuildDirectory() {
		return fBuildDirectory;
	}

	@Override
	public String toString() {
		// A null source path is simply left out of the text; the make argument, build targets and
		// build directory never appear in either form.
		if (fSourcePath != null) {
			return "SourceInfo [fId=" + fId + ", fName=" + fName	+ ", fType=" + fType
					+ ", fScriptPath=" + fScriptPath + ", fSourcePath=" + fSourcePath + "]";
		} else {
			return "SourceInfo [fId=" + fId + ", fName=" + fName	+ ", fType=" + fType
					+ ", fScriptPath=" + fScriptPath + "]";
		}
	}



}
