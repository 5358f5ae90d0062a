/*
 * Holds a single default delivery date as a java.sql.Date, which is null until
 * setDefaultDeliveryDate is called and is then returned unchanged.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Date;

/**
 * Data of a DTOWorkOrderDelivery.
 */
public class DTOWorkOrderDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date defaultDeliveryDate;

	public Date getDefaultDeliveryDate() {
		return defaultDeliveryDate;
	}

	public void setDefaultDeliveryDate(Date defaultDeliveryDate) {
		this.defaultDeliveryDate = defaultDeliveryDate;
	}

}
