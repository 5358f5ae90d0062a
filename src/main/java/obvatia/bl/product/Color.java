package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Color.
 */
public class Color extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public Color() {
	}

	public Color(long id) {
		setID(id);
	}

	/** A color read with its code and its description in one language. */
	public Color(long id, String code, DescriptionObject description) {
		// Holds a single description; more languages need further addDescription calls.
		super(id);
		setCode(code);
		addDescription(description);
	}

	public void fillDefaultValues() {
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
