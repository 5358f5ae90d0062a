/*
 * Checks that storing a stockroom shipping scan rewrites the existing row for its workstation and
 * unique item, not every row of that item. Rows are seeded with a fixed old timestamp, and the
 * renewed helper counts rows whose timestamp is later, which shows which rows a store wrote.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.StockroomShippingScan;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.IPDPOChild;

import org.junit.jupiter.api.Test;

/** A stored stockroom shipping scan updates the row of its workstation, unique item and work order line. */
class PDStockroomShippingScanTest {

	/**
	 * System user 0 and the fixed old timestamp mark a seeded row that no store has touched yet.
	 */
	private static final String INSERT = "insert into STOCKROOMSHIPPINGSCAN (WORKSTATION_ID, UNIQUEITEM_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (?, ?, ?, 0, timestamp '2000-01-01 00:00:00')";

	private static long renewed(long workstationID, long uniqueItemID) throws Exception {
		return ServerTestSupport.number("select count(*) from STOCKROOMSHIPPINGSCAN where WORKSTATION_ID = ? and UNIQUEITEM_ID = ? "
				+ "and TIMESTAMP > timestamp '2000-01-01 00:00:00'", workstationID, uniqueItemID);
	}

	@Test
	void storeUpdatesTheScanOfItsWorkstation() throws Exception {
		ServerTestSupport.exec(INSERT, 115001, 115002, 115003);
		// This row has the same unique item and work order line but another workstation, so it
		// must stay untouched.
		ServerTestSupport.exec(INSERT, 115004, 115002, 115003);
		StockroomShippingScan scan = new StockroomShippingScan();
		scan.setWorkstation(new Workstation(115001));
		scan.setUniqueItem(new UniqueItemLink(115002));
		scan.setWorkOrderLine(new WorkOrderLine(115003));

		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(IPDStockroomShippingScan.class).store(scan);
			return null;
		});

		assertEquals(1, renewed(115001, 115002));
		assertEquals(0, renewed(115004, 115002));
	}

	@Test
	void aLoadedScanCanBeStored() throws Exception {
		ServerTestSupport.exec(INSERT, 115005, 115006, 115007);
		ServerTestSupport.inTransaction(() -> {
			@SuppressWarnings("unchecked")
			IPDPOChild<StockroomShippingScan> pd = (IPDPOChild<StockroomShippingScan>) ServerTestSupport.bean(IPDStockroomShippingScan.class);
			// loadAll is called with -1 as the parent id. Only the loaded scan of unique item
			// 115006 is stored, so a scan built by loadAll must carry all that store needs to find
			// its row.
			for (StockroomShippingScan scan : pd.loadAll(-1)) {
				if (scan.getUniqueItem().getID() == 115006) {
					pd.store(scan);
				}
			}
			return null;
		});

		assertEquals(1, renewed(115005, 115006));
	}
}
