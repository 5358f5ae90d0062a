/*
 * Holds only the inherited ID; it adds no members while implementing IPOChild, so any abstract
 * methods of that interface are implemented by PersistentObject or have default bodies.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a CharacteristicsTemplateLine.
 */
public class CharacteristicsTemplateLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public CharacteristicsTemplateLine() {
	}

	public CharacteristicsTemplateLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
