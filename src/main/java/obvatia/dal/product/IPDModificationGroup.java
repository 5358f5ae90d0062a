package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of the modification groups (table MODIFICATIONGROUP, descriptions in MODIFICATIONGROUP_DESC).
 */
public interface IPDModificationGroup extends IPersistenceDelegate<ModificationGroup> {
}
