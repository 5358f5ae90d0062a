/*
 * Holds one packing note's ids for its distribution point, route and delivery point, its stop
 * number on the route, and the plant name, plant phone number and business unit description as
 * text. Values are set one by one, and the class reads or derives nothing itself.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;

/**
 * Data of a DTOPackingNoteInfoForContainterStickerInAdvance.
 */
public class DTOPackingNoteInfoForContainterStickerInAdvance implements Serializable {

	private static final long serialVersionUID = 1L;

	private long packingNoteID;
	private long distributionPointID;
	private long routeID;
	private long deliveryPointID;
	/**
	 * An int that defaults to 0, so an unset stop number cannot be told apart from a stop numbered
	 * 0.
	 */
	private int routeStopNumber;
	private String plantName;
	/**
	 * Kept as text, so any formatting, such as spaces or a leading plus, comes back exactly as
	 * set.
	 */
	private String plantPhoneNo;
	private String businessUnitDesc;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public int getRouteStopNumber() {
		return routeStopNumber;
	}

	public void setRouteStopNumber(int routeStopNumber) {
		this.routeStopNumber = routeStopNumber;
	}

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public String getPlantPhoneNo() {
		return plantPhoneNo;
	}

	public void setPlantPhoneNo(String plantPhoneNo) {
		this.plantPhoneNo = plantPhoneNo;
	}

	public String getBusinessUnitDesc() {
		return businessUnitDesc;
	}

	public void setBusinessUnitDesc(String businessUnitDesc) {
		this.businessUnitDesc = businessUnitDesc;
	}

}
