package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOCleanroomBatch.
 */
public class DTOCleanroomBatch implements Serializable {

	private static final long serialVersionUID = 1L;


}
