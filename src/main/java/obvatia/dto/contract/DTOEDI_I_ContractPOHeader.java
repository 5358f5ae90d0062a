package obvatia.dto.contract;

import java.io.Serializable;

/**
 * Data of a DTOEDI_I_ContractPOHeader.
 */
public class DTOEDI_I_ContractPOHeader implements Serializable {

	private static final long serialVersionUID = 1L;


}
