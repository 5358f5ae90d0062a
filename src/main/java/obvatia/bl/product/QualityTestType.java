/*
 * Quality test type with a description from PersistentObjectDesc, a code, a legacy code, an active
 * flag and a default-test flag. QualityTestTypePerBU keeps its own default flag per business unit;
 * the two flags are separate fields, and neither class reads the other's.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a QualityTestType.
 */
public class QualityTestType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private boolean defaultTest;
	private String legacyCode;

	public QualityTestType() {
	}

	public QualityTestType(long id) {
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

	public boolean isDefaultTest() {
		return defaultTest;
	}

	public void setDefaultTest(boolean defaultTest) {
		this.defaultTest = defaultTest;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

}
