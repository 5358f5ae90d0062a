/*
 * Does the packing work behind the Inwatec REST calls: reading the priority list, validating and
 * applying a packing status change, and printing the matching reports. A status change first runs
 * blocking validations that fill a DTOInwatecValidationInfo cache. It then loads plant system
 * settings into fields and runs non-blocking validations, which record a validation code on the
 * result instead of throwing. For status 2 with code 0, it creates the container record, processes
 * the packing note and generates a consignment note. printReports later reads that result. The
 * setting fields are instance state, so readSystemSettings must run before validateWeight or the
 * export code in the print methods reads them.
 */
package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteProcessor;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.inwatec.DTOPackingNoteInfoForContainterStickerInAdvance;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;
import obvatia.util.ExceptionHandler;
import obvatia.util.PropertiesChecked;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each Main.getBean call hands out a new instance, so settings read in one
 * call are not visible to an instance fetched later.
 */
@Service
@Scope("prototype")
public class InwatecProcessing implements MethodObject {

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDPackingNoteLine pdPackingNoteLine;
	private DeliveryService deliveryService;
	private IPDReportParam pdReportParam;
	private IPDWorkstation pdWorkstation;
	private IPDLanguage pdLanguage;
	private IPDConsignmentNote pdConsignmentNote;
	/**
	 * Allowed deviation of the measured gross weight, in percent of the expected weight; a value
	 * of 5 accepts anything within plus or minus 5 percent.
	 */
	private float ssWEIGHTDEVIATIONPERC;//system setting
	private String ssPDFEXPORTPATH; //system setting
	private int ssEMAILPDFPREFIX; //system setting

	/**
***********************************************************************
	* Get packing priority list
***********************************************************************
	*/
	public String getPackingPriorityList(String plantCode, String packingDepartmetCode) throws ServerArchipelException {
		// The validator turns the plant and department codes into the plant department ID that the
		// priority query needs.
		InwatecValidator inwatecValidator = Main.getBean(InwatecValidator.class);
		DTOInwatecValidationInfo dtoInwatecValidationInfo = inwatecValidator.createDTOInwatecValidationInfo(plantCode,
				packingDepartmetCode);
		return (pdPackingNote.getPackingPriorityList(dtoInwatecValidationInfo.getPlantDepartmentID()));
	}

	/**
***********************************************************************
	* Set packing status
	* validate, then change the external status and process the packing note
***********************************************************************
	*/
	public DTOPackingNoteProcessResult setPackingStatus(DTOPackingNoteInwatecRequest dtoPackingRequest)
			throws ServerArchipelException {
		InwatecValidator inwatecValidator = Main.getBean(InwatecValidator.class);
		// Blocking validations come first because their IDs (plant, packing note, workstation) are
		// needed by everything after, including the settings lookup on the next line.
		DTOInwatecValidationInfo inwatecValidationInfo = this.doBlockingValidations(dtoPackingRequest, inwatecValidator);
		this.readSystemSettings(inwatecValidationInfo.getPlantID(), dtoPackingRequest.getPlantCode());

		/*
		 * First do basic packing status change validation and check the transport item/container and weight.
		 */
		DTOPackingNoteProcessResult dtoResult = this.doNonBlockingValidations(dtoPackingRequest, inwatecValidationInfo,
				inwatecValidator);
		/*
		 * Change the status to the requested packing note status.
		 * When packed, create the packing note container, process the packing note and generate the consignment note.
		 */

		if (dtoResult.getValidationCode() == 0) {
			// Only status 2 (packed) processes the packing note; any other accepted status just
			// has its external status stored below.
			if (2 == dtoPackingRequest.getPackingStatus())
				dtoResult = this.processPackingNote(inwatecValidationInfo, dtoResult);
			// The external status is written after processing, so for status 2 it is only set once
			// the container, packing note processing and consignment note steps have returned
			// without throwing.
			this.updatePackingNoteExternalStatus(inwatecValidationInfo.getPackingNoteID(), inwatecValidationInfo
					.getExternalPackingStatus());
		}
		else {
			// Code 1 is set only by the weight check, which runs after the container was resolved,
			// so a container is available here; it is still recorded with the measured weight.
			// Every non-zero code, including 4 for a negative weight and codes from the validator,
			// leaves the external status at 3.
			if ((dtoResult.getValidationCode() == 1)) //If weight invalid then assign the current container to packing note
				this.createPackingNoteContainer(inwatecValidationInfo);
			/*
			 * update packing note external status to warning if any validation failed
			 */
			this.updatePackingNoteExternalStatus(inwatecValidationInfo.getPackingNoteID(), 3);
		}
		return (dtoResult);
	}

