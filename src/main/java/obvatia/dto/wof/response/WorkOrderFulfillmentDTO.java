/*
 * Serializable class with no fields beyond its serialVersionUID.
 */
package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Data of a WorkOrderFulfillmentDTO.
 */
public class WorkOrderFulfillmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
