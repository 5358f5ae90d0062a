package obvatia.bl.contract;

import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Helpers used when a customer joins a contract: the contract's emblem templates and their prices
 * are taken over by the customer.
 */
public final class ProcessAddCustomerToContract {

	/**
	 * Static helpers only; the private constructor prevents instances.
	 */
	private ProcessAddCustomerToContract() {
	}

	/**
	 * The ID of the customer's emblem template that corresponds to the contract's template with the given
	 * code. When the customer has no template of that code yet, the contract's template is copied to the
	 * customer (same code) and the ID of the copy is returned.
	 */
	public static long getEmblemTemplateCorespondingForContract(String code, Customer customer, EmblemTemplate contractEmblemTemplate)
			throws ServerArchipelException {
		IPDEmblemTemplate pdEmblemTemplate = Main.getBean(IPDEmblemTemplate.class);
		EmblemTemplate probe = new EmblemTemplate();
		probe.setCode(code);
		probe.setCustomer(customer);
		// A result above 0 is taken as the customer's existing template of that code. 0 or less
		// leads to a copy below.
		long id = pdEmblemTemplate.getUnique(probe);
		if (id > 0) {
			return id;
		}
		// the contract's template (CONTRACTEMBTEMP) as loaded with its standard inventory line; the copy takes a new ID
		EmblemTemplate copy = new EmblemTemplate();
		// Only the description and rent flag come from the contract template. Code and customer
		// come from the arguments, and no template lines are copied here.
		copy.setDescription(contractEmblemTemplate.getDescription());
		copy.setRentEmblem(contractEmblemTemplate.isRentEmblem());
		copy.setCode(code);
		copy.setCustomer(customer);
		// Returns the ID that create hands out for the new template.
		return pdEmblemTemplate.create(copy);
	}

	/**
	 * Prepares the prices of the given price type of a contract emblem-template line for the customer's
	 * new line: each price is flagged 'I' (insert) and loses its own ID, so storing the line inserts copies.
	 */
	public static void copyEmblemTemplateLinePrices(EmblemTemplateLine line, int priceType) {
		List<GenericPrice> prices = line.getAllPrices(priceType);
		// A price type without a list leaves the line untouched.
		if (prices == null) {
			return;
		}
		for (GenericPrice price : prices) {
			// Changes the returned price objects in place and creates none, so their old IDs are
			// lost on these objects.
			price.setID(0);
			price.setDbFlag('I');
		}
	}
}
