/*
 * Describes one item on a shipment list line: its business unit id, deposit stock location,
 * primary id, unique item id, the owning shipmentlistlineORId and a sterile flag, plus five
 * DTOCode references for status, stay, product, size definition and finishing method. It extends
 * PersistentObject, and the one-argument constructor passes its id to the inherited setID.
 */
package obvatia.dto.garment;

import obvatia.dto.DTOCode;
import obvatia.bl.PersistentObject;

/**
 * Data of a DTOShipmentListLineORPack.
 */
public class DTOShipmentListLineORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields start at their defaults: ids 0, sterile false, and the strings and DTOCode
	 * references null.
	 */
	public DTOShipmentListLineORPack() {
	}

	/**
	 * Sets only the inherited id; every field declared in this class keeps its default.
	 */
	public DTOShipmentListLineORPack(long id) {
		setID(id);
	}

	private long buID;
	private String depositStockLocation;
	private String primaryID;
	private long shipmentlistlineORId;
	private boolean sterile;
	private long uniqueItemID;

	public long getBuID() {
		return buID;
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getShipmentlistlineORId() {
		return shipmentlistlineORId;
	}

	public void setShipmentlistlineORId(long shipmentlistlineORId) {
		this.shipmentlistlineORId = shipmentlistlineORId;
	}

	public boolean isSterile() {
		return sterile;
	}

	public void setSterile(boolean sterile) {
		this.sterile = sterile;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	/**
	 * The DTOCode references start as null, so a reader must check for null before using a code
	 * that was never set.
	 */
	private DTOCode status;
	public DTOCode getStatus() {
		return status;
	}

	public void setStatus(DTOCode status) {
		this.status = status;
	}

	private DTOCode stay;
	public DTOCode getStay() {
		return stay;
	}

	public void setStay(DTOCode stay) {
		this.stay = stay;
	}

	private DTOCode product;
	public DTOCode getProduct() {
		return product;
	}

	public void setProduct(DTOCode product) {
		this.product = product;
	}

	private DTOCode sizeDefinition;
	public DTOCode getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(DTOCode sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	private DTOCode finishingMethod;
	public DTOCode getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(DTOCode finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

}
