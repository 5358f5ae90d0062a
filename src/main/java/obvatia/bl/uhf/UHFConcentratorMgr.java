/*
 * Handles requests from UHF concentrators and their readers. It records a concentrator's host and
 * port before returning that concentrator's configuration, and it writes scanned tags into a
 * multi-read scan batch before running the batch procedure on that same batch and sub-batch. It
 * also saves reader status changes and triggers an email only on a change between connected and
 * failure. Finally, it reports how far a plant's concentrator count exceeds its licence and lists
 * the tag filters. Most of the work is handed to the scan, UHF and concentrator services and to
 * the persistence objects held in the fields.
 */
package obvatia.bl.uhf;

import obvatia.bl.ABSModules;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.rest.RestApiMgr;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.MultiReadScanBatchResponseDTO;
import obvatia.dto.uhfconcentrator.ScannedItemsDTO;
import obvatia.dto.uhfconcentrator.TagFilterListDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class UHFConcentratorMgr extends RestApiMgr implements IUHFConcentratorMgr {
	/**
	 * Services and persistence objects that the methods below delegate to.
	 */
	private UhfService uhfService;
	private UHFConcetratorService uhfConcentratorService;
	private ScanService scanService;
	private IPDMultiReadScanBatch pdMultiReadScanBatch;
	private IPDUHFReaderStatus pdUhfReaderStatus;
	private IPDUHFTagFilter pdUhfTagFilter;
	private IPDUHFConcentrator pdUHFConcentrator;

	/**
	 * Returns the UHF Concentrator configuration as a DTO
	 */
	@Override
	public UhfConcentratorConfigurationResponseDTO getUhfConcentratorConfiguration(ConcentratorRequestDTO request)
	        throws ServerArchipelException {

		// Update the hostname and port in the database for this concentrator
		self(this).updateUhfConcentratorHostNameAndPort(request.getCode(), request.getHostName(), request.getPort());

		// By this point the host and port update has already been issued through self(this), so it
		// happens before the configuration is read.
		return this.uhfConcentratorService.getUhfConcentratorConfiguration(request);
	}

	/**
	 * Update only hostname and port for this concentrator.
	 * 
	 * @param uhfConcentratorCode
	 * @param hostName
	 * @param port
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateUhfConcentratorHostNameAndPort(String uhfConcentratorCode, String hostName, int port)
	        throws ServerArchipelException {
		// Declared with REQUIRES_NEW propagation and commit, so it carries its own transaction
		// settings, separate from the caller's.
		pdUHFConcentrator.updateHostNameAndPort(uhfConcentratorCode, hostName, port);
	}

	/**
	 * Creates a new MultiReadScanBatch and returns the result wrapped in a
	 * response DTO
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public MultiReadScanBatchResponseDTO createMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch)
	        throws ServerArchipelException {
		// The object returned by the persistence create call is wrapped in the response DTO.
		return new MultiReadScanBatchResponseDTO(pdMultiReadScanBatch.create(multiReadScanBatch));
	}

	/**
	 * Remove the MultiReadScanBatch with the provided ID
	 * 
	 * @param multiReadScanBatchID
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteMultiReadScanBatch(long multiReadScanBatchID) throws ServerArchipelException {
		pdMultiReadScanBatch.remove(multiReadScanBatchID);
	}

	/**
	 * Register all scanned items to the MultiReadScanBatch
	 * 
	 * @param scannedItemsDTO
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void registerScannedItems(ScannedItemsDTO scannedItemsDTO) throws ServerArchipelException {

		// Items must be stored before the procedure runs, because the procedure is called with the
		// same batch ID and sub-batch number and works on the content just written.
		createMultiReadScanBatchUnattended(scannedItemsDTO.getBatchID(), scannedItemsDTO.getSubBatchNr(),
		        scannedItemsDTO.getItemsScanned());

		// Call the procedure and log a failing result
		int res = doMultiReadProcedureUnattended(scannedItemsDTO.getBatchID(), scannedItemsDTO.getSubBatchNr());
		// Only a result above zero is logged. Zero or negative results pass without notice, and no
		// exception is raised here, so the items written above are not undone by this check.
		if (res > 0) {
			ExceptionHandlerServer.handleWithLogOnly(
			        new Exception("Problem when calling procedure from pack_multiread"),
			        "Problem when calling procedure from pack_multiread. Result " + res);
		}
	}

	/**
	 * Create a ScanBatch and a ScanBatchContent
	 * 
	 * @param batchID
	 * @param subBatchNr
	 * @param itemsScanned
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createMultiReadScanBatchUnattended(long batchID, int subBatchNr, Set<UniqueItemDTO> itemsScanned) {

		// Container tags are stored through the container content call using only their ID code,
		// while other items are passed whole. An empty set writes nothing.
		for (UniqueItemDTO item : itemsScanned) {
			if (item.isContainerTag()) {
				scanService.createMultiReadScanBatchContentKnt(batchID, subBatchNr, item.getIdCode());
			} else {
				scanService.createMultiReadScanBatchUnattended(batchID, subBatchNr, item);
			}
		}
	}

	/**
	 * Returns the scan service's result code unchanged, and registerScannedItems treats any value
	 * above zero as a failure.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public int doMultiReadProcedureUnattended(long batch, int subatch) throws ServerArchipelException {
		return this.scanService.doMultiReadProcedureUnattended(batch, subatch);
	}

	/**
	 * Returns null when the plant has no UHF reader module value or when the count in the database
	 * is within the licence. For example, 5 concentrators against a licence of 3 gives an exceeded
	 * value of 2 and a max of 3, while 3 against 3 returns null.
	 */
	@Override
	public LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfo(String plantCode)
	        throws ServerArchipelException {
		if (!AppServer.getInstance().getModuleValueForPlant(plantCode, ABSModules.UHFREADER).isEmpty()) {
			int numberOfConcentratorOnDB = pdUHFConcentrator.getNumberOfConcentratorOnPlant(plantCode);
			// The module value is read again here and parsed as a number, so a value that is not
			// numeric throws NumberFormatException.
			int numberOfConcentratorOnLicense = Integer
			        .parseInt(AppServer.getInstance().getModuleValueForPlant(plantCode, ABSModules.UHFREADER));

			if (numberOfConcentratorOnDB > numberOfConcentratorOnLicense) {
				LicenseCheckerUHFConcentratorDTO licenceCheckerValues = new LicenseCheckerUHFConcentratorDTO();
				licenceCheckerValues.setLicenseExceededValue(numberOfConcentratorOnDB - numberOfConcentratorOnLicense);
				licenceCheckerValues.setLicenseMaxValue(numberOfConcentratorOnLicense);
				return licenceCheckerValues;
			}
		}

		return null;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStatusForUnattendedUhfReaderConfigurationList(List<Long> uhfReaderConfigurationList, int status)
	        throws ServerArchipelException {
		// Each ID is updated in a separate call through self(this). A failure in the status update
		// itself is logged inside that call, so the loop moves on to the next ID.
		for (Long uhfReaderConfigurationId : uhfReaderConfigurationList) {
			self(this).updateStatusForUnattendedUhfReaderConfiguration(uhfReaderConfigurationId, status);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStatusForUnattendedUhfReaderConfiguration(long uhfReaderConfigurationId, int status)
	        throws ServerArchipelException {
		// -999 matches neither 1 nor -1, so no email follows when no earlier status exists. For
		// example, 1 to -1 sends a failure email (true), -1 to 1 sends a reconnect email (false),
		// and 1 to 1 sends nothing.
		int previousStatus = -999;
		boolean statusChangedToFailure, statusChangedToConnected;

		try {
			previousStatus = updateUhfReaderStatus(uhfReaderConfigurationId, status);
			// 1 = connected, -1 = failure
			statusChangedToFailure = (previousStatus == 1) && (status == -1);
			statusChangedToConnected = (previousStatus == -1)
			        && (status == 1);
		} catch (Exception e) {
			// When the status update fails, the error is only logged and the method returns before
			// any email is considered.
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return;
		}

		if (statusChangedToFailure || statusChangedToConnected) {
			uhfService.sendEmailForUhfReaderStatusChange(uhfReaderConfigurationId, statusChangedToFailure);
		}

	}

	@Override
	public int updateUhfReaderStatus(Long uhfReaderConfigurationId, int status) throws ServerArchipelException {
		// -999 is returned when no status record exists, but the service is still called with the
		// null record so that it can handle that case.
		int previousStatus = -999;
		try {
			UHFReaderStatus uhfReaderStatus = pdUhfReaderStatus.findUHFReaderStatus(uhfReaderConfigurationId);
			if (uhfReaderStatus != null) {
				previousStatus = uhfReaderStatus.getStatus();
			}

			uhfService.updateStatusForUhfReaderConfiguration(uhfReaderStatus, uhfReaderConfigurationId, status);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return previousStatus;

	}

	@Override
	public TagFilterListDTO getUhfTagFilterList() throws ServerArchipelException {
		// Fetches the filter collection with a null argument and converts the result into filter
		// DTOs.
		return new TagFilterListDTO(
		        TagFilterListDTO.convertTagFilterListToTagFilterDTOList(pdUhfTagFilter.getCollection(null)));
	}

}
