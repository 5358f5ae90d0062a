/*
 * Holds a delivery date, a route description and a route number as a serializable bean.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;

/**
 * Data transfer object: dtoroute delivery date info.
 */
public class DTORouteDeliveryDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Date stored by reference; the setter keeps the caller's object, so later changes
	 * to it show here. routeNumber is an int and reads 0 when unset.
	 */
	private Date deliveryDate;
	private String routeDescription;
	private int routeNumber;

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}
}
