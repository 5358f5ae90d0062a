package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: season week record, with the fields its persistence delegate reads and writes.
 */
public class SeasonWeek extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken as given, with no range check; 0 until set.
	 */
	private int weekNumber;

	public SeasonWeek() {
		super();
	}

	public SeasonWeek(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}
}
