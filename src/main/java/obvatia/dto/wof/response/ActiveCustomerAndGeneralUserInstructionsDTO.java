/*
 * Serializable bean holding two lists of instruction strings, one for the customer and one
 * general; both are null until set and are stored and returned as the same list objects.
 */
package obvatia.dto.wof.response;

import java.util.List;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of a ActiveCustomerAndGeneralUserInstructionsDTO.
 */
public class ActiveCustomerAndGeneralUserInstructionsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> customerInstructions;
	/**
	 * Kept apart from the customer list.
	 */
	private List<String> generalInstructions;

	public List<String> getCustomerInstructions() {
		return customerInstructions;
	}

	public void setCustomerInstructions(List<String> customerInstructions) {
		this.customerInstructions = customerInstructions;
	}

	public List<String> getGeneralInstructions() {
		return generalInstructions;
	}

	public void setGeneralInstructions(List<String> generalInstructions) {
		this.generalInstructions = generalInstructions;
	}

}
