package obvatia.bl.pwb;

import java.sql.Timestamp;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

import obvatia.bl.PersistentObject;

/**
 * A batch of residential (private wash) items of one customer, processed in a business unit.
 * Status and origin are codes of the residential process (e.g. status 3, origin 4 for a residential
 * scanning batch); a bulk batch points to its master batch.
 */
public class Batch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private BusinessUnit businessUnit;
	private Timestamp creationDate;
	/**
	 * A new Batch has status and origin 0, not the residential scanning values 3 and 4.
	 */
	private int status;
	private int origin;
	private long batchNumber;
	private BatchColor batchColor;
	/**
	 * Null when this batch has no master. Nothing here stops a chain of masters or a batch
	 * pointing to itself, so code following these links cannot assume the chain ends.
	 */
	private Batch bulkMasterBatch;

	public Batch() {
	}

	public Batch(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BatchColor getBatchColor() {
		return batchColor;
	}

	public void setBatchColor(BatchColor batchColor) {
		this.batchColor = batchColor;
	}

	public Batch getBulkMasterBatch() {
		return bulkMasterBatch;
	}

	public void setBulkMasterBatch(Batch bulkMasterBatch) {
		this.bulkMasterBatch = bulkMasterBatch;
	}

}
