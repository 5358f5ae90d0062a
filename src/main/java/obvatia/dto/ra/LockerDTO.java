package obvatia.dto.ra;


/**
 * A locker of a locker bank, as the Route Assistant downloads it.
 */
public class LockerDTO implements java.io.Serializable {

	/**
	 * Fixed at 1L. Renaming or retyping a field below changes the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Links the locker to its bank by id alone. It is 0 until set.
	 */
	private long lockerBankID;
	/**
	 * Text, so "007" and "7" are different lockers.
	 */
	private String number;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLockerBankID() {
		return lockerBankID;
	}

	public void setLockerBankID(long lockerBankID) {
		this.lockerBankID = lockerBankID;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
