/*
 * Checks IScanMgr.makeUnique end to end. The test seeds only the customer, supplier, a STATUS row
 * and the non-unique item, and builds the item's wearer inventory graph in memory from bare IDs.
 * It then finds the new unique item by its primary ID G9500 and checks its fixed info quality
 * grade, its single type-92 scan and the deleted NONUNIQUEITEM row.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

import org.junit.jupiter.api.Test;

/**
 * Making a non-unique garment unique creates the unique item of the wearer with its fixed info, writes the
 * make-unique scan (transaction type 92) and removes the non-unique item.
 */
class MakeUniqueProcedureTest {

  @Test
  void theNonUniqueGarmentBecomesAUniqueItemOfTheWearer() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9501, 9501, 'Make unique')");
    ServerTestSupport.exec("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (9502, 9502, 'Supplier')");
    ServerTestSupport.exec("insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (9510, 'UI', '20')");
    // Matches the in-memory item built below (ID 9503, inventory 9504, sequence 2), so its removal
    // can be checked at the end.
    ServerTestSupport.exec("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, SEQUENCENUMBER) values (9503, 9504, 2)");

    // No rows are inserted for the product, size definition, finishing method, quality grade,
    // wearer employment or distribution point; these objects carry only their IDs.
    Product product = new Product(9505);
    product.setSupplier(new Supplier(9502));
    WearerEmployment we = new WearerEmployment(9508);
    we.setDistributionPoint(new DistributionPoint(9509));
    WearerInventory wi = new WearerInventory(9504);
    wi.setProduct(product);
    wi.setSizeDefinition(new SizeDefinition(9506));
    wi.setFinishingMethod(new FinishingMethod(9507));
    // Grade 9512 is the value expected later on the new item's fixed info.
    wi.setSpecialGrade(new QualityGrade(9512));
    wi.setWearerEmployment(we);
    NonUniqueItem nui = new NonUniqueItem(9503);
    nui.setWearerInventory(wi);
    nui.setSequenceNumber(2);
    nui.setIssueDate(Date.valueOf("2026-11-02"));

    Object made = ServerTestSupport.remote(IScanMgr.class).makeUnique(null, new Customer(9501), "G9500", false, false, nui);
    assertNotNull(made);

    // The new unique item is found under wearer inventory 9504 with POOLITEM 2, and its ID drives
    // the checks that follow.
    long uiID = ServerTestSupport.number("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = 'G9500' and WEARERINVENTORY_ID = 9504 and POOLITEM = 2");
    assertEquals(9512, ServerTestSupport.number("select F.QUALITYGRADE_ID from UNIQUEITEM U, UNIQUEITEMFIXEDINFO F"
        + " where U.UNIQUEITEMFIXEDINFO_ID = F.UNIQUEITEMFIXEDINFO_ID and F.UNIQUEITEM_ID = ?", uiID));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = ? and TRANSACTIONTYPE_ID = 92", uiID));
    assertEquals(0, ServerTestSupport.number("select count(*) from NONUNIQUEITEM where NONUNIQUEITEM_ID = 9503"));
  }
}
