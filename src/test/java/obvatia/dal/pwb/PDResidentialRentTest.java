/*
 * Creates a residential rent in business unit 1 for customer 99641, then moves that customer's
 * rents from unit 1 to unit 2. It loads the rent into a fresh object and checks that the stored
 * unit is now 2. Each step runs in its own transaction.
 */
package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.ResidentialRent;

/** A residential rent keeps its business unit, and the transfer of its customer moves it to the new one. */
class PDResidentialRentTest {

	@Test
	void aRentMovesWithItsCustomerToTheNewBusinessUnit() throws Exception {
		PDResidentialRent pd = ServerTestSupport.bean(PDResidentialRent.class);
		ResidentialRent rent = new ResidentialRent(99640);
		rent.setCustomer(new Customer(99641));
		rent.setProduct(new Product(99642));
		rent.setBusinessUnit(new BusinessUnit(1));
		ServerTestSupport.inTransaction(() -> pd.create(rent));
		ServerTestSupport.inTransaction(() -> {
			pd.updateResidentialRentBU(99641, 1, 2);
			return null;
		});
		// A new object is loaded so that the check reads what the database holds, not the object
		// created above.
		ResidentialRent loaded = new ResidentialRent(99640);
		ServerTestSupport.inTransaction(() -> {
			pd.load(loaded);
			return null;
		});
		assertEquals(2, loaded.getBusinessUnit().getID());
	}
}
