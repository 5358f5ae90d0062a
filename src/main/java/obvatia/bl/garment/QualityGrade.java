package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a QualityGrade.
 */
public class QualityGrade extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private int stockValuationMethod;
	private boolean defectItem;
	private boolean newGarment;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		setID(id);
	}

	/**
	 * Does nothing; all flags stay false and priority 0.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

	public boolean isDefectItem() {
		return defectItem;
	}

	public void setDefectItem(boolean defectItem) {
		this.defectItem = defectItem;
	}

	public boolean isNewGarment() {
		return newGarment;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	private String description;
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private int priority;
	private boolean defaultGrade;
	private boolean zeroPriceGrade;

	/** Lower numbers come first when a grade is chosen. */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isDefaultGrade() {
		return defaultGrade;
	}

	public void setDefaultGrade(boolean defaultGrade) {
		this.defaultGrade = defaultGrade;
	}

	/** Stock of this grade is valued at zero price. */
	public boolean isZeroPriceGrade() {
		return zeroPriceGrade;
	}

	public void setZeroPriceGrade(boolean zeroPriceGrade) {
		this.zeroPriceGrade = zeroPriceGrade;
	}

	/**
	 * The grade a new work order line of the product and size asks for: a new garment (the new
	 * grade of highest priority) when the reason is a first issue, otherwise the default grade.
	 */
	public static QualityGrade determineDefaultGrade(long productID, long sizeDefinitionID, obvatia.bl.customer.Customer customer,
			WearerEmployment wearerEmployment, ReasonCode reasonCode) throws obvatia.exceptions.ServerArchipelException {
		// The data-access bean is fetched anew on every call.
		obvatia.dal.garment.IPDQualityGrade pd = obvatia.bl.Main.getBean(obvatia.dal.garment.IPDQualityGrade.class);
		// A null reason code skips straight to the default grade.
		if (reasonCode != null && reasonCode.isFirstIssue()) {
			QualityGrade grade = pd.getQualityGradeForHighPriority(true, false, false);
			// Taken only when it is both found and flagged as a new garment; a null result or a
			// grade that is not new falls through to the default.
			if (grade != null && grade.isNewGarment()) {
				return grade;
			}
		}
		// A fresh object carrying only the default ID; loadInfo fills the remaining fields before
		// it is returned.
		QualityGrade grade = new QualityGrade(pd.getDefaultQualityGradeID());
		pd.loadInfo(grade);
		return grade;
	}
}
