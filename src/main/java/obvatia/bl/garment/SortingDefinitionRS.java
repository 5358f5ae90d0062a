/*
 * Plain mutable record, persisted through PersistentObject and marked as IPOSequence, with the
 * same customer, plant, sequence number, sort field and two flags as SortingDefinition, which
 * implements IPOChild instead. Copying between the two means copying the six fields one by one, as
 * neither class offers a converting constructor.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;

/**
 * Data of a SortingDefinitionRS.
 */
public class SortingDefinitionRS extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Plant plant;
	private short sequenceNumber;
	/**
	 * isSortDescending and isStackChange both return false on a new instance, since
	 * fillDefaultValues sets nothing.
	 */
	private boolean sortDescending;
	private int sortfield;
	private boolean stackChange;

	public SortingDefinitionRS() {
	}

	public SortingDefinitionRS(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isSortDescending() {
		return sortDescending;
	}

	public void setSortDescending(boolean sortDescending) {
		this.sortDescending = sortDescending;
	}

	public int getSortfield() {
		return sortfield;
	}

	public void setSortfield(int sortfield) {
		this.sortfield = sortfield;
	}

	public boolean isStackChange() {
		return stackChange;
	}

	public void setStackChange(boolean stackChange) {
		this.stackChange = stackChange;
	}

}
