/*
 * Declares only a serialVersionUID; it has no fields to carry.
 */
package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOCleanCountsForPackingNote.
 */
public class DTOCleanCountsForPackingNote implements Serializable {

	private static final long serialVersionUID = 1L;


}
