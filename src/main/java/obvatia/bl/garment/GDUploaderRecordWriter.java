package obvatia.bl.garment;

import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Common writer of the garment dispenser upload records: one record a line, fields separated by
 * the interface's separator, the first field naming the record:
 * <ul>
 * <li>{@code F} customer number, name, interface type, upload date (fixed info);</li>
 * <li>{@code W} transaction type, wearer number, name, first name, sex, function, department,
 * active from, active to (wearer transactions, types below 100);</li>
 * <li>{@code G} transaction type, dispenser, wearer number, primary id, product, description, size,
 * washes (garment transactions).</li>
 * </ul>
 * The other interface types use the same records with their own separator and file name.
 */
public abstract class GDUploaderRecordWriter extends GDUploader {

	/**
	 * Default separator; subclasses replace it in their init.
	 */
	protected String separator = ";";
	/**
	 * SimpleDateFormat holds mutable state, so one writer must not format from several threads at
	 * once. yyyyMMdd gives eight digits, year first.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	@Override
	public void exportFixedInfo(Customer customer, IScheduledProcessLogFile log, PlantProcess plantProcess) throws ServerArchipelException {
		// The upload date is taken at call time, not from the transactions.
		write(log, "F", String.valueOf(customer.getNumber()), customer.getName(), String.valueOf(type),
				dateFormat.format(new java.util.Date()));
		proxyPL.incrementBar();
	}

	@Override
	public void exportWearers(Customer customer, IScheduledProcessLogFile log, PlantProcess plantProcess) throws ServerArchipelException {
		int n = 0;
		for (GDTransaction t : transactions(customer)) {
			// Below 100 is a wearer transaction and exportGarments takes the rest, so each
			// transaction lands in exactly one section.
			if (t.getGdTransactionType() < 100) {
				write(log, "W", String.valueOf(t.getGdTransactionType()), String.valueOf(t.getWearerNumber()),
						t.getWearerName(), t.getWearerFirstName(), t.getSex(), t.getFunctionCode(),
						String.valueOf(t.getDepartmentNumber()), date(t.getWearerDateActive()), date(t.getWearerDateInactive()));
				n++;
			}
		}
		log.addMessageLinePlusNewLine(n + " " + res.getString("msgWearersExported"));
		proxyPL.incrementBar();
	}

	@Override
	public void exportGarments(Customer customer, IScheduledProcessLogFile log, PlantProcess plantProcess) throws ServerArchipelException {
		int n = 0;
		for (GDTransaction t : transactions(customer)) {
			if (t.getGdTransactionType() >= 100) {
				write(log, "G", String.valueOf(t.getGdTransactionType()), t.getGarmentDispenserCode(),
						String.valueOf(t.getWearerNumber()), String.valueOf(t.getPrimaryID()), t.getProductCode(),
						t.getProductDescription(), t.getSizeCode(), String.valueOf(t.getNumberOfWashings()));
				n++;
			}
		}
		log.addMessageLinePlusNewLine(n + " " + res.getString("msgGarmentsExported"));
		proxyPL.incrementBar();
	}

	private List<GDTransaction> transactions(Customer customer) throws ServerArchipelException {
		// Queried anew for each section; a null list counts as empty.
		List<GDTransaction> list = pdGDTransaction.getCollectionToExport(customer.getID(), type);
		return list != null ? list : new java.util.ArrayList<>();
	}

	private String date(java.util.Date d) {
		return d == null ? "" : dateFormat.format(d);
	}

	/** Writes one record; null fields are written empty. */
	protected void write(IScheduledProcessLogFile log, String... fields) throws ServerArchipelException {
		// With no open file nothing is written and no error is raised.
		if (file == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// With ';' the fields F, 12, null, 3 give F;12;;3, followed by CRLF.
			sb.append(fields[i] == null ? "" : fields[i]);
		}
		try {
			file.write(sb.toString());
			file.write(CRLF);
		} catch (IOException e) {
			hasProcessedErrors = true;
			log.addMessageLinePlusNewLine(res.getString("proxyPL_Message301") + " " + fileName + " " + e.getMessage());
		}
	}
}
