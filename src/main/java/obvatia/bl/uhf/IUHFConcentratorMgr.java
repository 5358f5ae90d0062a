/*
 * Declares the server operations that UHF concentrators and their readers rely on. They fetch the
 * concentrator configuration and tag filter list, and register a concentrator's host name and
 * port. They create and delete multi-read scan batches, register scanned items and set reader
 * status, singly or as a list. One checks license limits for a plant code. Every method except
 * createMultiReadScanBatchUnattended declares ServerArchipelException.
 */
package obvatia.bl.uhf;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.MultiReadScanBatchResponseDTO;
import obvatia.dto.uhfconcentrator.ScannedItemsDTO;
import obvatia.dto.uhfconcentrator.TagFilterListDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;
import java.util.Set;

public interface IUHFConcentratorMgr {

	UhfConcentratorConfigurationResponseDTO getUhfConcentratorConfiguration(ConcentratorRequestDTO request) throws ServerArchipelException;

	void updateUhfConcentratorHostNameAndPort(String uhfConcentratorCode, String hostName, int port) throws ServerArchipelException;

	MultiReadScanBatchResponseDTO createMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) throws ServerArchipelException;

	void deleteMultiReadScanBatch(long multiReadScanBatchID) throws ServerArchipelException;

	void registerScannedItems(ScannedItemsDTO scannedItemsDTO) throws ServerArchipelException;

	/**
	 * Declares no checked exception, so an implementation can report failure here only through an
	 * unchecked exception.
	 */
	void createMultiReadScanBatchUnattended(long batchID, int subBatchNr, Set<UniqueItemDTO> itemsScanned);

	/**
	 * Takes a batch ID and sub-batch number, the same pair of values that
	 * createMultiReadScanBatchUnattended receives.
	 */
	int doMultiReadProcedureUnattended(long batch, int subatch) throws ServerArchipelException;

	LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfo(String plantCode) throws ServerArchipelException;

	/**
	 * List form of updateStatusForUnattendedUhfReaderConfiguration below: one status value is
	 * applied to every ID in the list.
	 */
	void updateStatusForUnattendedUhfReaderConfigurationList(List<Long> uhfReaderConfigurationList, int status) throws ServerArchipelException;

	void updateStatusForUnattendedUhfReaderConfiguration(long uhfReaderConfigurationId, int status) throws ServerArchipelException;

	/**
	 * Unlike the method above, it takes a boxed Long, so null compiles as an argument, and it
	 * returns an int.
	 */
	int updateUhfReaderStatus(Long uhfReaderConfigurationId, int status) throws ServerArchipelException;

	TagFilterListDTO getUhfTagFilterList() throws ServerArchipelException;

}
