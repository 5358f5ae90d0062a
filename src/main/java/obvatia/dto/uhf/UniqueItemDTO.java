/*
 * Serializable bean for one scanned item: its ID code string and a flag marking it as a container
 * tag.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a UniqueItemDTO.
 */
public class UniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	/**
	 * False until set.
	 */
	private boolean containerTag;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}

}
