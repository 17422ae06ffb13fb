package argo.agent.common.file;

import argo.agent.common.protocol.AMPObject;
import argo.agent.common.protocol.AMPObjectType;

import java.io.File;

/**
 * A file sent over the agent protocol: its original name and where it lies on this side.
 */
public class DiskFile implements AMPObject {
	private String originalFileName;
	private File file;
	private boolean newFile;

	public DiskFile(String originalFileName, File file) {
		this(originalFileName, file, false);
	}

	public DiskFile(String originalFileName, File file, boolean newFile) {
		this.originalFileName = originalFileName;
		this.file = file;
		this.newFile = newFile;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public File getFile() {
		return file;
	}

	public boolean isNewFile() {
		return newFile;
	}

	@Override
	public int getType() {
		return AMPObjectType.DISK_FILE;
	}
}
