package obvatia.bl.pwb;

import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Service of the residential (private wash, PWB) part: batches of residential items.
 */
@Service
@Scope("prototype")
public class PwbService extends GenericService {

	/**
	 * A new batch of the customer, processed in the session's business unit, with the next batch number
	 * and no batch color yet; the caller sets status, origin and color, and stores it.
	 */
	public Batch makeBatchWithoutColor(long customerID) throws ServerArchipelException {
		Batch batch = new Batch();
		// The customer is referenced through a new Customer built from the ID alone; nothing here
		// loads its other data.
		batch.setCustomer(new Customer(customerID));
		// Takes the unit that is current in the session when the batch is made, so a later change
		// of unit in the session does not move the batch.
		batch.setBusinessUnit(getSession().getCurrentBusinessUnit());
		// Creation time is the server clock at the moment the batch is made, not the moment it is
		// stored.
		batch.setCreationDate(new Timestamp(System.currentTimeMillis()));
		return batch;
	}
}
