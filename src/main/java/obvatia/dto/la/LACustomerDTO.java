/*
 * Holds one customer's id, number and name, the plant it is tied to by id and code, and a shipment
 * check scan switch. Values are stored unchanged.
 */
package obvatia.dto.la;


/**
 * A customer that a Linen Assistant web user works for, with its LA options.
 */
public class LACustomerDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * A long, so a customer number keeps no leading zeros and reads 0 when unset, unlike the
	 * String plantCode.
	 */
	private long number;
	private String name;
	private long plantID;
	private String plantCode;
	private boolean shipmentCheckScan;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public boolean isShipmentCheckScan() {
		return shipmentCheckScan;
	}

	public void setShipmentCheckScan(boolean shipmentCheckScan) {
		this.shipmentCheckScan = shipmentCheckScan;
	}

}
