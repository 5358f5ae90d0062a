/*
 * Serializable pair of booleans, one telling whether a file is present and one whether writing is
 * allowed; both start false.
 */
package obvatia.dto.util;

import java.io.Serializable;

/**
 * Data of a FileFlags.
 */
public class FileFlags implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean filePresent;
	/**
	 * Set independently of filePresent.
	 */
	private boolean writeAllowed;

	public boolean isFilePresent() {
		return filePresent;
	}

	public void setFilePresent(boolean filePresent) {
		this.filePresent = filePresent;
	}

	public boolean isWriteAllowed() {
		return writeAllowed;
	}

	public void setWriteAllowed(boolean writeAllowed) {
		this.writeAllowed = writeAllowed;
	}

}
