/*
 * Holds one survey type: code, description, active flag, an integer frequency and flags for web
 * entry, export to the route assistant, stock take and automatic addition of new customers, plus
 * its question categories and questions. All are plain fields set through their setters.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: survey type record, with the fields its persistence delegate reads and writes.
 */
public class SurveyType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * A raw List, so elements are unchecked and casts are left to readers; it starts null and the
	 * getter hands back the same instance.
	 */
	private List allSurveyTypeQuestionCategories;
	/**
	 * Also raw, but declared as ArrayList rather than List, so its setter accepts only an
	 * ArrayList while the categories setter accepts any List.
	 */
	private ArrayList allSurveyTypeQuestions;
	/**
	 * Only stored here; nothing in this class acts on it when customers are created.
	 */
	private boolean autoAddNewCustomer;
	private String code;
	private String description;
	private boolean entryViaWEB;
	private boolean exportToRouteAssistant;
	private boolean forStockTake;
	/**
	 * A plain int with no range check; fillDefaultValues leaves it at 0.
	 */
	private int frequency;

	public SurveyType() {
		super();
	}

	public SurveyType(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List getAllSurveyTypeQuestionCategories() {
		return allSurveyTypeQuestionCategories;
	}

	public void setAllSurveyTypeQuestionCategories(List allSurveyTypeQuestionCategories) {
		this.allSurveyTypeQuestionCategories = allSurveyTypeQuestionCategories;
	}

	public ArrayList getAllSurveyTypeQuestions() {
		return allSurveyTypeQuestions;
	}

	public void setAllSurveyTypeQuestions(ArrayList allSurveyTypeQuestions) {
		this.allSurveyTypeQuestions = allSurveyTypeQuestions;
	}

	public boolean isAutoAddNewCustomer() {
		return autoAddNewCustomer;
	}

	public void setAutoAddNewCustomer(boolean autoAddNewCustomer) {
		this.autoAddNewCustomer = autoAddNewCustomer;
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

	public boolean isEntryViaWEB() {
		return entryViaWEB;
	}

	public void setEntryViaWEB(boolean entryViaWEB) {
		this.entryViaWEB = entryViaWEB;
	}

	public boolean isExportToRouteAssistant() {
		return exportToRouteAssistant;
	}

	public void setExportToRouteAssistant(boolean exportToRouteAssistant) {
		this.exportToRouteAssistant = exportToRouteAssistant;
	}

	public boolean isForStockTake() {
		return forStockTake;
	}

	public void setForStockTake(boolean forStockTake) {
		this.forStockTake = forStockTake;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
}
