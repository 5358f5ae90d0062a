package obvatia.bl.pwb;

import java.io.Serializable;

/**
 * Data of a DTOSelectClient.
 */
public class DTOSelectClient implements Serializable {

	/**
	 * The fixed version ID keeps serialized instances readable while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;


}
