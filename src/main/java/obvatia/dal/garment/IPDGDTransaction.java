/*
 * Declares the persistence operations for GDTransaction records through the generic delegate. It
 * covers selecting rows to export for a plant, marking them exported or sent under an export id,
 * and creating them from packing notes or product sizes. It also resets or deletes them by
 * dispenser or by key.
 */
package obvatia.dal.garment;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDGDTransaction extends IPersistenceDelegate<GDTransaction> {

	void resetGDTransactions(List<Long> gdrIDs) throws ServerArchipelException;

    List<GDTransaction> getCollectionToExport(long plantId) throws ServerArchipelException;

    /**
     * Overload of the plant-only selection above, with an extra int interface type.
     */
    List<GDTransaction> getCollectionToExport(long plantId, int intfType) throws ServerArchipelException;

    /**
     * The ids to mark are passed as strings here, but as Long keys in setNAGDTransactionsExported.
     */
    void updateExportCreatedToSent(long expId, List<String> toSend) throws ServerArchipelException;

	void deleteAllGDTransactions(long dispenserId) throws ServerArchipelException;

	void createGDTransactionsForProductSizes(Product prod) throws ServerArchipelException;

	/**
	 * Takes both an export id and an int export type along with the transaction keys.
	 */
	void setNAGDTransactionsExported(long expId, List<Long> gdTransactionKeys, int expType) throws ServerArchipelException;

	boolean existOutstandingTransactions(long locId, long GDKey) throws ServerArchipelException;

	boolean isFoundTransaction(String mutatibnCode) throws ServerArchipelException;

	GDTransaction loadCodesForGDTransaction(long customerId, long wearId, long sizeId, long itemId) throws ServerArchipelException;

	void updateGDTransactionForABSExport(long expId, int expType, long gdKey, long sizeKey, String gdTransCode) throws ServerArchipelException;

	/**
	 * Takes the packing note, the dispenser, an int interface type and a first-posting switch in
	 * one call.
	 */
	void createGDTransactionSendToGD(PackingNote note, GarmentDispenser dispenser, int intfType, boolean isFirstPosting) throws ServerArchipelException;

	void updateGDTTransactionNotInImportTransactionsFile(long key) throws ServerArchipelException;

    List<GDTransaction> getWnCSpecificGDCollectionToExport(long plantID) throws ServerArchipelException;
}
