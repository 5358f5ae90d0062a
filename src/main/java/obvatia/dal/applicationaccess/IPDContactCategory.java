package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for contact categories (CONTACTCATEGORY).
 */
public interface IPDContactCategory extends IPersistenceDelegate<ContactCategory> {
}
