/*
 * Generic persistence of CharacteristicPredefValue, with no operations of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCharacteristicPredefValue extends IPersistenceDelegate<CharacteristicPredefValue> {

}
