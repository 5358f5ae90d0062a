package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A predefined value of a characteristic (CHARACTERISTICPREDEFVALUE).
 */
public class CharacteristicPredefValue extends PersistentObject {

	private static final long serialVersionUID = 1L;


	/**
	 * No fields of its own; the given ID is passed to super(id).
	 */
	public CharacteristicPredefValue() {
	}

	public CharacteristicPredefValue(long id) {
		super(id);
	}


}
