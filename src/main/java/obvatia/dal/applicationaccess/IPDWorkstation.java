/*
 * Declares Workstation persistence on IPersistenceDelegate: lookups by workstation code or id,
 * count info, label and printer details, signal light and box positions, TCP listening
 * workstations, UHF scan graph values and last-scan times, client info storage and login listings.
 * Most methods take a workstation id or code, and every method except
 * getLastCandidateWorkstationIdentifier reports failure through ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.WorkstationDTO;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IPDWorkstation extends IPersistenceDelegate<Workstation> {
    /**
     * Three getWorkstation overloads share the code lookup, the longest adding
     * onlyProgramWorkstation to getPDAWorkstations; all return the general PersistentObject type
     * rather than Workstation, so callers cast the result.
     */
    PersistentObject getWorkstation(String aCode, boolean getPDAWorkstations) throws ServerArchipelException;
    PersistentObject getWorkstation(String aCode, boolean getPDAWorkstations, boolean onlyProgramWorkstation) throws ServerArchipelException;
    PersistentObject getWorkstation(String aCode) throws ServerArchipelException;
    CountInfo getCountInfo(long workstationID) throws ServerArchipelException;
    void updateCountInfo(CountInfo countInfo) throws ServerArchipelException;
    long getPlantDepartmentIdForWorkstation(long workstationId) throws ServerArchipelException;
	void updateDateLastUsed(long workstationId) throws ServerArchipelException;
	boolean isSortingSystemAtached(long workstationId) throws ServerArchipelException;
	String getFirstWorkstationCode(long plantID) throws ServerArchipelException;
	int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException;
	void deleteOrLabelsPerWorkstation(long workstationID) throws ServerArchipelException;
	/**
	 * Takes a list of DTOOrLabelsPerWorkstation entries plus a workstation id, while
	 * deleteOrLabelsPerWorkstation takes only the id.
	 */
	void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> orLabels, long workstationID) throws ServerArchipelException;
	ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException;
    ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria selection) throws ServerArchipelException;
    Workstation getWorkstationForSpecialScan(long spSId) throws ServerArchipelException;
    void updateLastSpecialScan(long spSId, long lastSpecialScanId) throws ServerArchipelException;
    void unblockAllWOinProcessAtWorkstation(long workstationId) throws ServerArchipelException;
    boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException;
    ArrayList<String> getWorkstationCodeAndDescription(long workstationId) throws ServerArchipelException;
    int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException;
    ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException;
    ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException;
    /**
     * The result maps Integer keys to WorkstationBoxPosition entries for one workstation and box
     * type.
     */
    HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxType) throws ServerArchipelException;
    /**
     * Overload that adds a departmentID argument to the plant id form.
     */
    int getNoOfWorkstationsWithPaterNoster(long plantID, long departmentID) throws ServerArchipelException;
	void updateWorkstationMenuSettings(long workstationID, boolean showMenuBar, boolean showHeader, boolean showStatusBar, boolean showFooterSign) throws ServerArchipelException;
    List<Workstation> getWorkstationsByMultiReadTransactionType(long plantId, long multiReadTransactionTypeId) throws ServerArchipelException;
    /**
     * Takes a workstation list and start and end times as long values, and returns each
     * Workstation mapped to its list of graph value DTOs.
     */
    Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(List<Workstation> workstationList, long startTimeStampLong, long endTimeStampLong) throws ServerArchipelException;
    /**
     * This line holds two declarations: the production process graph values variant, which takes
     * only a start time, and getTimeLastScanUhfMonitorProductionProcessScan, which maps each
     * Workstation to an Integer and takes hoursMinToStartFromLastScan as a long.
     */
    Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(List<Workstation> workstationList, long startTimeStampLong) throws ServerArchipelException;    Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> productionProcessWorkstations, long hoursMinToStartFromLastScan) throws ServerArchipelException;
    Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> readerViewWorkstations, long startTimeStampLong, long endTimeStampLong) throws ServerArchipelException;
    /**
     * The only method here that declares the broad java.lang.Exception, so callers must handle any
     * checked exception rather than just ServerArchipelException.
     */
    long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception;
    /**
     * clientType is a plain int passed with the workstation id, the client info string and the
     * system user id.
     */
    void storeClientInfoWorkstation(long workstationID, String clientInfo, long sysUserID, int clientType) throws ServerArchipelException;
    boolean isWorkstationCodeValid(String workstationCode) throws ServerArchipelException;
    boolean isContainerTracking(String workstationCode) throws ServerArchipelException;

    List<Workstation> getServicedWorkstations(long workstationID) throws ServerArchipelException;
    ReportServerCluster getSpecificReportServerCluster(String cluster) throws ServerArchipelException;
    /**
     * Takes a workstation barcode string together with printer and paper type codes, rather than a
     * workstation id.
     */
    PAPrinterDTO getPrintingAndProcessingInfo( String workstationBarcode, String printerCode, String paperTypeCode) throws ServerArchipelException;

    boolean existsLabelPrinterForCurtains(long workstationID) throws ServerArchipelException;
	/**
	 * Receives a DTOInwatecValidationInfo alongside the workstation code and returns one of the
	 * same type.
	 */
	DTOInwatecValidationInfo getWorkstationInfoForInwatec(String workstationCode, DTOInwatecValidationInfo DTOValidInfo) throws ServerArchipelException;
	boolean hasLabelPrinterInWorkstation(long workstationId) throws ServerArchipelException;
    String getLocalPrintServerDetailsForWS(long workstationID) throws ServerArchipelException;
    List<WorkstationDTO> getAllWorkstationsForLogin() throws ServerArchipelException;
    /**
     * Like getPrintingAndProcessingInfo it takes printer and paper type codes, but keys on a
     * workstation id and returns an MSLPrintingInfoResponseDTO.
     */
    MSLPrintingInfoResponseDTO getPrintingInfoForMSL(long workstationID, String printerTypeCode, String paperTypeCode) throws ServerArchipelException;
}
