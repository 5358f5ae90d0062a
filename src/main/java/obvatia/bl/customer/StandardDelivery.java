/*
 * Holds the standing delivery settings tied to a distribution point: correction and return flags,
 * the plant department that serves it, the transport article and how many of them, and a truck
 * load position. Every field is plain state set through its setter. fillDefaultValues leaves all
 * of them at Java defaults, so flags start false, the count at 0 and references null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

/**
 * Persistent object: standard delivery record, with the fields its persistence delegate reads and writes.
 */
public class StandardDelivery extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean cleanReturn;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private boolean deliverSterile;
	private DistributionPoint distributionPoint;
	private boolean generatingZeroLines;
	/**
	 * A byte, so the count ranges from -128 to 127; a caller narrowing a larger int with a cast
	 * wraps around, so 200 becomes -56.
	 */
	private byte numberOfTransportArticles;
	private PlantDepartment plantDepartment;
	/**
	 * Held as an object reference; it stays null until a transport article is set for this
	 * delivery.
	 */
	private TransportArticle transportArticle;
	/**
	 * Free text held as given; nothing here checks its form.
	 */
	private String truckLoadPosition;

	public StandardDelivery() {
		super();
	}

	public StandardDelivery(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * The boolean properties use get rather than is; JavaBeans introspection accepts both forms
	 * for booleans, so renaming them changes the accessor names callers use.
	 */
	public boolean getCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public boolean getCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public boolean getCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public boolean getDeliverSterile() {
		return deliverSterile;
	}

	public void setDeliverSterile(boolean deliverSterile) {
		this.deliverSterile = deliverSterile;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public boolean getGeneratingZeroLines() {
		return generatingZeroLines;
	}

	public void setGeneratingZeroLines(boolean generatingZeroLines) {
		this.generatingZeroLines = generatingZeroLines;
	}

	public byte getNumberOfTransportArticles() {
		return numberOfTransportArticles;
	}

	public void setNumberOfTransportArticles(byte numberOfTransportArticles) {
		this.numberOfTransportArticles = numberOfTransportArticles;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public String getTruckLoadPosition() {
		return truckLoadPosition;
	}

	public void setTruckLoadPosition(String truckLoadPosition) {
		this.truckLoadPosition = truckLoadPosition;
	}
}
