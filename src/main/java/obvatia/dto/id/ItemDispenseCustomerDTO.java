/*
 * Holds a customer's id, number, name and plant id as plain values; nothing is looked up.
 */
package obvatia.dto.id;


/**
 * A customer that an Item Dispense web user serves.
 */
public class ItemDispenseCustomerDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long number;
	private String name;
	/**
	 * Kept as a bare long id rather than a plant object, so resolving the plant is left to the
	 * caller; it reads 0 when it was never set.
	 */
	private long plantID;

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

}
