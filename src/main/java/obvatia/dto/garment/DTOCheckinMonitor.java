package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOCheckinMonitor.
 */
public class DTOCheckinMonitor implements Serializable {

	/**
	 * The class has no fields, so an instance carries no data beyond its type.
	 */
	private static final long serialVersionUID = 1L;


}
