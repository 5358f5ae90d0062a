/*
 * Declares the operations on OldItemToNewItem records, which pair the old ids of product, size and
 * finMeth with new ones and carry a status. They cover listing the old items and the tables to
 * convert, counting the items with status one, and checking and converting one selected table.
 * Further steps act on the old product: inactivating it, inserting its product group and creating
 * customer activities. Long runs report through a ProxyCallbackProgressListener.
 */
package obvatia.dal.product;

import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.product.OldItemToNewItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOOldNewProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * doExtraCheckForSelectedTable and convertForSelectedTable take the ids in opposite orders: new
 * before old for the check, old before new for the conversion, so arguments must be matched by
 * name. The conversion also takes a table type, sizeStarID and a timestamp, and returns a row
 * count as a long.
 */
public interface IPDOldItemToNewItem extends IPersistenceDelegate<OldItemToNewItem> {

	// e.g. pdOldItemToNewItem.createMissingBusinessUnitActivities();
	void createMissingBusinessUnitActivities() throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.fillAuxiliaryStatus(proxyPL);
	void fillAuxiliaryStatus(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException;

	// e.g. tableList = pdOldItemToNewItem.getConvertProductTableList();
	ArrayList<ArrayList<Object>> getConvertProductTableList() throws ServerArchipelException;

	// e.g. rows = pdOldItemToNewItem.getNrItemsWithStatusOne();
	int getNrItemsWithStatusOne() throws ServerArchipelException;

	// e.g. ArrayList<DTOOldNewProduct> oldItems = pdOldItemToNewItem.getOldItems();
	ArrayList<DTOOldNewProduct> getOldItems() throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.doExtraCheckForSelectedTable(proxyPL, tableName, item.getNewProdId(), item.getNewSizeId(), item.getNewFmId(),
	void doExtraCheckForSelectedTable(ProxyCallbackProgressListener proxyPL, String tableName, long productNewID, long sizeNewID, long finMethNewID, long productOldID, long sizeOldID, long finMethOldID, SelectionCriteria sc) throws ServerArchipelException;

	// e.g. long rowsUpdated = pdOldItemToNewItem.convertForSelectedTable(proxyPL, tableType, tableName, sizeStarID, new Timestamp(System.currentTimeMillis()),
	long convertForSelectedTable(ProxyCallbackProgressListener proxyPL, int tableType, String tableName, long sizeStarID, Timestamp timestamp, long productOldID, long sizeOldID, long finMethOldID, long productNewID, long sizeNewID, long finMethNewID, SelectionCriteria sc) throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.inactivateProduct(item.getOldProdId());
	void inactivateProduct(long prodID) throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.insertProductGroup(item.getOldProdId());
	void insertProductGroup(long prodID) throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.createCustomerActivities(item.getOldProdId());
	void createCustomerActivities(long prodID) throws ServerArchipelException;

	/**
	 * Takes only the record id, so the caller passes no status value.
	 */
	void updateStatus(long id) throws ServerArchipelException;
}
