/*
 * Holds one season: its code, the season type it belongs to and the list of its weeks, all plain
 * fields with no initial values.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: season record, with the fields its persistence delegate reads and writes.
 */
public class Season extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setAllWeeks is called; fillDefaultValues does not create the list, so readers
	 * must allow for null.
	 */
	private ArrayList<SeasonWeek> allWeeks;
	private String code;
	/**
	 * Back link to the owning type; setting it does not add this season to that type's allSeasons
	 * list.
	 */
	private SeasonType seasonType;

	public Season() {
		super();
	}

	public Season(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<SeasonWeek> getAllWeeks() {
		return allWeeks;
	}

	public void setAllWeeks(ArrayList<SeasonWeek> allWeeks) {
		this.allWeeks = allWeeks;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

}
