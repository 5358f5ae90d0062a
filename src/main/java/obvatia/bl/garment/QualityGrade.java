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

}
