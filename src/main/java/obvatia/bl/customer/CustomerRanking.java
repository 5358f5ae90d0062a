package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer ranking record, with the fields its persistence delegate reads and writes.
 */
public class CustomerRanking extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String ranking;

	public CustomerRanking() {
		super();
	}

	public CustomerRanking(long id) {
		super(id);
	}

	/**
	 * Nothing to default here: ranking stays null until setRanking is called, and the setter
	 * accepts any string without checks.
	 */
	public void fillDefaultValues() {
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
