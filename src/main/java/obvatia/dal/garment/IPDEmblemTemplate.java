/*
 * Persistence operations for emblem templates: selection-criteria lookups, history clearing,
 * product-wide updates, a unique-key lookup, and DTO lists for given template IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.EmblemTemplateDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDEmblemTemplate extends IPersistenceDelegate<EmblemTemplate>
{
	ArrayList<EmblemTemplate> getInfoCollection(SelectionCriteria sc)throws ServerArchipelException;
	
	boolean clearEmblemHistory(long idEmblemTemplate) throws ServerArchipelException;

	public void updateEmblemTemplatesForProduct(long productID)
		throws ServerArchipelException ;
	
	/**
	 * Redeclares the delegate's getUnique for EmblemTemplate, returning a long.
	 */
	@Override
	public long getUnique(EmblemTemplate emblemTemplate) throws ServerArchipelException;
	
	public List<EmblemTemplateDTO> getAllEmblemTemplatesForRA(List<Long> emblemTemplateIDList) throws ServerArchipelException;
}
