package obvatia.dto.contract;

import java.io.Serializable;

/**
 * A contract-PO header of the EDI_I tables as the client lists it for import: its id.
 */
public class DTOEDI_I_ContractPOHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This id is the only field, and an unset id reads as 0.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
