/*
 * Imports garment dispenser transaction files for one customer. init sets type and typeMax to 0
 * after the inherited setup. importInfo lists the matching files in the inherited folder and
 * processes them oldest first through the inherited importGDInformation. It logs each file's
 * counts, adds them to the inherited running totals and then passes the file to renameFile.
 * Prototype scope gives each Spring lookup its own instance, so the inherited counters and flags
 * belong to that instance only.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.ScanProcedures;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Importer of ABS standard garment dispenser transactions: every file in the customer's UPLOAD folder
 * whose name ends in .txt or .csv (Unimat: .dat or .txt; ABS standard: TRANS*.txt|csv) is read in the common transaction layout, oldest first, and moved
 * to the Processed folder afterwards.
 */
@Service
@Scope("prototype")
public class GDImporterInterfaceABSStandard extends GDImporter {

	@Override
	@PostConstruct
	void init() throws ServerArchipelException {
		// super.init() runs first so that the values set below replace whatever the parent leaves
		// in type and typeMax.
		super.init();
		type = 0;
		typeMax = 0;
	}

	@Override
	public void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary,
			CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess)
			throws ServerArchipelException {
		// The pattern must match the whole name, ignoring case. TRANS_01.csv and trans.TXT
		// qualify, while MyTRANS.txt and TRANS.txt.bak do not. listFiles returns null when file
		// does not denote a readable directory.
		File[] importFiles = file.listFiles((dir, name) -> name.matches("(?i)TRANS.*\\.(txt|csv)"));
		if (importFiles == null) {
			return;
		}
		// Sorts by ascending lastModified, so older files are imported first. Arrays.sort on
		// objects is stable, so files with equal timestamps keep their listing order.
		Arrays.sort(importFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
		String strCustomerNumber = String.valueOf(customer.getNumber());
		for (File importFile : importFiles) {
			findFile = true;
			log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + importFile.getName());
			// The result holds imported lines at index 0, rejected lines at index 1 and lines read
			// at index 2. The plant is null when no plant process is given.
			List<Integer> result = importGDInformation(log, importFile.getPath(), customer,
					GarmentDispenserImportTypes.IMPORT_TRANSACTIONS.getType(), isExportSecondary,
					plantprocess != null ? plantprocess.getPlant() : null, scanProcedures, customerGarmentDispenser);
			noOfImportedLinesPerFile = result.get(0);
			noOfImportedLines += noOfImportedLinesPerFile;
			noOfErrors += result.get(1);
			log.addMessageLinePlusNewLine(result.get(2) + " " + res.getString("lines_readed"));
			log.addMessageLinePlusNewLine(noOfImportedLinesPerFile + " " + res.getString("lines_imported"));
			log.addMessageLinePlusNewLine(result.get(1) + " " + res.getString("lines_rejected"));
			// The status changes only when lines were rejected. For example, 10 read, 0 imported
			// and 10 rejected gives 3, while 10 read, 7 imported and 3 rejected gives 6.
			if (plantprocess != null && result.get(1) > 0) {
				plantprocess.setStatus(result.get(0) == 0 ? 3 : 6);
			}
			// Runs for every listed file, whatever its rejected count.
			renameFile(log, strCustomerNumber, importFile.getName(), importFile, ".imp");
		}
	}
}
