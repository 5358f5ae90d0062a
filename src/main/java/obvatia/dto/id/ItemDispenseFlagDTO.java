/*
 * Holds a flag's id, code and description and a mandatory marker as plain values, each returned
 * exactly as set.
 */
package obvatia.dto.id;


/**
 * A garment flag known to the Item Dispense app.
 */
public class ItemDispenseFlagDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;
	/**
	 * Defaults to false, so a flag built without calling setMandatory counts as not mandatory.
	 */
	private boolean mandatory;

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

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

}
