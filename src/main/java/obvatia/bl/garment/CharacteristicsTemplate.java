package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a CharacteristicsTemplate.
 */
public class CharacteristicsTemplate extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CharacteristicsTemplate() {
	}

	public CharacteristicsTemplate(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
