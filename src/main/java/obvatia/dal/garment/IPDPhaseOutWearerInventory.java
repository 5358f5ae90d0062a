/*
 * Declares persistence for PhaseOutWearerInventory records tied to a product conversion. It lists
 * them per conversion, reads the conversion start date, and deletes rows for a moved wearer or
 * after a conversion is undone.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDPhaseOutWearerInventory extends IPersistenceDelegate<PhaseOutWearerInventory>{

    ArrayList<PhaseOutWearerInventory> getAllForProductConversion(long productConversionId) throws ServerArchipelException;

    /**
     * Returns a java.sql.Date.
     */
    Date getStartDateFromProductConversion(long phaseOutProductId) throws ServerArchipelException;

    void deleteWIforPhaseOutProductMoveWearer(long productMoveWearerId, long wearerId) throws ServerArchipelException;

    /**
     * Deletes per conversion id and wearer id.
     */
    void deleteAfterUndoConversion(long conversionId, long wearerId) throws ServerArchipelException;
}
