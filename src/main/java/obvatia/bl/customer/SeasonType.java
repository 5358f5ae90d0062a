/*
 * Holds one season type: an active flag, a code and the seasons of this type, with a description
 * from the described base class.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: season type record, with the fields its persistence delegate reads and writes.
 */
public class SeasonType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Null until set; this list and each Season's seasonType field are set separately, so keeping
	 * both sides in step is up to the caller.
	 */
	private ArrayList<Season> allSeasons;
	private String code;

	public SeasonType() {
		super();
	}

	public SeasonType(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<Season> getAllSeasons() {
		return allSeasons;
	}

	public void setAllSeasons(ArrayList<Season> allSeasons) {
		this.allSeasons = allSeasons;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
