package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAProductSeqChangesTransactionDTO.
 */
public class LAProductSeqChangesTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

}
