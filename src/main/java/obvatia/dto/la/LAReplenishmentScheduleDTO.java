/*
 * Carries one replenishment schedule of a customer as a serializable bean: an id, a code, a
 * description and two time values. Each is read and written through a plain getter and setter with
 * no checks.
 */
package obvatia.dto.la;


/**
 * A replenishment (stock count) schedule of a customer, for the Linen Assistant.
 */
public class LAReplenishmentScheduleDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;
	/**
	 * Both time fields are raw long values with no conversion here, so sender and reader must
	 * agree on their unit.
	 */
	private long countDeadline;
	private long nextDeliveryDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCountDeadline() {
		return countDeadline;
	}

	public void setCountDeadline(long countDeadline) {
		this.countDeadline = countDeadline;
	}

	public long getNextDeliveryDate() {
		return nextDeliveryDate;
	}

	public void setNextDeliveryDate(long nextDeliveryDate) {
		this.nextDeliveryDate = nextDeliveryDate;
	}

}