	/**
	 * Each lookup result is stored back into the cache object, so later validations and processing
	 * read plant, workstation, packing note, status and weight from one place.
	 */
	private DTOInwatecValidationInfo doBlockingValidations(DTOPackingNoteInwatecRequest dtoPackingRequest,
			InwatecValidator inwatecValidator) throws ServerArchipelException {
		/* this is the Inwatec validation object, a data cache useable by subsequent validations */
		DTOInwatecValidationInfo inwatecValidationInfo = inwatecValidator.createDTOInwatecValidationInfo(dtoPackingRequest
				.getPlantCode(), dtoPackingRequest.getPackingDepartmentCode());
		/*
		 * Look up the workstationID for the given stationNumber
		 */
		long workstationID = inwatecValidator.getWorkstationID(dtoPackingRequest.getStationNumber(), inwatecValidationInfo);
		inwatecValidationInfo.setWorkstationID(workstationID);
		/*
		 * Look up the packingNoteID for the given packingNoteNumber
		 */
		long packingNoteID = inwatecValidator.getPackingNoteID(dtoPackingRequest.getPackingNoteNumber(), inwatecValidationInfo);
		inwatecValidationInfo.setPackingNoteID(packingNoteID);
		// Copying the requested status and weight into the cache lets the validator and
		// validateWeight work without the request object.
		inwatecValidationInfo.setExternalPackingStatus(dtoPackingRequest.getPackingStatus());
		inwatecValidationInfo.setGrossWeight(dtoPackingRequest.getGrossWeight());
		return (inwatecValidationInfo);
	}

	private DTOPackingNoteProcessResult doNonBlockingValidations(DTOPackingNoteInwatecRequest dtoPackingRequest,
			DTOInwatecValidationInfo inwatecValidationInfo, InwatecValidator inwatecValidator) throws ServerArchipelException {
		// The result wraps the request and carries the validation code that setPackingStatus and
		// printReports branch on.
		DTOPackingNoteProcessResult dtoResult = new DTOPackingNoteProcessResult(dtoPackingRequest);
		/*
		 * Check if the external packing status change is allowed
		 */
		inwatecValidator.validateExternalPackingStatusChange(inwatecValidationInfo, dtoResult);
		// A refused status change returns at once, so the container and weight checks never run
		// and no container is stored in the cache.
		if (dtoResult.getValidationCode() != 0) return (dtoResult); // return if a validation was erroneous

		this.validateTransportItemIDAndGrossWeight(dtoPackingRequest, inwatecValidationInfo, inwatecValidator, dtoResult);
		return (dtoResult);
	}

	private void validateTransportItemIDAndGrossWeight(DTOPackingNoteInwatecRequest dtoPackingRequest,
			DTOInwatecValidationInfo inwatecValidationInfo, InwatecValidator inwatecValidator,
			DTOPackingNoteProcessResult dtoResult) throws ServerArchipelException {
		/*
		 * Only for the packed status: check if transportItemID/container is valid.
		 */
		if (inwatecValidationInfo.getExternalPackingStatus() != 2) return;

		// The container is stored before its code is checked, so the cache holds whatever
		// getContainerInfo returned even when that call set a non-zero code.
		Container container = inwatecValidator.getContainerInfo((dtoPackingRequest.getTransportItemID()), inwatecValidationInfo
				.getExternalPackingStatus(), dtoResult);
		inwatecValidationInfo.setContainer(container);
		if (dtoResult.getValidationCode() != 0) return;

		/*
		 * check that gross weight >= 0
		 */
		if (inwatecValidationInfo.getGrossWeight() < 0) {
			// Code 4 marks a negative gross weight. Zero passes this check and goes on to the
			// deviation check. Code 1 below marks a weight outside the tolerance band.
			dtoResult.setValidationCode((short) 4);
			return;
		}
		/*
		 * check if weight deviation from expected weight too big
		 * => if does not comply send a warning
		 */
		if (!validateWeight(inwatecValidationInfo)) dtoResult.setValidationCode((short) 1);
		return;
	}

