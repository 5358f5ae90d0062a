/*
 * Description-bearing record (PersistentObjectDesc) with one code string; SizeDefinition refers to
 * it through its sizeType field.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a SizeType.
 */
public class SizeType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public SizeType() {
	}

	public SizeType(long id) {
		setID(id);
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
