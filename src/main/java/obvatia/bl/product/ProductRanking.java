/*
 * Persistent record holding one ranking string, declared below the constructors; fillDefaultValues
 * sets nothing, so ranking stays null until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductRanking.
 */
public class ProductRanking extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ProductRanking() {
	}

	public ProductRanking(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private String ranking;

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
