package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOCleanroomBatchContent.
 */
public class DTOCleanroomBatchContent implements Serializable {

	/**
	 * Carries no fields; serializing it transfers no data.
	 */
	private static final long serialVersionUID = 1L;


}
