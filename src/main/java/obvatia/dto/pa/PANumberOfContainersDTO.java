package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PANumberOfContainersDTO.
 */
public class PANumberOfContainersDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * An int that reads 0 when unset, so zero containers and a missing count look the same.
	 */
	private int numberOfContainers;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/** The number of containers the packing note is packed in. */
	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}

}