	/**
	 * A database failure while storing the status is turned into a REST error carrying
	 * INTERNAL_SERVER_ERROR and the original message.
	 */
	public void updatePackingNoteExternalStatus(long packingNoteID, int externalPackingStatus) throws RestValidationException {
		try {
			pdPackingNote.updateExternalStatus(packingNoteID, externalPackingStatus);
		}
		catch (ServerArchipelException e) {
			throw new RestValidationException(RestApiStatusCode.INTERNAL_SERVER_ERROR, e.getMessage()); // Internal database access problem
		}
	}

	/**
	 * Creates the packing note container, processes the packing note and generates the consignment note.
	 */
	public DTOPackingNoteProcessResult processPackingNote(DTOInwatecValidationInfo inwatecValidationInfo,
			DTOPackingNoteProcessResult dtoResult) throws ServerArchipelException {
		// The container record is written before the packing note is processed, so the processor
		// can see the container with its tare and gross weight.
		this.createPackingNoteContainer(inwatecValidationInfo);
		PackingNote packingNote = this.finalizeDeliveryNote(new PackingNote(inwatecValidationInfo.getPackingNoteID()), new Plant(
				inwatecValidationInfo.getPlantID()));
		// The processed packing note returned by finalizeDeliveryNote, not the ID-only object
		// built above, is used so customer, department and route data are available.
		ConsignmentNote consNote = generateConsignmentNote(packingNote);

		dtoResult.setPackingNote(packingNote);
		dtoResult.setConsNote(consNote);
		return (dtoResult);
	}

	/**
	 * Expected weight is the sum of the packing note lines plus the container tare, and the
	 * measured weight must fall within the percentage band around it, bounds included. Example:
	 * content 40 and tare 10 give 50; with a 5 percent setting the band is 47.5 to 52.5, so 53
	 * fails. With a setting of 0, only an exact match passes.
	 */
	private boolean validateWeight(DTOInwatecValidationInfo inwatecValidationInfo) throws ServerArchipelException {
		double contentWeight = pdPackingNoteLine.getPackingNoteTotalWeight(inwatecValidationInfo.getPackingNoteID());
		double tareWeight = inwatecValidationInfo.getContainer().getTareWeight();
		double totalWeight = contentWeight + tareWeight;
		double minWeight = (100 - ssWEIGHTDEVIATIONPERC) * totalWeight / 100;
		double maxWeight = (100 + ssWEIGHTDEVIATIONPERC) * totalWeight / 100;
		if ((inwatecValidationInfo.getGrossWeight() >= minWeight) && (inwatecValidationInfo.getGrossWeight() <= maxWeight))
			return (true);
		else
			return (false);
	}

	public PackingNote finalizeDeliveryNote(PackingNote pn, Plant p) throws ServerArchipelException {
		// Processing runs with the onSiteInventory flag set to true and with no further context
		// arguments.
		PropertiesChecked processingParameters = new PropertiesChecked(null);
		processingParameters.setBooleanProperty("onSiteInventory", true);
		return Main.getBean(PackingNoteProcessor.class).process(null, pn.getID(), p, null, processingParameters);
	}

	/**
	 * Create/update consignment note
	 * 
	 * @param pn
	 * @return the first generated consignment note, or null if none
	 */
	public ConsignmentNote generateConsignmentNote(PackingNote pn) throws ServerArchipelException {
		// Consignment note level 0 generates nothing. Level 2 limits generation to the packing
		// note's department by passing its number as both range bounds. Any other level passes -1
		// for both.
		if (pn.getCustomer().getConsignmentNoteLevel() == 0) return (null);
		List<ConsignmentNote> listConsNote;
		if (pn.getCustomer().getConsignmentNoteLevel() == 2) {
			long depNumber = pn.getDepartment().getNumber();
			listConsNote =
					deliveryService.generateConsignmentNoteForCustomer(null, pn.getDeliveryDate(), pn.getCustomer(), pn.getRoute(),
							null, depNumber, depNumber, null, null, null, true, pn.getReferenceNumber());
		} else {
			// Only the first consignment note in the returned list goes back to the caller; the
			// others are not returned, and an empty list yields null.
			listConsNote =
					deliveryService.generateConsignmentNoteForCustomer(null, pn.getDeliveryDate(), pn.getCustomer(), pn.getRoute(),
							null, -1, -1, null, null, null, true, pn.getReferenceNumber());
		}
		// Return only the first consignmentnote
		if (!listConsNote.isEmpty()) return (listConsNote.get(0));
		else
			return (null);
	}

