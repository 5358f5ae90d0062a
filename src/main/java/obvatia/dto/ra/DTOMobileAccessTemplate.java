/*
 * Holds a template's ID, code and description. It is filled either field by field or through the
 * three-argument constructor.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a DTOMobileAccessTemplate.
 */
public class DTOMobileAccessTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String code;
	private long id;

	public DTOMobileAccessTemplate() {
	}

	/**
	 * Arguments come in id, code, description order. Code and description are both Strings, so
	 * swapping them compiles and stores them reversed.
	 */
	public DTOMobileAccessTemplate(long id, String code, String description) {
		this.id = id;
		this.code = code;
		this.description = description;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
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
