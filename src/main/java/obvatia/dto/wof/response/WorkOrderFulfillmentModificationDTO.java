/*
 * Serializable class that declares only a serialVersionUID and no data.
 */
package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Data of a WorkOrderFulfillmentModificationDTO.
 */
public class WorkOrderFulfillmentModificationDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
