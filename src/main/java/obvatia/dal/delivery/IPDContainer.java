/*
 * Declares the persistence contract for Container. It extends the generic IPersistenceDelegate
 * with lookups by ID code string or container ID, primary and secondary ID code maintenance,
 * status, stay and business-unit updates, and queries returning DTOs from the pa, ra and tla
 * packages. Some methods carry an explicit public modifier and some do not, but in an interface
 * both forms are public abstract. Every method declares ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerTruckLoadDetailsDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pa.PAContainerDTO;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.tla.TLAContainerDTO;
import obvatia.dto.tla.TLAContainerDeliveryDTO;
import obvatia.dto.tla.TLARouteStopOrderLineDTO;
import obvatia.dto.tla.TLAScannedContainersDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public interface IPDContainer extends  IPersistenceDelegate<Container>
{
    /**
     * Returns the base PersistentObject type rather than Container, so callers must cast to reach
     * Container members; getContainerByIDCode below returns Container directly.
     */
    public PersistentObject getContainer(String idCode) throws ServerArchipelException;

    public void changeIDCode (long containerID, String newIDCode, boolean isPrimaryCode) throws ServerArchipelException;

    public void addSecondaryID (long containerID, String secondaryID) throws ServerArchipelException;

    public String getPrimaryID(long containerID) throws ServerArchipelException;

    public String getSecondaryID(long containerID) throws ServerArchipelException;

    public long getContainerID(SelectionCriteria selectCriteria) throws ServerArchipelException;

	/**
	 * Takes and returns raw ArrayLists, so element types are not checked at compile time.
	 */
	public ArrayList getContainersDifferenceForDeliveryNote(long deliveryNoteID, ArrayList containersFromDB) throws ServerArchipelException;

    boolean hasMoreBU() throws ServerArchipelException;

    boolean checkOwnedCustomerForPackingAssistant(long customerID, long containerID) throws ServerArchipelException;

    ArrayList <ContainerDTO> getContainersForRAExport (long defaultPlantID) throws ServerArchipelException;

    void updatePackingStatus(long containerID, int packingStatus) throws ServerArchipelException;

    PAContainerDTO getContainerForPA(String containerNumber)  throws ServerArchipelException;

    TLAContainerDTO getContainerForTLA(String containerNumber) throws ServerArchipelException;

    ContainerTruckLoadDetailsDTO  getContainerTruckLoadDetailsByContainerID(long containerID) throws ServerArchipelException;

    /**
     * Six methods in this interface take a single String containerNumber and return Container, and
     * they differ only by name. A caller must choose the variant whose implementation fills the
     * fields it needs.
     */
    Container getContainerByIDCode(String containerNumber) throws ServerArchipelException;

    List<TLAContainerDeliveryDTO> getContainersForRouteControlTLA(long routeControlID) throws ServerArchipelException;

    List<Container>getContainersAttachedToPackingNote(long id) throws ServerArchipelException;

    TLAScannedContainersDTO getContainersByStatusesForRouteControlID(long routeControlID)
                                  throws ServerArchipelException;

    List<TLARouteStopOrderLineDTO> getContainerListForStopOrder(long stopOrderID) throws ServerArchipelException;

    long getLastRouteControlIDByContainerID(long containerID) throws ServerArchipelException;

    Container getContainerInfoForInwatec(String containerNumber) throws ServerArchipelException;

    int getNumberOfContainersForRouteControl(long routeControllD) throws ServerArchipelException;

    int getMatCarryAllowedForContainer(long containerID) throws ServerArchipelException;

    Container getContainerForPAL(String containerNumber)throws ServerArchipelException;

    Container getContainerByIDCodeForBPA(String containerNumber)throws ServerArchipelException;

    /**
     * Expects the scan time as a java.sql.Timestamp, so a caller holding a java.util.Date must
     * build a Timestamp first.
     */
    void updateContainerStay(long containerID, int stay, Timestamp lastScannedTimestamp)throws ServerArchipelException;

    Container getContainerInfoForMatCarryUnitByIDCode(String containerNumber)throws ServerArchipelException;

    void updateContainerBusinessUnit(long containerID, long businessUnitID)throws ServerArchipelException;

    Container getcontainerForMSL(String containerNumber)throws ServerArchipelException;

    /**
     * Takes clientID and the int status before containerID, while updatePackingStatus,
     * updateContainerStay and updateContainerBusinessUnit all take containerID first.
     */
    void updateContainerstayAndBusinessUnit(long clientID, int status, long containerID)throws ServerArchipelException;
}
