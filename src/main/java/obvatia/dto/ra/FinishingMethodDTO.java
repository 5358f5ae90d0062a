/*
 * Holds the ID, code and description of one finishing method with plain accessors. The ID defaults
 * to 0 and both strings to null.
 */
package obvatia.dto.ra;


/**
 * A finishing method, as the Route Assistant downloads it.
 */
public class FinishingMethodDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;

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

}
