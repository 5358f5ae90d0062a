/*
 * Keeps label print jobs in PRINTQUEUE. Each entry names a label printer, a layout and the item,
 * product, wearer or other object the label is for, plus the business unit to invoice. Rows are
 * built from FIELDS by bindFields and read by position. A separate PROCESSED flag, outside FIELDS,
 * is set when a label is printed, and INVOICEHEADER_ID is set when the line is invoiced.
 * Workstation lookups go through the LABELPRINTER join, invoicing selects printed lines not yet
 * invoiced and then links them to a header, and getDTOCollection shapes rows for a list screen.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.UniqueCurtain;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTOPrintQueue2;
import java.sql.Date;
import java.util.List;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * PrintQueue rows (PRINTQUEUE).
 */
@Repository
@Scope("prototype")
public class PDPrintQueue extends PDTableRows<PrintQueue> implements IPDPrintQueue {

	/**
	 * Twenty-one columns, matched by getParams(21). PROCESSED and INVOICEHEADER_ID are not among
	 * them, so CREATE, STORE and read leave those columns alone.
	 */
	private static final String FIELDS = "PRINTQUEUE_ID, BUSINESSUNIT_ID, CUSTOMER_ID, FINISHINGMETHOD_ID, GARMENTSEQUENCENUMBER, INVOICEDBUSINESSUNIT_ID, ISSUEDATE, LABELLAYOUT_ID, LABELPRINTER_ID, LABELTYPE, PRODUCT_ID, QUANTITY, SIZEDEFINITION_ID, STATIONNUMBER, STERILIZATIONRUN_ID, UNIQUECURTAIN_ID, UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, CUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP";

