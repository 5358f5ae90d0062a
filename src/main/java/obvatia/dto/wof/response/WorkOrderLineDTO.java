package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Data of a WorkOrderLineDTO.
 */
public class WorkOrderLineDTO implements Serializable {

	/**
	 * Holds no fields beyond the serial version UID, so instances carry no data.
	 */
	private static final long serialVersionUID = 1L;


}
