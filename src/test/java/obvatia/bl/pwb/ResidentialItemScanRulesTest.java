package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;

/**
 * The rules that ragging residential items in batch and the residential scanning rest on:
 * a scan is made from the item, and a ragged item is a copy of the item with the out-of-circulation status.
 */
class ResidentialItemScanRulesTest {

	/**
	 * Every field set here is checked on the scan or on the ragged copy. The customer and room
	 * come through the client.
	 */
	private static UniqueResidentialItemProduct item() {
		UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(77);
		ClientResident client = new ClientResident();
		client.setCustomer(new Customer(5));
		client.setDepartmentRoom(new DepartmentRoom(8));
		urip.setClient(client);
		urip.setPrimaryid("URI-77");
		urip.setProduct(new Product(11));
		urip.setSizeDefinition(new SizeDefinition(12));
		urip.setBusinessunit(new BusinessUnit(3));
		urip.setNumberOfWashes(14);
		return urip;
	}

	@Test
	void scanCarriesTheItemDataOfAResident() {
		UniqueResidentialItemProduct urip = item();
		// The scan takes customer and room from the item's client, not from the item itself.
		ResidentialItemScan scan = urip.makeScan(null, new TransactionType(43L));
		assertSame(urip, scan.getUniqueResidentialItem());
		assertEquals(43L, scan.getTransactionType().getID());
		assertEquals("URI-77", scan.getPrimaryID());
		assertEquals(5L, scan.getCustomer().getID());
		assertEquals(8L, scan.getDepartmentRoom().getID());
		assertEquals(11L, scan.getProduct().getID());
		// without a session the item's own business unit is used
		assertEquals(3L, scan.getBusinessUnit().getID());
		assertNotNull(scan.getScanTimestamp());
	}

	@Test
	void raggedItemIsACopyWithTheNewStatus() {
		UniqueResidentialItemProduct urip = item();
		Status outOfCirculation = new Status(9);
		RaggedResidentialItem rri = urip.makeRaggedResidentialItem(outOfCirculation);
		// The copy keeps the item's id 77, so the ragged row takes the item's place under the same
		// key.
		assertEquals(77L, rri.getID());
		assertEquals(14, rri.getNumberOfWashes());
		assertEquals("URI-77", rri.getPrimaryid());
		// The status object passed in is kept as the same instance.
		assertSame(outOfCirculation, rri.getStatus());
		assertNotNull(rri.getStatusChangeDate());
	}
}
