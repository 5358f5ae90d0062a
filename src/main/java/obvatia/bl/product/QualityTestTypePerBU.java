/*
 * Pairs a QualityTestType with a BusinessUnit and holds a default-test flag for that pairing. Both
 * references start null and the flag false, since fillDefaultValues sets nothing.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a QualityTestTypePerBU.
 */
public class QualityTestTypePerBU extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	/**
	 * Stored per pairing; QualityTestType.isDefaultTest returns a separate value that setting this
	 * flag does not change.
	 */
	private boolean defaultTest;
	private QualityTestType qualityTestType;

	public QualityTestTypePerBU() {
	}

	public QualityTestTypePerBU(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isDefaultTest() {
		return defaultTest;
	}

	public void setDefaultTest(boolean defaultTest) {
		this.defaultTest = defaultTest;
	}

	public QualityTestType getQualityTestType() {
		return qualityTestType;
	}

	public void setQualityTestType(QualityTestType qualityTestType) {
		this.qualityTestType = qualityTestType;
	}

}
