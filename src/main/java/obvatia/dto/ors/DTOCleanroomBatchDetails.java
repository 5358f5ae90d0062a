package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOCleanroomBatchDetails.
 */
public class DTOCleanroomBatchDetails implements Serializable {

	/**
	 * Empty of fields, so every instance is interchangeable once serialized.
	 */
	private static final long serialVersionUID = 1L;


}
