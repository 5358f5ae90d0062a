/*
 * A Client that also has a delivery point and a distribution point. Everything else, including
 * setting the ID through Client's constructor, comes from Client.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

/**
 * Data of a ClientPrivatePerson.
 */
public class ClientPrivatePerson extends Client {

	private static final long serialVersionUID = 1L;

	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;

	public ClientPrivatePerson() {
	}

	public ClientPrivatePerson(long id) {
		super(id);
	}

	/**
	 * Overrides Client.fillDefaultValues and, like that method, sets nothing, so both points start
	 * as null.
	 */
	public void fillDefaultValues() {
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

}