	/*
	 * Prints the container sticker in advance, used when the packing note was not packed successfully.
	 */
	public void printReportContainerStickerInAdvance(long packingNoteNumber, String languageCode, String plantCode,
			Workstation workstation) throws ServerArchipelException {
		// Report data is looked up by packing note number and plant code, since this path can run
		// when the packing note was not processed.
		DTOPackingNoteInfoForContainterStickerInAdvance dtoPackingNote =
				pdPackingNote.getPackingNoteInfoForContainerInAdvanceReport(packingNoteNumber, plantCode);

		ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");
		ArrayList<ReportParam> params = new ArrayList<>();
		// The stored report parameter row carries the distribution point, route, delivery point
		// and language; the report reads it through the run ID set below.
		ReportParam rp = new ReportParam(dtoPackingNote.getDistributionPointID());
		rp.setNumber1Value(dtoPackingNote.getRouteID());
		rp.setNumber4Value(dtoPackingNote.getDeliveryPointID());//DELIVERYPOINTID
		rp.setStringValue2(languageCode);
		params.add(rp);

		ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(dtoPackingNote.getRouteStopNumber()));
		ren.setParameter("{?PARAM_PLANT_NAME}", dtoPackingNote.getPlantName());
		ren.setParameter("{?PARAM_PLANT_PHONE_NO}", dtoPackingNote.getPlantPhoneNo());
		ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", dtoPackingNote.getBusinessUnitDesc());
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

		// Parameters must be saved first, because saving returns the run ID that links the report
		// to them.
		long reportRunID = pdReportParam.createReportParams(params);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

