package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * Data of a DTOUniqueResidentialItemWeb.
 */
public class DTOUniqueResidentialItemWeb implements Serializable {

	private static final long serialVersionUID = 1L;


}
