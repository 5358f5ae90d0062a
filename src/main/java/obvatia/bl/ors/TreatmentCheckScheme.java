/*
 * Persistent check scheme with a code, a description, an active flag and a list of
 * TreatmentCheckSchemeDetail entries. The detail list is declared after the accessors of the other
 * fields.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a TreatmentCheckScheme.
 */
public class TreatmentCheckScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String description;

	public TreatmentCheckScheme() {
	}

	public TreatmentCheckScheme(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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
	 * Null until set, because no constructor creates it. The getter returns the stored list, so
	 * edits made through it change this scheme.
	 */
	private ArrayList<TreatmentCheckSchemeDetail> checkSchemeDetails;
	public ArrayList<TreatmentCheckSchemeDetail> getCheckSchemeDetails() {
		return checkSchemeDetails;
	}

	public void setCheckSchemeDetails(ArrayList<TreatmentCheckSchemeDetail> checkSchemeDetails) {
		this.checkSchemeDetails = checkSchemeDetails;
	}

}