		try {
			// Any printing error is logged and turned into an INTERNAL_SERVER_ERROR REST error,
			// which aborts the remaining prints in printReports.
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 1, "InwatecPrintSetup", false, 0,
					workstation);
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			throw new RestValidationException(RestApiStatusCode.INTERNAL_SERVER_ERROR, "Internal Server Error:" + e);
		}
	}

	/*
	 * Prints the container sticker for a packed packing note.
	 */
	public void printReportContainerSticker(long packingNoteID, String languageCode, Workstation workstation)
			throws ServerArchipelException {
		ReportEngineNew ren = new ReportEngineNew("ContainerSticker.rpt");
		ArrayList<ReportParam> params = new ArrayList<>();
		// The container sticker is keyed by packing note ID, unlike the in-advance sticker, which
		// uses the note number.
		ReportParam rp = new ReportParam(packingNoteID);
		params.add(rp);
		
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		long reportRunID = pdReportParam.createReportParams(params);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

		try {
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 1, "InwatecPrintSetup", false, 0,
					workstation);
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			throw new RestValidationException(RestApiStatusCode.INTERNAL_SERVER_ERROR, "Internal Server Error:" + e);
		}
	}

	public void printReportDeliveryNote(PackingNote packingNote, String languageCode, Workstation ws) throws ServerArchipelException {
		ReportEngineNew ren = new ReportEngineNew("DeliveryNote.rpt");
		ArrayList<ReportParam> parameters = new ArrayList<>();
		// The delivery note row is keyed by the packing note number and also carries language,
		// route and delivery point.
		ReportParam rp = new ReportParam(packingNote.getNoteNumber());
		rp.setStringValue(String.valueOf(languageCode));// languageCode
		rp.setStringValue1("N");
		rp.setNumber1Value(packingNote.getRoute().getID()); // ROUTE
		rp.setNumber4Value(packingNote.getDeliveryPoint().getID()); // DELIVERYPOINT
		parameters.add(rp);

		long reportRunID = pdReportParam.createReportParams(parameters);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

		ren.setParameter("{?REPRINT}", String.valueOf(false));
		// Language CODE is filtered on customer language
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(true));
		// Language code is filtered on selected language
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		try {
			// Unlike the error handling in the sticker prints, ExceptionHandler.handle is called
			// here before the REST error is raised.
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 1, "InwatecPrintSetup", true, 0, ws);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			throw new RestValidationException(RestApiStatusCode.INTERNAL_SERVER_ERROR, "Internal Server Error Occured" + e);
		}
		// export email
		boolean shouldExportDeliveryNote =
				packingNote.getDistributionPoint() != null && packingNote.getDistributionPoint().getDepartment().isDelNoteToEmail();

		if (shouldExportDeliveryNote) {
			// The export path and the email prefix come from the system setting fields, so
			// readSystemSettings must already have run on this instance.
			ren.setPdfExportPath(ssPDFEXPORTPATH);
			ren.setInvoiceInfo(new ReportInvoiceInfo(packingNote.getNoteNumber(), 4, packingNote.getCustomer().getNumber(),
					ssEMAILPDFPREFIX, 0));

			// The report server is connected before exporting. After export the packing note's
			// EMAILSTATUS column is updated, so an export failure leaves that column unchanged.
			PrintingEngineManager.getInstance().connectReportServer();
			PrintingEngineManager.getInstance().exportReportOnServer(ren, ws.getCode(), false);

			pdPackingNote.updateColumn("PACKINGNOTE", "EMAILSTATUS", packingNote.getID(), 1, 4);
		}
	}

	public void printReportConsignmentNote(ConsignmentNote consignmentNote, Workstation workstation, String languageCode)
			throws ServerArchipelException {
		ReportEngineNew ren = new ReportEngineNew("ConsignmentNote.rpt");
		ArrayList<ReportParam> parameters = new ArrayList<>();
		// The consignment note row is keyed by the consignment note ID and carries the language
		// code.
		ReportParam rp = new ReportParam(consignmentNote.getID());
		rp.setStringValue(String.valueOf(languageCode));
		parameters.add(rp);

		long reportRunID = pdReportParam.createReportParams(parameters);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_CORRECTIONTICKETS}", String.valueOf(true));

		// Each min and max pair is set far apart, so these filters do not narrow the report beyond
		// its run parameters.
		ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(" "));
		ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf("ZZZZZZZZZZZZ"));
		ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(0));
		ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(999999));
		ren.setParameter("{?PARAM_MIN_DELIVERYPOINT}", String.valueOf(" "));
		ren.setParameter("{?PARAM_MAX_DELIVERYPOINT}", String.valueOf("ZZZZZZZZZZZZ"));
		// A missing external order number is sent as an empty string rather than null.
		ren.setParameter("{?PARAM_EXTERNAL_ORDER_NUMBER}", (consignmentNote.getExternalOrder() != null ? consignmentNote
				.getExternalOrder() : String.valueOf("")));
		try {
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 1, "InwatecPrintSetup", true, 0,
					workstation);
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			throw new RestValidationException(RestApiStatusCode.INTERNAL_SERVER_ERROR, "Internal Server Error Occured" + e);
		}

		// export email
		boolean shouldExportConsNote =
				consignmentNote.getCustomer().isConsignmentnoteToEmail() ||
						((consignmentNote.getDepartment() != null) && consignmentNote.getDepartment().isConsignmentnoteToEmail()) ||
						((consignmentNote.getDeliveryPoint() != null) && consignmentNote.getDeliveryPoint()
								.isConsignmentnoteToEmail());

		if (shouldExportConsNote) {
			ren.setPdfExportPath(ssPDFEXPORTPATH);
			ren.setInvoiceInfo(new ReportInvoiceInfo(consignmentNote.getNoteNumber(), 4,
					consignmentNote.getCustomer().getNumber(), ssEMAILPDFPREFIX, 0));

			PrintingEngineManager.getInstance().connectReportServer();
			PrintingEngineManager.getInstance().exportReportOnServer(ren, workstation.getCode(), false);

			pdConsignmentNote.updateColumn("CONSIGNMENTNOTE", "EMAILSTATUS", consignmentNote.getID(), 1, 4);
		}
	}

	/**
	 * Settings are read per plant, from a Plant built out of the given ID and code. If a lookup
	 * throws, the error is handled here and the fields already set keep their new values. The rest
	 * keep whatever they held before, which is zero or null on a fresh instance.
	 */
	public void readSystemSettings(long plantID, String plantCode) {
		Plant plant = new Plant(plantID);
		plant.setCode(plantCode);
		try {
			ssEMAILPDFPREFIX = (Integer) AppServer.getInstance().getSettingValue(plant, "EMAILPDFPREFIX");
			ssPDFEXPORTPATH = (String) AppServer.getInstance().getSettingValue(plant, "PDFEXPORTPATH");
			ssWEIGHTDEVIATIONPERC =
					(Float) AppServer.getInstance().getSettingValue(plant, "WEIGHTDEVIATIONPERC");
		}
		catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The container comes from the validation cache and must be set, since its type and tare are
	 * read here.
	 */
	public void createPackingNoteContainer(DTOInwatecValidationInfo inwatecValidationInfo) throws ServerArchipelException {
		PackingNoteContainer pnc = new PackingNoteContainer();
		pnc.setPackingNoteID(inwatecValidationInfo.getPackingNoteID());
		pnc.setContainer(inwatecValidationInfo.getContainer());
		// Sequence number 1 is always used, so a packing note gets a single container record from
		// this path.
		pnc.setSequenceNumber((short) 1); //Only one container sticker number
		pnc.setContainerType(inwatecValidationInfo.getContainer().getContainerType());
		// A weighing category ID of zero or less is stored as no category.
		pnc.setWeighingCategory(inwatecValidationInfo.getWeighingCategoryID() > 0 ? new WeighingCategory(inwatecValidationInfo
				.getWeighingCategoryID()) : null);
		pnc.setTareWeight(inwatecValidationInfo.getContainer().getTareWeight());
		pnc.setGrossWeight(inwatecValidationInfo.getGrossWeight());
		try {
			pdPackingNoteContainer.create(pnc, false);
		}
		catch (UniqueConstrainedException e) {
			ExceptionHandler.handleWithLogOnly(e, "caught exception, container already exists");
		}
	}

	public void printReports(DTOPackingNoteProcessResult resultPackingNote, DTOPackingNoteInwatecRequest dtoPackingRequest)
			throws ServerArchipelException {
		/* Print the reports */

		Workstation ws = (Workstation) pdWorkstation.getWorkstation(dtoPackingRequest.getStationNumber());
		String languageCode = pdLanguage.getLanguageCodeForPlantCode(dtoPackingRequest.getPlantCode());
		// use the system settings of the workstation's plant
		this.readSystemSettings(ws.getPlant().getID(), ws.getPlant().getCode());
		// With code 0 and status 2, the processed packing note is printed with its sticker,
		// delivery note and any consignment note. With code 0 and a status other than 2 or 3,
		// there is no packing note, so nothing prints. Any non-zero code, or status 3, prints the
		// in-advance container sticker instead.
		if ((resultPackingNote.getValidationCode() == 0) && (dtoPackingRequest.getPackingStatus() != 3)) {
			/*
			 * When the packing note was processed, print the container sticker, the delivery note
			 * and, if generated, the consignment note.
			 * Otherwise the container sticker in advance is printed.
			 */
			if (resultPackingNote.getPackingNote() != null) {
				this.printReportContainerSticker(resultPackingNote.getPackingNote().getID(), languageCode, ws);
				this.printReportDeliveryNote(resultPackingNote.getPackingNote(), languageCode, ws);
				// The consignment note is null when the customer's level is 0 or generation
				// returned no notes, and then only the sticker and delivery note are printed.
				if (resultPackingNote.getConsNote() != null) {
					this.printReportConsignmentNote(resultPackingNote.getConsNote(), ws, languageCode);
				}
			}
		}
		else {
			this.printReportContainerStickerInAdvance(dtoPackingRequest.getPackingNoteNumber(), languageCode, dtoPackingRequest
					.getPlantCode(), ws);
		}
	}
}
