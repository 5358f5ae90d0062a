package obvatia.dal.delivery;

import obvatia.bl.delivery.CurtainOutscanInfo;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.ra.TransportItemDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence contract for PackingNoteContainer records. They are handled as children through
 * IPDPOChild and link containers to packing and delivery notes.
 */
public interface IPDPackingNoteContainer extends IPDPOChild<PackingNoteContainer>{
	
	/**
	 * Get the number of containers for treintray for the given delivery note.
	 * @param deliveryNoteCriteria
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getNumberOfContainersPerDeliveryNote(long deliveryNoteCriteria) throws ServerArchipelException;
	
	/**
	* Retrieves an array of {@link PackingNoteContainer}'s for the given delivery note.
	* Further it is used for printing ascii file for opening the treintray.
	* @return ArrayList
	* @throws ServerArchipelException
	*/
	public ArrayList getDeliveryNoteContainersForAsciiPrinting(long deliveryNoteId, long customerId) throws ServerArchipelException;
	
    /**
     * Builds containers from a ResultSet the caller has already positioned. It can throw a raw
     * SQLException as well as ServerArchipelException. fillAllObjs controls how much is loaded.
     */
    public ArrayList getPackingNoteContainersFromRs(ResultSet rs, boolean fillAllObjs) throws SQLException, ServerArchipelException;
    
    /**
     * Returns the sequence nr for the packing note if packing note is carried in packing note container
     * @param pos = the packing note
     * @return sequence nr
     * @throws ServerArchipelException
     */
    public short getNextAvailableSequenceNrForPackingNote(long pos) throws ServerArchipelException;

    /**
     * Creates an entry into the PackingNoteContainer table
     * @param packingNoteContainer	- create in the db for the given
     * 								{@link PackingNoteContainer}.
     * @return PN Id
     */
	public long onlyCreate(PackingNoteContainer packingNoteContainer) throws ServerArchipelException;
	/**
	 * Checks if one packing note cartainer has a processed dv's or packingnotes
	 * @param packingNoteContainerId
	 * @return 
	 * @throws ServerArchipelException
	 */
	public boolean existsProcessedPackingNoteContainer(long packingNoteContainerId) throws ServerArchipelException;
	/**
	 * @param packingNoteContainerId the specified packingnote container id.
	 * @exception ServerArchipelException 
	 * @return
	 */
	public ArrayList<PackingNote> getScannedPackingNoteForContainer(long packingNoteContainerId) throws ServerArchipelException;
	
	/**
	 * Removes one container link from one packing note. Both ids are required.
	 */
	public void disconnectContainerFromDN(long packingNotePackingNoteContainerId, long packingNoteId) throws ServerArchipelException; 
	
	/**
	 * Retrieves the packing note containers for the given stop.
	 * @param stopId
	 * @return {@link ArrayList}
	 * @throws ServerArchipelException
	 */
	public ArrayList<TransportItemDTO> getPackingNoteContainersForStop(long stopId) throws ServerArchipelException;


	/**
	 * Checks if there are any non processed packing note  containers found for filter
	 * @param deliveryTimeId
	 * @param deliverySchemeId
	 * @return
	 */
	public boolean existsPackingNoteContainerForPN(long deliveryTimeId,long deliverySchemeId) throws ServerArchipelException;
	
	/**
	 * Return updated baglabelscoli based on unique given data
	 * @param packingNoteId
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getNrOfBaglabelsColiForPackingNote(long packingNoteId) throws ServerArchipelException;
	
	/**
	 * Retrieves the given {@link PackingNoteContainer} for the {@link PackingNote} id
	 * @param selectedTransportItemId - the packing note id
	 * @return {@link PackingNoteContainer}
	 * @throws ServerArchipelException
	 */
	public PackingNoteContainer getPackingNoteContainerFromPN(long selectedTransportItemId) throws ServerArchipelException ;
	/**
	 * Update the existing packingnotecontainer (used when replacing curtain,sideplate or tray)
	 * @param selectedTransportItemId
	 * @param oldContainerId
	 * @param selectedContainerId
	 * @throws ServerArchipelException
	 */
	public void updatePackingNoteContainerForReplacement(long selectedTransportItemId, long oldContainerId, long selectedContainerId) throws ServerArchipelException;

	/**
     * method to calculate the number of containers allocated for a packingNote
     * @param pn the packingNoteNr
     * @return returns the numberOfDeliveryNotes
	 */
	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(String pn) throws ServerArchipelException;

	/**
	 * Delete packingnote's name for container
	 * @param selectedTransportItemId
	 * @param containerId
	 * @throws ServerArchipelException
	 */
	public void deletePNContainerForCancelPackingNote(long selectedTransportItemId, long containerId) throws ServerArchipelException;
	/**
	 * Delete packingnote's dsdcontainer
	 * @param selectedTransportItemId
	 * @throws ServerArchipelException
	 */
	public void deletePNContainerDSForCancelPackingNote(long selectedTransportItemId) throws ServerArchipelException;
	/**
	 * Disconnect the container from packingnote.
	 * This should be called when packingnote not yet processed
	 * and container not present in final report and
	 * not processed as well
	 * @param routeControlId
	 * @param containerId
	 * @throws ServerArchipelException
	 */
	public void disconnectContainerFromAllDNFromARouteControl(long routeControlId,
			long containerId) throws ServerArchipelException;
	
	/**
	 * Returns typed CurtainOutscanInfo entries for a single packing note.
	 */
	public List<CurtainOutscanInfo> getCurtainOutscans(long packingNoteId)throws ServerArchipelException;
	
	/**
	 * Checks one curtain container on one packing note. Use it before adding that curtain again.
	 */
	public boolean isCurtainAlreadyScannedOnPackingNote(long packingNoteId, long containerId) throws ServerArchipelException;
	
	/**
	 * Deletes the link for a curtain identified by container id.
	 */
	public void deletePackingNoteContainerForPackingNoteAndCurtain(long packingNoteId, long containerId) throws ServerArchipelException;
	
	/**
	 * Tells whether any curtain is linked to the packing note at all.
	 */
	public boolean existsCurtainsOnPackingnote(long packingNoteId) throws ServerArchipelException;
	
	/**
	 * Same as deletePackingNoteContainerForPackingNoteAndCurtain, but identifies the curtain by
	 * its id code string instead of its container id.
	 */
	public void deletePackingNoteContainerForPackingNoteAndCurtainIDCode(long packingNoteId, String idCodeCurtain) throws ServerArchipelException;
	/**
	 * Get the number of containers for treintray for the given delivery note.
	 * If number of containers are 0 then 1 will be returned as default value
	 * @param deliveryNoteCriteria
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getNumberOfContainersPerDeliveryNoteWithDefault_1(long deliveryNoteCriteria) throws ServerArchipelException;

}
