/*
 * Generic persistence of characteristics templates, plus a lookup of one template by its code
 * within one dialog ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCharacteristicsTemplate extends IPersistenceDelegate<CharacteristicsTemplate> {

	CharacteristicsTemplate getCharacteristicsTemplateForCodeAndDialog(String characteristicTemplateCode, long dialogID) throws ServerArchipelException;

}
