package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a WearerFunction.
 */
public class WearerFunction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String specialMaximumGrade;
	private String specialMinimumGrade;
	private ArrayList wearerPrices;

	public WearerFunction() {
	}

	public WearerFunction(long id) {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpecialMaximumGrade() {
		return specialMaximumGrade;
	}

	public void setSpecialMaximumGrade(String specialMaximumGrade) {
		this.specialMaximumGrade = specialMaximumGrade;
	}

	public String getSpecialMinimumGrade() {
		return specialMinimumGrade;
	}

	public void setSpecialMinimumGrade(String specialMinimumGrade) {
		this.specialMinimumGrade = specialMinimumGrade;
	}

	public ArrayList getWearerPrices() {
		return wearerPrices;
	}

	public void setWearerPrices(ArrayList wearerPrices) {
		this.wearerPrices = wearerPrices;
	}

}
