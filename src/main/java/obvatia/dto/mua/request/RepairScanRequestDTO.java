package obvatia.dto.mua.request;

import java.io.Serializable;

/**
 * Data of a RepairScanRequestDTO.
 */
public class RepairScanRequestDTO implements Serializable {

	/**
	 * Declares no fields, so every serialized instance carries no state.
	 */
	private static final long serialVersionUID = 1L;


}
