package obvatia.bl.wof;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;

import org.junit.jupiter.api.Test;

/**
 * WO1: issuing a stock garment on a work order (as the mobile/web tier calls the WOF beans): the
 * item's stock room comes from its location, and the issue history records the wearer employment,
 * work order, location and the original grade of the stock reservation the item came from.
 */
class WOFIssueGarmentTest {

	@Test
	void issueOfAStockGarmentWritesItsIssueHistory() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE) values (9641, 'WOF-SR')");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (9641, 9641, 'A1')");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9641, 9641, 9641, 9641, 'N')");
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (9641, 9641, 2)");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, STATUS_ID, POOLITEM, CUSTOMEROWNED)"
				+ " values (9641, 'WOF9641', 9641, 9641, 9641, 3021, 2, 'N')");
		ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, QUALITYGRADE_ID, STOCKROOMLOCATION_ID) values (9641, 9641, 2, 9641)");

		WearerEmployment employment = new WearerEmployment(9641);
		DistributionPoint point = new DistributionPoint(9641);
		Department department = new Department(9641);
		department.setCustomer(new Customer(9641));
		point.setDepartment(department);
		employment.setDistributionPoint(point);
		WorkOrderLine line = new WorkOrderLine(9641);
		line.setWorkOrder(new WorkOrder(9641));
		InfoDataForIssueGarmentFromStockDTO info = new InfoDataForIssueGarmentFromStockDTO();
		info.setWearerEmployment(employment);
		info.setWorkOrderLine(line);
		info.setQualityGrade(new QualityGrade(2));

		long[] stockRoomID = new long[1];
		ServerTestSupport.inTransaction(() -> {
			UniqueItemNonPool item = new UniqueItemNonPool(9641);
			ServerTestSupport.bean(IPDUniqueItem.class).loadInfo(item);
			item.setUniqueItemFixedInfo(new UniqueItemFixedInfo(9641));
			ServerTestSupport.bean(IPDUniqueItemFixedInfo.class).loadInfo(item.getUniqueItemFixedInfo());
			WOFRelatedInfoProcessing wof = ServerTestSupport.bean(WOFRelatedInfoProcessing.class);
			StockRoom stockRoom = wof.getUniqueItemStockRoom(item);
			stockRoomID[0] = stockRoom.getID();
			wof.createIssueHistoryForIssueGarmentFromStock(info, item, stockRoom);
			return null;
		});

		assertEquals(9641, stockRoomID[0]);
		String row = "from ISSUEHISTORY where WEAREREMPLOYMENT_ID = 9641";
		assertEquals(9641, ServerTestSupport.number("select WORKORDER_ID " + row));
		assertEquals(9641, ServerTestSupport.number("select STOCKROOMLOCATION_ID " + row));
		assertEquals(2, ServerTestSupport.number("select ORIGINALGRADE_ID " + row));
		assertEquals(0, ServerTestSupport.number("select ISSUESTATUS " + row));
	}
}
