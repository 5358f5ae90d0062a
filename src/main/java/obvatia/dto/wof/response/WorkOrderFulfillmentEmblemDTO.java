/*
 * Serializable class that declares only a serialVersionUID and no data.
 */
package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Data of a WorkOrderFulfillmentEmblemDTO.
 */
public class WorkOrderFulfillmentEmblemDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
