package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: survey type question category record, with the fields its persistence delegate reads and writes.
 */
public class SurveyTypeQuestionCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SurveyTypeQuestionCategory() {
		super();
	}

	public SurveyTypeQuestionCategory(long id) {
		super(id);
	}

	/**
	 * Has no fields of its own, so there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
