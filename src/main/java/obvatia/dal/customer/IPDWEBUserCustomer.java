/*
 * Declares a basic persistence contract with two customer lookups. One returns LACustomerDTO items
 * for a web user id, and the other returns ItemDispenseCustomerDTO items for an id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dto.id.ItemDispenseCustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for webuser customer records.
 */
public interface IPDWEBUserCustomer extends IPersistenceDelegateBasic {

	ArrayList<LACustomerDTO> getWebUserCustomersForLA(long webUserID) throws ServerArchipelException;
	List<ItemDispenseCustomerDTO> getWebUserCustomersForItemDispense(long id) throws ServerArchipelException;
}
