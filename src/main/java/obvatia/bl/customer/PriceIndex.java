/*
 * Holds a price index: its code and description, the history entry marked active, and a raw list
 * of all its history entries.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: price index record, with the fields its persistence delegate reads and writes.
 */
public class PriceIndex extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not derived from allPriceIndexHistory; the two are set separately, so the active entry is in
	 * the list only if callers keep it there.
	 */
	private PriceIndexHistory activePriceIndexHistory;
	private ArrayList allPriceIndexHistory;
	private String code;
	private String description;

	public PriceIndex() {
		super();
	}

	public PriceIndex(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public PriceIndexHistory getActivePriceIndexHistory() {
		return activePriceIndexHistory;
	}

	public void setActivePriceIndexHistory(PriceIndexHistory activePriceIndexHistory) {
		this.activePriceIndexHistory = activePriceIndexHistory;
	}

	public ArrayList getAllPriceIndexHistory() {
		return allPriceIndexHistory;
	}

	public void setAllPriceIndexHistory(ArrayList allPriceIndexHistory) {
		this.allPriceIndexHistory = allPriceIndexHistory;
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
	/**
	 * Sets id, code and description in one step; the active entry and the history list stay null.
	 */
	public PriceIndex(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}
}