	public PDPrintQueue() {
		super("PRINTQUEUE");
		CREATE = "insert into PRINTQUEUE (" + FIELDS + ") values (" + getParams(21) + ")";
		STORE = "update PRINTQUEUE set BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, FINISHINGMETHOD_ID = ?, GARMENTSEQUENCENUMBER = ?, INVOICEDBUSINESSUNIT_ID = ?, ISSUEDATE = ?, LABELLAYOUT_ID = ?, LABELPRINTER_ID = ?, LABELTYPE = ?, PRODUCT_ID = ?, QUANTITY = ?, SIZEDEFINITION_ID = ?, STATIONNUMBER = ?, STERILIZATIONRUN_ID = ?, UNIQUECURTAIN_ID = ?, UNIQUEITEM_ID = ?, WEAREREMPLOYMENT_ID = ?, CUSTOMEROWNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTQUEUE_ID = ?";
		REMOVE = "delete from PRINTQUEUE where PRINTQUEUE_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTQUEUE where PRINTQUEUE_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PrintQueue po, long sysUserID, int index) throws SQLException {
		// Each missing reference in this method is passed as id 0 for PDAbsLogProcessJob.setId to
		// store. The binding order must stay that of FIELDS after the id.
		PDAbsLogProcessJob.setId(stmt, index++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getCustomer() != null ? po.getCustomer().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getFinishingMethod() != null ? po.getFinishingMethod().getID() : 0);
		stmt.setInt(index++, po.getGarmentSequenceNumber());
		PDAbsLogProcessJob.setId(stmt, index++, po.getInvoicedBusinessUnit() != null ? po.getInvoicedBusinessUnit().getID() : 0);
		stmt.setDate(index++, po.getIssueDate());
		PDAbsLogProcessJob.setId(stmt, index++, po.getLabelLayout() != null ? po.getLabelLayout().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getLabelPrinter() != null ? po.getLabelPrinter().getID() : 0);
		stmt.setInt(index++, po.getLabelType());
		PDAbsLogProcessJob.setId(stmt, index++, po.getProduct() != null ? po.getProduct().getID() : 0);
		stmt.setInt(index++, po.getQuantity());
		PDAbsLogProcessJob.setId(stmt, index++, po.getSizeDefinition() != null ? po.getSizeDefinition().getID() : 0);
		stmt.setInt(index++, po.getStationNumber());
		PDAbsLogProcessJob.setId(stmt, index++, po.getSterilizationRun() != null ? po.getSterilizationRun().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getUniqueCurtain() != null ? po.getUniqueCurtain().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getUniqueItem() != null ? po.getUniqueItem().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getWearerEmployment() != null ? po.getWearerEmployment().getID() : 0);
		// Stored as Y or N; read treats any value but Y as false.
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, PrintQueue po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		// For each reference, wasNull right after getLong leaves the field null on SQL NULL.
		// Numbers such as quantity and label type read NULL as 0.
		id = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		po.setGarmentSequenceNumber(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setIssueDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setLabelLayout(rs.wasNull() ? null : new LabelLayout(id));
		id = rs.getLong(index++);
		po.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(id));
		po.setLabelType(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setQuantity(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		po.setStationNumber(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSterilizationRun(rs.wasNull() ? null : new SterilizationRun(id));
		id = rs.getLong(index++);
		po.setUniqueCurtain(rs.wasNull() ? null : new UniqueCurtain(id));
		id = rs.getLong(index++);
		po.setUniqueItem(rs.wasNull() ? null : new UniqueItem(id));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		po.setCustomerOwned("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	/** The label printer of the entry, as the label line and its file need it. */
	@Override
	public void loadDetails(PrintQueue po) throws ServerArchipelException {
		// Only the printer is loaded; the other references stay id-only objects.
		if (po.getLabelPrinter() != null)
			genericLoadInfo(po.getLabelPrinter());
	}

	/** The entry with its label printer's info (engine and folder). */
	@Override
	public void loadInfo(PrintQueue po) throws ServerArchipelException {
		// The row must be loaded first, because loadDetails reads the printer reference that
		// loading sets.
		super.loadInfo(po);
		loadDetails(po);
	}

	@Override
	protected PrintQueue newRow() {
		return new PrintQueue();
	}

	@Override
	protected void readRow(ResultSet rs, PrintQueue po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<PrintQueue> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Without criteria or where text, every entry is listed in id order.
		return list("select " + FIELDS + " from PRINTQUEUE" + (where != null ? " where " + where : "") + " order by PRINTQUEUE_ID", sc, where != null);
	}

	/** The labels of the workstation's printers that are not printed yet, oldest first. */
	@Override
	public ArrayList getNotProcessedJobs(long workstationID) throws ServerArchipelException {
		// The regex prefixes each column name with the alias, so TIMESTAMP becomes PQ.TIMESTAMP
		// and every column is read from PRINTQUEUE, not from the joined LABELPRINTER. nvl counts a
		// NULL PROCESSED as not printed.
		return list("select " + FIELDS.replaceAll("(\\w+)", "PQ.$1") + " from PRINTQUEUE PQ join LABELPRINTER LP on LP.LABELPRINTER_ID = PQ.LABELPRINTER_ID"
				+ " where LP.WORKSTATION_ID = ? and nvl(PQ.PROCESSED, 'N') = 'N' order by PQ.PRINTQUEUE_ID", null, false, workstationID);
	}

	@Override
	public void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException {
		// Marks one entry as printed; it then drops out of getNotProcessedJobs and
		// existNotPrintedLabels.
		execute("update PRINTQUEUE set PROCESSED = 'Y' where PRINTQUEUE_ID = ?", printQueueID);
	}

	/** Whether the workstation's printers still have other labels to print. */
	@Override
	public boolean existNotPrintedLabels(long workstationID, long currentPrinterQueueID) throws ServerArchipelException {
		// The given entry is left out of the count, so an entry being printed does not count
		// itself. A null or non-numeric count gives false.
		Object n = value("select count(*) from PRINTQUEUE PQ join LABELPRINTER LP on LP.LABELPRINTER_ID = PQ.LABELPRINTER_ID"
				+ " where LP.WORKSTATION_ID = ? and nvl(PQ.PROCESSED, 'N') = 'N' and PQ.PRINTQUEUE_ID <> ?", workstationID, currentPrinterQueueID);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}

	/** The printed labels of the customer in the business unit, issued in the period and not invoiced yet. */
	@Override
	public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date dateFrom, Date dateTo) throws ServerArchipelException {
		// The date range is inclusive at both ends. PROCESSED must be exactly Y, so unlike the
		// workstation queries a NULL flag does not count, and lines already linked to an invoice
		// are excluded.
		return list("select " + FIELDS + " from PRINTQUEUE where INVOICEDBUSINESSUNIT_ID = ? and CUSTOMER_ID = ? and ISSUEDATE between ? and ?"
				+ " and PROCESSED = 'Y' and INVOICEHEADER_ID is null order by PRINTQUEUE_ID", null, false, businessUnit.getID(), customer.getID(),
				dateFrom, dateTo);
	}

	@Override
	public void setLinesToInvoiced(List linesToInvoice, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Runs one update per line, linking it to the invoice header so that getLinesToInvoice no
		// longer returns it. Each element must be a PrintQueue, or the cast fails.
		for (Object o : linesToInvoice)
			execute("update PRINTQUEUE set INVOICEHEADER_ID = ? where PRINTQUEUE_ID = ?", invoiceHeader.getID(), ((PrintQueue) o).getID());
	}

	/** The queue as the print-queue screen lists it: printer, label layout, status and date. */
	@Override
	public ArrayList<DTOPrintQueue2> getDTOCollection(SelectionCriteria selection) throws ServerArchipelException {
		ArrayList<DTOPrintQueue2> result = new ArrayList<>();
		for (PrintQueue pq : getCollection(selection)) {
			DTOPrintQueue2 dto = new DTOPrintQueue2();
			dto.setID(pq.getID());
			// Printer code and report name are filled with the printer and layout ids as text,
			// because only ids are read; each is null when the entry has none.
			dto.setPrinterCode(pq.getLabelPrinter() != null ? String.valueOf(pq.getLabelPrinter().getID()) : null);
			dto.setReportName(pq.getLabelLayout() != null ? String.valueOf(pq.getLabelLayout().getID()) : null);
			// PROCESSED is outside FIELDS, so it is read with one extra query per entry.
			Object processed = value("select PROCESSED from PRINTQUEUE where PRINTQUEUE_ID = ?", pq.getID());
			// An entry with no timestamp gets no status; otherwise Y means PROCESSED, and NULL or
			// N means QUEUED.
			dto.setStatus(pq.getTimestamp() != null ? ("Y".equals(processed) ? "PROCESSED" : "QUEUED") : null);
			dto.setCreationDate(pq.getTimestamp());
			result.add(dto);
		}
		return result;
	}
}
