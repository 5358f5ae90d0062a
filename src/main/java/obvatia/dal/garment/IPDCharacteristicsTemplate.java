package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCharacteristicsTemplate extends IPersistenceDelegate<CharacteristicsTemplate> {

	// e.g. characteristicsTemplate = pdCharacteristicsTemplate.getCharacteristicsTemplateForCodeAndDialog(characteristicTemplateCode, dialogID);
	CharacteristicsTemplate getCharacteristicsTemplateForCodeAndDialog(String arg0, long arg1) throws ServerArchipelException;

}
