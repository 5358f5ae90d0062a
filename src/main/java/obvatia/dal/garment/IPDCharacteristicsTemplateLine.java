/*
 * Child persistence operations for characteristic template lines, each scoped to one template ID
 * or, for deletion, to one characteristic ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDCharacteristicsTemplateLine extends IPDPOChild<CharacteristicsTemplateLine>
{
	public List loadAllCharacteristicsTemplateLines(long characteristicsTemplateId) throws ServerArchipelException;

	public void addAllCharacteristicsTemplateLines(long characteristicsTemplateId,List chtlines) throws ServerArchipelException;

	public void removeAllCharacteristicsTemplateLines(long characteristicsTemplateId,List chtlines) throws ServerArchipelException;

    /**
     * Filters by template and an active flag. This overload omits the read-uncommitted flag that
     * the next one takes.
     */
    public List<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long templateId, boolean isActive) throws ServerArchipelException;

    public List<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long templateId, boolean isActive, boolean useReadUncommitted) throws ServerArchipelException;


    /**
     * Returns a short, so sequence numbers are bounded by the short range.
     */
    public short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID) throws ServerArchipelException;
    
    public void deleteAllTempLinesForCharacteristicID(long characteristicID) throws ServerArchipelException;	


}
