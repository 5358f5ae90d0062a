/*
 * Serves the requests of the packing assistant mobile app. Each public method first calls
 * initialChecks, which finds the plant from the device's plant code, reloads plant settings and
 * module flags into this instance's fields, and rejects the call when the packing assistant module
 * is off or the app version is not compatible. The methods then read or update packing notes,
 * their lines, containers and route controls through the data-access fields, and return a DTO
 * whose error code is "OK" on success. Errors the app must handle are mostly thrown as
 * WebServicesException with a code, while a few mismatches come back as an error code in the
 * response. The bean is prototype-scoped and its plant and setting fields are overwritten on every
 * call, so initialChecks must run before any code reads them.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanProceduresHelper;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDSystemUserAppDefaults;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PAContainerDTO;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDayDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAPlantDepartmentDTO;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingAssistantMobileWS implements IPackingAssistantMobileWS, MethodObject {

  // dal objects
  private IPDSystemUserAppDefaults pdSystemUserAppDefaults;

  private IPDPlant pdPlant;

  private IPDPlantDepartment pdPlantDepartment;

  private IPDPackingNote pdPackingNote;

  private IPDPackingNoteLine pdPackingNoteLine;

  private IPDContainer pdContainer;

  private IPDWorkstation pdWorkstation;

  private IPDPackingNoteContainer pdPackingNoteContainer;

  private IPDRouteControl pdRouteControl;

  private IPDDeliveryVariations pdDeliveryVariations;

  /**
   * Used only by processDeliveryNote to run delivery note processing for a packing note against
   * the current plant.
   */
  private DeliveryService deliveryService;

  // plant configuration variables
  private String settingsPasswordPA;
  /**
   * Read from FINALIZEDNWITHOUTLINES; completePackingNote acts on the values 1 and 2, and any
   * other value skips its emptiness pre-check. If the read fails the field keeps its earlier
   * value, which is 0 on a fresh instance.
   */
  private int finalizeDNwithoutLines;

  /**
   * Both module flags are refreshed for the current plant by getConfiguration on every call;
   * hasPAAndroidModule gates every request in checkCompabilityAndModules.
   */
  private boolean hasPAAndroidModule;
  private boolean hasUniqueBundleModule;

  /**
   * Set by getPlant on every request and read by the setting getters, so it is only valid after
   * initialChecks.
   */
  protected Plant plant;

  /**
   * {@inheritDoc}
   */
  @Override
  public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo)
      throws Exception {
    initialChecks(mobileDeviceInfo);

    PALoginResponseDTO paResponse = new PALoginResponseDTO();
    // The user is looked up by the mobile user name sent with the device info; a null result means
    // no packing assistant data for that user.
    PASystemUserDTO paSystemUserDTO =
        pdSystemUserAppDefaults.getSystemUserPackingAssistantInfo(mobileDeviceInfo.getMobileUser());

    if (paSystemUserDTO == null) {
      throw new WebServicesException("ERR_LOGIN_005");
    }

    // With parked packing notes allowed, a user whose employee id is zero or negative is refused,
    // because parking and taking over notes writes this employee id onto the packing note.
    if (isSSAllowParkedPackNote() && paSystemUserDTO.getEmployeeID() <= 0) {
      throw new WebServicesException("ERR_LOGIN_013");
    }

    // get the configuration list
    PAMobileExportConfiguration paConfig = Main.getBean(PAMobileExportConfiguration.class);

    // set the information on the data transfer object
    paResponse.setConfigurationList(paConfig.exportConfigurationInfo(plant));
    paResponse.setPaSystemUserDTO(paSystemUserDTO);
    // The department list is restricted to the resolved plant's id, so it depends on the plant
    // code the device sent.
    paResponse.setPlantDeparmentList(pdPlantDepartment.getAllPlantDepartmentsForPA(plant.getID()));
    paResponse.setSettingsPasswordPA(settingsPasswordPA);
    // The server version is sent alongside the configuration so the app can compare versions after
    // login.
    paResponse.setAbsVersionNumber(AppServer.getInstance().getServerVersion(false, false));
    paResponse.setErrorCode("OK");

    return paResponse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo,
      PAPackingNScanRequestDTO packingNScanRequestDTO) throws Exception {
    initialChecks(mobileDeviceInfo);

    // The scanned value is first tried as a packing note number; a null result leads to the
    // container fallback below.
    PAPackingNScanResponseDTO paResponse =
        pdPackingNote.getPackingNoteInfoForScanPA(packingNScanRequestDTO.getPNNumberOrContainerID());

    if (paResponse == null) { // packing note does not exist
      // Container scanning is chosen by the request flag; without it an unknown value fails with
      // ERR_PN_001.
      if (packingNScanRequestDTO.isAllowScanContainers()) {
        PAContainerDTO paContainerDTO = validateAndGetContainer(packingNScanRequestDTO);
        paResponse = new PAPackingNScanResponseDTO();

        // A department mismatch is returned rather than thrown, and the response carries the
        // container's own department id instead of the requested one.
        if (packingNScanRequestDTO.getPlantDepartmentID() != paContainerDTO
            .getPNPlantDepartmentID()) {
          paResponse.setErrorCode("ERR_CT_005");
          paResponse.setPlantDepartmentID(paContainerDTO.getPNPlantDepartmentID());
          return paResponse;
        }

        paResponse.setDnTimestamp(paContainerDTO.getDnTimestamp());
        paResponse.setNoteNumber(paContainerDTO.getLastNoteNumber());
        paResponse.setStatus(paContainerDTO.getPnStatus());
        paResponse.setEmployeeName(paContainerDTO.getEmployeeName());
        // packingNote=false tells the app that the value matched a container, and the note data
        // comes from that container's last note.
        paResponse.setPackingNote(false);
        paResponse.setErrorCode("OK");

        return paResponse;
      }

      throw new WebServicesException("ERR_PN_001");

    } else if ("30".equals(paResponse.getStatus())) {
      throw new WebServicesException("ERR_PN_002");

    } else if ("40".equals(paResponse.getStatus())) {
      throw new WebServicesException("ERR_PN_003");

    } else if ("60".equals(paResponse.getStatus())) {
      throw new WebServicesException("ERR_PN_004");

    } else if (paResponse.getPlantDepartmentID() != packingNScanRequestDTO.getPlantDepartmentID()) {
      paResponse.setPackingNote(true);
      paResponse.setErrorCode("ERR_PN_005");
      return paResponse;
    }

    paResponse.setDnContainerScan(getSSDnContainerScan());
    paResponse.setPackingNote(true);

    // An error code already set by getPackingNoteInfoForScanPA is kept; only an empty or null one
    // becomes "OK".
    if (paResponse.getErrorCode() == null || paResponse.getErrorCode().isEmpty()) {
      paResponse.setErrorCode("OK");
    }

    return paResponse;
  }

  /**
   * scan a container, validate and return it
   */
  private PAContainerDTO validateAndGetContainer(PAPackingNScanRequestDTO packingNScanRequestDTO)
      throws Exception {
    // Checks run in order, and the first failure decides the error code: unknown container, last
    // note number 0, note status other than "20", then the date window.
    PAContainerDTO paContainerDTO = pdContainer.getContainerForPA(packingNScanRequestDTO.getPNNumberOrContainerID());

    if (paContainerDTO == null) {
      throw new WebServicesException("ERR_CT_001");
    }
    if (paContainerDTO.getLastNoteNumber() == 0) {
      throw new WebServicesException("ERR_CT_002");
    }
    if (!"20".equals(paContainerDTO.getPnStatus())) {
      throw new WebServicesException("ERR_CT_003");
    }
    // compareSQLDates is applied to both dates against today's truncated date; a result of 1 for
    // the active date or -1 for the inactive date rejects the container, and scanContainerTracking
    // repeats the same test.
    if (ABSDateUtils.compareSQLDates(paContainerDTO.getDateActive(), ABSDateUtils.getTruncSysdate()) == 1
        || ABSDateUtils.compareSQLDates(paContainerDTO.getDateInactive(), ABSDateUtils.getTruncSysdate()) == -1) {
      throw new WebServicesException("ERR_CT_004");
    }

    return paContainerDTO;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo,
      PAPackingDepartmentListDTO packingDepartmentListDTO) throws WebServicesException {
    initialChecks(mobileDeviceInfo);

    PAPackingDepartmentListDTO paResponse = new PAPackingDepartmentListDTO();
    List<PAPlantDepartmentDTO> plantDepartmentListResponse = new ArrayList<PAPlantDepartmentDTO>();

    try {
      // Each department is checked separately and changed in place, so one invalid workstation
      // code marks only that entry with ERR_WS_001 and the rest of the list is still returned.
      for (PAPlantDepartmentDTO packingDept : packingDepartmentListDTO.getPackingDepartmentList()) {
        if (pdWorkstation.isWorkstationCodeValid(packingDept.getWorkstationCode())) {
          packingDept.setErrorCode("OK");
          // Container tracking is only looked up for valid workstation codes; invalid entries keep
          // whatever value the app sent.
          packingDept.setContainerTracking(pdWorkstation.isContainerTracking(packingDept.getWorkstationCode()));
        } else {
          packingDept.setErrorCode("ERR_WS_001");
        }
        plantDepartmentListResponse.add(packingDept);
      }
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      paResponse.setErrorCode("-999");
      return paResponse;
    }

    paResponse.setErrorCode("OK");
    paResponse.setPackingDepartmentList(plantDepartmentListResponse);
    return paResponse;

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo,
      PAContainerTrackingDTO paContainerTrackingRequest) throws Exception {
    initialChecks(mobileDeviceInfo);

    // An unknown container primary id ends the call with ERR_CT_001 before any date or packing
    // note check.
    Container container = getContainer(paContainerTrackingRequest);

    if (ABSDateUtils.compareSQLDates(container.getDateActive(), ABSDateUtils.getTruncSysdate()) == 1
        || ABSDateUtils.compareSQLDates(container.getDateInactive(), ABSDateUtils.getTruncSysdate()) == -1) {
      throw new WebServicesException("ERR_CT_004");
    }

    // An unknown packing note number ends the call with ERR_PN_001, after the container has
    // already passed its date check.
    PackingNote packingNote = getPackingNote(paContainerTrackingRequest);

    // make connection between container and packing note
    if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(packingNote.getID(), container.getID())) {
      PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
      setPackingNoteContainerInfo(container, packingNoteContainer, packingNote);
      pdPackingNoteContainer.create(packingNoteContainer);
    }

    PAContainerTrackingDTO paResponse = new PAContainerTrackingDTO();
    paResponse.setErrorCode("OK");

    return paResponse;
  }

  /**
   * loads a container by its primary id
   */
  private Container getContainer(PAContainerTrackingDTO paContainerTrackingRequest)
      throws WebServicesException, ServerArchipelException {
    // getIDByCode reports a missing code with ExhaustedResultSetException, which is turned into
    // the container error; -1 is only the initial value and is never used as an id.
    long containerID = -1;
    try {
      containerID = HelperService.getIDByCode("CONTAINER", "PRIMARYID", "CONTAINER_ID",
          paContainerTrackingRequest.getContainerPrimaryID());
    } catch (ExhaustedResultSetException erse) {
      throw new WebServicesException("ERR_CT_001");
    }
    Container container = new Container(containerID);
    pdContainer.loadInfo(container);
    return container;
  }

  /**
   * loads a packing note object by its number
   */
  private PackingNote getPackingNote(PAContainerTrackingDTO paContainerTrackingRequest)
      throws WebServicesException, ServerArchipelException {
    // Same lookup pattern as getContainer, keyed by NOTENUMBER, with a missing note turned into
    // ERR_PN_001.
    long packingNoteID = -1;
    try {
      packingNoteID = HelperService.getIDByCode("PACKINGNOTE", "NOTENUMBER", "PACKINGNOTE_ID",
          paContainerTrackingRequest.getPackingNote());
    } catch (ExhaustedResultSetException erse) {
      throw new WebServicesException("ERR_PN_001");
    }
    PackingNote packingNote = new PackingNote(packingNoteID);
    pdPackingNote.loadInfo(packingNote);
    return packingNote;
  }

  /**
   * sets packing note's container relationship info
   */
  private void setPackingNoteContainerInfo(Container container, PackingNoteContainer packingNoteContainer,
      PackingNote packingNote) throws ServerArchipelException {
    // The sequence number is the next free one for this packing note, so the containers of one
    // note are numbered in the order they are linked.
    packingNoteContainer.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(packingNote.getID()));
    packingNoteContainer.setContainerType(container.getContainerType());
    packingNoteContainer.setPackingNoteID(packingNote.getID());
    packingNoteContainer.setContainer(container);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO)
      throws Exception {
    initialChecks(mobileDeviceInfo);

    // The days-to-show setting is passed into the lookup and becomes 0 when it cannot be read.
    PAPackingNoteDTO paResponse = pdPackingNote.getPackingNoteInfoForPASA(packingNoteDTO.getNoteNumber(), getSSPaDayToShow());

    // The two settings are added so the app can enable parking and pick the short count entry mode
    // from this one response.
    paResponse.setSsAllowParkedPackNote(isSSAllowParkedPackNote());
    paResponse.setSsEnterShortCountType(getSSPaEnterShortCountType());

    paResponse.setErrorCode("OK");
    return paResponse;
  }

  /**
   * update packing note status to indicate packing has started
   *
   * @throws ServerArchipelException
   */
  private void setNewPackingNoteInProgress(final long packingNoteID) throws ServerArchipelException {
    // Status ids depend on the session locale, so both the current status and the target are
    // resolved through AppServer instead of compared as raw codes.
    long pnStatus = pdPackingNote.getPackingNoteStatus(packingNoteID);
    long statusNew = AppServer.getInstance().getStatusID("PN", "10", AppServer.getCurrentSession().getLocale());

    // check status is new
    if (pnStatus == statusNew) {
      long statusInProgress = AppServer.getInstance().getStatusID("PN", "20",
          AppServer.getCurrentSession().getLocale());

      pdPackingNote.updatePackingNoteStatus(packingNoteID, statusInProgress);
      pdPackingNote.updatePackingNoteLinesDeliveredAmount(packingNoteID, 0);
    }
  }

  /**
   * Guard called before any write, so a note outside the new or in-progress states is rejected
   * with ERR_PN_006 and left unchanged.
   */
  private void checkPackingNoteStatusIsNewOrInProgress(final long pnID)
      throws WebServicesException, ServerArchipelException {
    if (!pdPackingNote.isPackingNoteNewOrInProgress(pnID)) {
      throw new WebServicesException("ERR_PN_006");
    }
  }

  /**
   * Updates the employee on the packing note
   *
   * @throws ServerArchipelException
   */
  private void setEmployeeOnPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, final long packingNoteID)
      throws ServerArchipelException {
    // Re-reads the calling user from the device info so the note gets the employee of whoever sent
    // this request.
    PASystemUserDTO paSystemUserDTO =
        pdSystemUserAppDefaults.getSystemUserPackingAssistantInfo(mobileDeviceInfo.getMobileUser());

    pdPackingNote.updateEmployeeID(packingNoteID, paSystemUserDTO.getEmployeeID());

    // Clears PARKEDBYEMPLOYEE_ID, so taking over a note through this method also unparks it.
    pdPackingNote.updateColumn("PACKINGNOTE", "PARKEDBYEMPLOYEE_ID", packingNoteID, null, 2);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo,
      PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) throws Exception {
    initialChecks(mobileDeviceInfo);

    // The order matters: status guard, then employee, then the status move with its amount reset,
    // and only then the line update, so a first update to a new note zeroes all lines before this
    // line's quantity is written.
    checkPackingNoteStatusIsNewOrInProgress(updatePnlDeliveredQtyDTO.getPnID());

    setEmployeeOnPackingNote(mobileDeviceInfo, updatePnlDeliveredQtyDTO.getPnID());
    setNewPackingNoteInProgress(updatePnlDeliveredQtyDTO.getPnID());

    // Whether the line is COG is read before the updates and passed as !isCOG to
    // updateDeliveredQty, which controls the delivered amount update for COG lines.
    boolean isCOG = pdPackingNoteLine.isPNLForCog(updatePnlDeliveredQtyDTO.getPackingNoteLineID());

    // update auxiliary status
    pdPackingNoteLine.updateColumn(PackingNoteLine.class.getSimpleName(), "AUXILIARYSTATUS",
        updatePnlDeliveredQtyDTO.getPackingNoteLineID(), updatePnlDeliveredQtyDTO.getAuxiliaryStatus());

    // update delivered amount if PNL is not COG
    pdPackingNoteLine.updateDeliveredQty(!isCOG, updatePnlDeliveredQtyDTO.getUpdatedDeliveredQty(),
        updatePnlDeliveredQtyDTO.getPackingNoteLineID(), false);

    PAUpdatePNLDeliveredQtyDTO paResponse = new PAUpdatePNLDeliveredQtyDTO();
    paResponse.setErrorCode("OK");
    return paResponse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo,
      PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws Exception {
    initialChecks(mobileDeviceInfo);

    checkPackingNoteStatusIsNewOrInProgress(uniqueItemPool.getPnID());

    setEmployeeOnPackingNote(mobileDeviceInfo, uniqueItemPool.getPnID());
    setNewPackingNoteInProgress(uniqueItemPool.getPnID());

    PAUniqueItemPoolValidationAndProcessingDTO paResponse = new PAUniqueItemPoolValidationAndProcessingDTO();

    // The bundle scanner is always created and initialised, even without the unique bundle module,
    // because isBundleInValidRange is asked on it.
    PAUniqueBundleScan paUniqueBundleScan = Main.getBean(PAUniqueBundleScan.class);
    paUniqueBundleScan.initComponents(uniqueItemPool);

    // a bundle validation result that carries an error code is returned as is
    if (hasUniqueBundleModule && paUniqueBundleScan.isBundleInValidRange()) {
      paResponse = paUniqueBundleScan.validateUniqueBundle();
      if (paResponse.getErrorCode() != null)
        return paResponse;
    }

    else {
      PAUniqueItemPoolScan paUniqueItemPoolScan = Main.getBean(PAUniqueItemPoolScan.class);
      paUniqueItemPoolScan.initComponents(uniqueItemPool, plant);

      ScanProceduresHelper scanProceduresHelper = Main.getBean(ScanProceduresHelper.class);
      // The scan helper is initialised with null before being handed to the item pool validation.
      scanProceduresHelper.initialize(null);
      paUniqueItemPoolScan.validateAndProcessIDCode(scanProceduresHelper);
    }

    paResponse.setErrorCode("OK");
    return paResponse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn)
      throws Exception {
    initialChecks(mobileDeviceInfo);

    // With a parked-by employee id of -999 the note is updated directly and no park sheet printer
    // is looked up.
    if (pn.getParkedByEmployeeId() == -999) {
      pdPackingNote.updatePackingNoteParkedBy(pn);
    } else {
      if (pn.isPrintParkSheet()) {
        // The report name is the part of "ParkedNote.rpt" before the dot, i.e. "ParkedNote",
        // looked up for the sent workstation under the PackingAssistantAndroid application.
        PAPrinterDTO paPrinterDTO =
            pdWorkstation.getPrintingAndProcessingInfo(pn.getPaPrinterDTO().getWorkstationCode(), "PackingAssistantAndroid",
                "ParkedNote.rpt".split("\\.")[0]);
        if (paPrinterDTO == null) {
          throw new WebServicesException("ERR_WS_001");
        }
        // The two branches differ only in order: on the second call the note is updated before the
        // printer info is attached to the DTO, on the first call after it.
        if (pn.isCalledSecondTime()) {
          pdPackingNote.updatePackingNoteParkedBy(pn);
          pn.setPaPrinterDTO(paPrinterDTO);
        } else {
          pn.setPaPrinterDTO(paPrinterDTO);
          pdPackingNote.updatePackingNoteParkedBy(pn);
        }
      } else {
        pdPackingNote.updatePackingNoteParkedBy(pn);
      }
    }
    // The move to in-progress runs in every branch, using the id from the DTO.
    setNewPackingNoteInProgress(pn.getId());

    // set the current employee on the packing note if it is not parked
    if (pn.getParkedByEmployeeId() == -999) {
      PackingNote packingNote = pdPackingNote.getPackingNoteByNumber(pn.getNoteNumber());
      setEmployeeOnPackingNote(mobileDeviceInfo, packingNote.getID());
    }

    pn.setErrorCode("OK");
    return pn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo,
      PAContainerTrackingDTO paContainerTrackingRequest) throws Exception {
    initialChecks(mobileDeviceInfo);

    // Counted by the packing note number sent in the tracking request, not by packing note id.
    PANumberOfContainersDTO numberOfContainersDTO =
        pdPackingNoteContainer.getNumberOfContainersForPackingNote(paContainerTrackingRequest.getPackingNote());

    numberOfContainersDTO.setErrorCode("OK");

    return numberOfContainersDTO;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO)
      throws WebServicesException, ServerArchipelException {
    initialChecks(mobileDeviceInfo);

    checkPackingNoteStatusIsNewOrInProgress(paProcessPNDTO.getPackingNoteID());

    // Pre-check: with setting 1 an empty note is always refused; with setting 2 an empty note is
    // refused only when no negative delivery variation is linked. Example: setting 2, empty note
    // with a negative variation passes on.
    if ((this.finalizeDNwithoutLines == 1 && pdPackingNoteLine.isPackingNoteEmpty(paProcessPNDTO.getPackingNoteID()))
        || (this.finalizeDNwithoutLines == 2
            && pdPackingNoteLine.isPackingNoteEmpty(paProcessPNDTO.getPackingNoteID())
            && !pdDeliveryVariations.isNegativeDeliveryVariationLinkedToPN(paProcessPNDTO.getPackingNoteID())))
      throw new WebServicesException("ERR_PN_007");

    // Printer and processing info for the "DeliveryNote" report at the sent workstation; without
    // it the request fails with ERR_WS_001 before anything is processed.
    PAPrinterDTO paPrinterDTO =
        pdWorkstation.getPrintingAndProcessingInfo(paProcessPNDTO.getPaPrinterDTO().getWorkstationCode(),
            "PackingAssistantAndroid", "DeliveryNote.rpt".split("\\.")[0]);
    if (paPrinterDTO == null) {
      throw new WebServicesException("ERR_WS_001");
    }

    PAProcessPNDTO paResponse = new PAProcessPNDTO();

    // A second call always processes the note; on the first call the mode decides: 1 processes
    // only with a nonzero local print server id, 2 always, and any other mode only returns the
    // printer info.
    if (paProcessPNDTO.isCalledSecondTime()) {
      processDeliveryNote(paProcessPNDTO);
    } else {
      switch (paPrinterDTO.getDelNotePrintAndProcess()) {
        case 1:
          if (paPrinterDTO.getLocalPrintServerID() != 0) {
            processDeliveryNote(paProcessPNDTO);
          }
          break;
        case 2:
          processDeliveryNote(paProcessPNDTO);
          break;
        default:
          break;
      }
    }
    paResponse.setPaPrinterDTO(paPrinterDTO);

    // Post-check on the note after processing: an empty note gets ERR_PN_007 in the response
    // unless setting is 2, a negative variation is linked and the to-be-delivered sum is not above
    // 0. Example: setting 0 and an empty note pass the pre-check, are processed, then get
    // ERR_PN_007.
    if (pdPackingNoteLine.isPackingNoteEmpty(paProcessPNDTO.getPackingNoteID())
        && (this.finalizeDNwithoutLines != 2 || !pdDeliveryVariations.isNegativeDeliveryVariationLinkedToPN(paProcessPNDTO.getPackingNoteID())
            || pdPackingNoteLine.getSumOfToBeDeliveredAmountForPackingNoteID(paProcessPNDTO.getPackingNoteID()) > 0))
      paResponse.setErrorCode("ERR_PN_007");
    else
      paResponse.setErrorCode("OK");

    return paResponse;
  }

  /**
   * process delivery note
   *
   * @throws WebServicesException
   */
  private void processDeliveryNote(PAProcessPNDTO paProcessPNDTO) throws ServerArchipelException, WebServicesException {
    PackingNote packingNote = new PackingNote(paProcessPNDTO.getPackingNoteID());

    // Sets AUXILIARYSTATUS to 0 on the lines whose PACKINGNOTE_ID is this note before the note is
    // loaded and processed.
    pdPackingNoteLine.updateColumn(PackingNoteLine.class.getSimpleName(), "PACKINGNOTE_ID", packingNote.getID(), "AUXILIARYSTATUS", 0, 0);

    // The note is loaded only after the line reset, so processing sees its full data.
    pdPackingNote.loadInfo(packingNote);

    try {
      // Any exception from delivery processing reaches the app only as ERR_PN_008.
      deliveryService.processDeliveryNote(null, packingNote, plant, false, true);
    } catch (Exception e) {
      throw new WebServicesException("ERR_PN_008");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO paDeliveryDaysRequest)
      throws WebServicesException, ServerArchipelException {
    initialChecks(mobileDeviceInfo);

    PADeliveryDaysDTO paResponse = new PADeliveryDaysDTO();

    // Delivery days are selected only by the department id from the request.
    List<PADeliveryDayDTO> deliveryDayList = pdPackingNote.getDeliveryDaysForPA(paDeliveryDaysRequest.getPlantDepartmentID());

    paResponse.setDeliveryDayList(deliveryDayList);
    paResponse.setErrorCode("OK");
    return paResponse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO paRouteControlListRequest)
      throws WebServicesException, ServerArchipelException {
    initialChecks(mobileDeviceInfo);

    PARouteControlListDTO paResponse = new PARouteControlListDTO();

    // Route controls are filtered by the requested department and delivery date.
    List<PARouteControlDTO> routeControlList =
        pdRouteControl.getRouteControlListForPA(paRouteControlListRequest.getPlantDepartmentID(), paRouteControlListRequest.getDeliveryDate());

    paResponse.setRouteControlList(routeControlList);
    // The amber and red deadline settings are sent with the list; each is 0 when it cannot be
    // read.
    paResponse.setPaAmberWarningDeadlineSS(getSSPaAmberWarningDeadline());
    paResponse.setPaRedWarningDeadlineSS(getSSPaRedWarningDeadline());

    paResponse.setErrorCode("OK");
    return paResponse;
  }

  /**
   * basic checks to be done for each web request
   */
  private void initialChecks(DTOMobileDeviceInfo mobileDeviceInfo) throws WebServicesException {
    // Plant and settings are loaded before the checks, because the module flag tested there is set
    // by getConfiguration.
    initializeComponents(mobileDeviceInfo);
    checkCompabilityAndModules(mobileDeviceInfo);
  }

  /**
   * gets the plant by plant code passed in WS call and gets plant configuration
   */
  private void initializeComponents(DTOMobileDeviceInfo mobileDeviceInfo) throws WebServicesException {
    getPlant(mobileDeviceInfo.getPlantCode());
    getConfiguration(plant);
  }

  /**
   * gets the plant by plant code
   */
  private void getPlant(String plantCode) throws WebServicesException {
    // Any failure, an unknown code or a failed load, is reported as ERR_LOGIN_002.
    try {
      long plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);

      this.plant = new Plant(plantId);
      pdPlant.loadInfo(this.plant);
    } catch (Exception e) {
      throw new WebServicesException("ERR_LOGIN_002"); // invalid plant code
    }
  }

  /**
   * gets plant configuration settings and modules
   */
  private void getConfiguration(Plant plant) {
    // Each setting is read in its own try, so one failed read does not stop the others and leaves
    // that field with its earlier value.
    try {
      settingsPasswordPA = AppServer.getInstance().getStringSettingValue(plant, "SETTINGSPASSWORDPA");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }

    try {
      finalizeDNwithoutLines = AppServer.getInstance().getIntSettingValue(plant, "FINALIZEDNWITHOUTLINES");
    } catch (Exception e) {
      // Unlike the other setting reads here, this failure goes to ExceptionHandler.handle instead
      // of log-only handling.
      ExceptionHandler.handle(e);
    }

    // Module flags are looked up by plant code, not by plant id.
    hasPAAndroidModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.PACKINGASSISTANTANDROID);
    hasUniqueBundleModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.UNIQUEBUNDLES);
  }

  /**
   * Checks wether or not there is a module for packing assistant and if it is android compatible
   */
  private void checkCompabilityAndModules(DTOMobileDeviceInfo mobileDeviceInfo) throws WebServicesException {
    // mobile module and correct compatibility needed for packing assistant
    if (!hasPAAndroidModule) {
      // The module check comes first, so a plant without the module reports ERR_LOGIN_011 whatever
      // the app version.
      throw new WebServicesException("ERR_LOGIN_011"); // Packing assistant module is not active for the specified plant.
    } else if (!Version.isAndroidAppVersionCompatible(MobileAppCode.PA, mobileDeviceInfo.getAppVersion())) {
      throw new WebServicesException("998");
    }

  }

  /**
   * gets SS value for the "Allow parked packing notes" setting
   */
  private boolean isSSAllowParkedPackNote() {
    try {
      // A plant-scoped setting; a failed read logs and counts as not allowed.
      return AppServer.getInstance().getBooleanSettingValue(plant, "PAALLOWEDPARKEDPACKNOTE");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return false;
    }
  }

  /**
   * gets SS value for the delivery note container scan setting
   */
  private int getSSDnContainerScan() {
    try {
      // A plant-scoped setting read for the plant loaded by initialChecks; 0 on failure.
      return AppServer.getInstance().getIntSettingValue(plant, "DNCONTAINERSCAN");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return 0;
    }
  }

  /**
   * gets SS value for the enter short count type setting
   */
  private int getSSPaEnterShortCountType() {
    try {
      // Read without a plant argument, unlike the plant-scoped getters above; 0 on failure.
      return AppServer.getIntSettingValue("PAENTERSHORTCOUNTTYPE");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return 0;
    }
  }

  /**
   * gets SS value for the days to show setting
   */
  private int getSSPaDayToShow() {
    try {
      return AppServer.getIntSettingValue("PADAYTOSHOW");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return 0;
    }
  }

  /**
   * Amber deadline setting for the route control list, read without a plant argument; 0 on
   * failure.
   */
  private int getSSPaAmberWarningDeadline() {
    try {
      return AppServer.getIntSettingValue("PAAMBERWARNINGDEADLINE");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return 0;
    }
  }

  /**
   * Red deadline setting for the route control list, read the same way; 0 on failure.
   */
  private int getSSPaRedWarningDeadline() {
    try {
      return AppServer.getIntSettingValue("PAREDWARNINGDEADLINE");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return 0;
    }
  }

  /**
   * gets SS value for the pack order setting
   */
  private int getPackOrderSetting() {
    // The pack order value passed to getNextPackingNoteForPA; 0 when it cannot be read.
    try {
      return AppServer.getIntSettingValue("PAPACKORDER");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      return 0;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo,
      PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser) throws Exception {
    initialChecks(mobileDeviceInfo);

    // The next note is chosen by the data layer from the selected route control, the user and the
    // pack order setting.
    PAPackingNoteDTO paResponse = pdPackingNote.getNextPackingNoteForPA(selectedRouteControl, systemUser, getPackOrderSetting());

    paResponse.setErrorCode("OK");
    return paResponse;
  }

  /**
   * Marks a packing note line with AUXILIARYSTATUS 1; unlike the other line updates it does no
   * packing note status guard, employee update or status move.
   */
  @Override
  public PAFullyShortUniqueItemDTO fullyShortUniqueItem(final DTOMobileDeviceInfo mobileDeviceInfo, final PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO)
      throws WebServicesException, ServerArchipelException {
    initialChecks(mobileDeviceInfo);

    // update auxiliary status
    pdPackingNoteLine.updateColumn(PackingNoteLine.class.getSimpleName(),
        "AUXILIARYSTATUS", paFullyShortUniqueItemDTO.getPackingNoteLineID(), 1);

    PAFullyShortUniqueItemDTO response = new PAFullyShortUniqueItemDTO();
    response.setErrorCode("OK");

    return response;
  }

}
