package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOPackingNoteForCleanroomBatch.
 */
public class DTOPackingNoteForCleanroomBatch implements Serializable {

	/**
	 * Declares no fields, so instances carry no state when serialized.
	 */
	private static final long serialVersionUID = 1L;


}
