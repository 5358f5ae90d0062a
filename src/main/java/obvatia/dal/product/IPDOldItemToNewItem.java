package obvatia.dal.product;

import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.product.OldItemToNewItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOOldNewProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

public interface IPDOldItemToNewItem extends IPersistenceDelegate<OldItemToNewItem> {

	// e.g. pdOldItemToNewItem.createMissingBusinessUnitActivities();
	void createMissingBusinessUnitActivities() throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.fillAuxiliaryStatus(proxyPL);
	void fillAuxiliaryStatus(ProxyCallbackProgressListener arg0) throws ServerArchipelException;

	// e.g. tableList = pdOldItemToNewItem.getConvertProductTableList();
	ArrayList<ArrayList<Object>> getConvertProductTableList() throws ServerArchipelException;

	// e.g. rows = pdOldItemToNewItem.getNrItemsWithStatusOne();
	int getNrItemsWithStatusOne() throws ServerArchipelException;

	// e.g. ArrayList<DTOOldNewProduct> oldItems = pdOldItemToNewItem.getOldItems();
	ArrayList<DTOOldNewProduct> getOldItems() throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.doExtraCheckForSelectedTable(proxyPL, tableName, item.getNewProdId(), item.getNewSizeId(), item.getNewFmId(),
	void doExtraCheckForSelectedTable(ProxyCallbackProgressListener arg0, String arg1, long arg2, long arg3, long arg4, long arg5, long arg6, long arg7, SelectionCriteria arg8) throws ServerArchipelException;

	// e.g. long rowsUpdated = pdOldItemToNewItem.convertForSelectedTable(proxyPL, tableType, tableName, sizeStarID, new Timestamp(System.currentTimeMillis()),
	long convertForSelectedTable(ProxyCallbackProgressListener arg0, int arg1, String arg2, long arg3, Timestamp arg4, long arg5, long arg6, long arg7, long arg8, long arg9, long arg10, SelectionCriteria arg11) throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.inactivateProduct(item.getOldProdId());
	void inactivateProduct(long arg0) throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.insertProductGroup(item.getOldProdId());
	void insertProductGroup(long arg0) throws ServerArchipelException;

	// e.g. pdOldItemToNewItem.createCustomerActivities(item.getOldProdId());
	void createCustomerActivities(long arg0) throws ServerArchipelException;

	void updateStatus(long id) throws ServerArchipelException;
}
