/*
 * Imports garment dispenser files from the folder held in the inherited file field, one at a time
 * from the oldest to the newest modification time. Each name is checked against the accepted
 * patterns. A rejected name is logged and sets the plant process status to 3. An accepted file
 * goes to importGDInformation when the dispenser interface is 2; its counts are then added to the
 * inherited totals and logged, and the file is renamed with a .dat extension.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.ScanProcedures;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GDImporterInterfaceKannegiesser extends GDImporter {

	/**
	 * Sets type only after the base initialization has run.
	 */
	@Override
	@PostConstruct
	void init() throws ServerArchipelException {

		super.init();
		type = 2;
	}

	/**
	 * Will import information for Kannegiesser Interface
	 * @throws ServerArchipelException
	 */
	@Override
	public void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary, CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess) throws ServerArchipelException {

		//import files
		FilenameFilter fileNameFilter = (dir, name) -> !"TMP".equalsIgnoreCase(name);

		// Every entry named TMP, in any letter case, is left out; every other entry is considered,
		// including ones whose names then fail the checks below.
		File importFiles[] = file.listFiles(fileNameFilter);
		String gdPath = "";
		int importLineCounter = 0;
		String strCustomerNumber = String.valueOf(customer.getNumber());

		File importFile = null;
		// Sorting by last-modified time in ascending order makes older files import before newer
		// ones.
		Arrays.sort(importFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));

		for (int i=0; i<importFiles.length; i++) {

			String importFileName = importFiles[i].getName();
			boolean invalidImportFileName = true;

			// IMPORTKR.txt is accepted only for a dispenser that is not enhanced, and IMPORTKR.dat
			// always; any other name must be 19 characters long: an r, a 14-digit timestamp and
			// .dat.
			if ( ( !customerGarmentDispenser.isEnhanced() && "IMPORTKR.txt".equalsIgnoreCase(importFileName) ) || "IMPORTKR.dat".equalsIgnoreCase(importFileName) ) {

				invalidImportFileName = false;
			}
			 else if (importFileName.length() == 19 && importFileName.startsWith("r") && importFileName.endsWith(".dat") ) {

							invalidImportFileName = false;

							//validate the date on the file name r20200401151257.dat
							String maskImportFileName = "yyyyMMddHHmmss";
							SimpleDateFormat sdfImportFileName = new SimpleDateFormat(maskImportFileName);
							try {

								// substring(1, 15) takes the 14 characters after the leading r,
								// for example 20200401151257.
								String fileDateText = importFileName.substring(1, maskImportFileName.length() + 1);
								Date parsedDate = sdfImportFileName.parse(fileDateText);
								//this is because any incorrect date may return a valid date from the parser, example yyyyMMdd text 20200351 will return April 01 2020
								String formattedDate = sdfImportFileName.format(parsedDate);
								// Reformatting the parsed date must give back the text exactly:
								// 20200401251257 parses leniently to 2 April 01:12:57, formats as
								// 20200402011257 and is rejected.
								if (!fileDateText.equals(formattedDate)) {
									invalidImportFileName = true;
								}
							} catch (ParseException pEx) {
								invalidImportFileName = true;
							}

					}
			// Rejected files are neither imported nor renamed, so they stay in the folder under
			// their current name.
			if (invalidImportFileName) {
				log.addMessageLinePlusNewLine(res.getString("msgInvalidFileName") + " " + path + File.separatorChar + importFileName);
				plantprocess.setStatus(3);
				continue;
			} else {
				/* this file was valid to be imported */

				importFile = new File(file.getPath(), importFileName);
				findFile = true;
				log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + importFileName);

				// Only interface 2 imports the file; otherwise pairImportedAndErrors keeps
				// whatever it held before the counts below are read.
				if (customerGarmentDispenser.getInterfaceI() == 2) {
					gdPath = path + File.separatorChar + importFileName;

					pairImportedAndErrors = this.importGDInformation(log, gdPath, customer, GarmentDispenserImportTypes.IMPORT_KR.getType(), isExportSecondary, plantprocess.getPlant(), scanProcedures, customerGarmentDispenser);
					if (pairImportedAndErrors != null && !pairImportedAndErrors.isEmpty() ) {
						importLineCounter = pairImportedAndErrors.get(0);
						// With processing errors, status 3 marks a file where no line was imported
						// and status 6 one where some lines were.
						if (hasProcessedErrors) {
							if (importLineCounter == 0) {
								plantprocess.setStatus(3);
							}
							else {
								plantprocess.setStatus(6);
							}
						}
					}
				}

				// The list holds lines imported at index 0, rejected lines at index 1 and lines
				// read at index 2; the first two are added to the running totals.
				if (pairImportedAndErrors != null && !pairImportedAndErrors.isEmpty() ) {
					noOfImportedLinesPerFile = pairImportedAndErrors.get(0);
					noOfImportedLines = noOfImportedLines + noOfImportedLinesPerFile;
					int noErrorsPerFile = pairImportedAndErrors.get(1);
					noOfErrors = noOfErrors + noErrorsPerFile;
					int noReaded = pairImportedAndErrors.get(2);
					log.addMessageLineOnlyInASCIIfile("\r\n");
					log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
					log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
					log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
					log.addMessageLineOnlyInASCIIfile("\r\n");

				}

				// Every accepted file is renamed once handled, whether or not it was imported.
				renameFile(log, strCustomerNumber, importFileName, importFile, ".dat");

			}
		}
	}

}
