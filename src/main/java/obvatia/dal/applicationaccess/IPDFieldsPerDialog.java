/*
 * Declares persistence for the fields of dialogs, adding a bulk load that fills many
 * FieldsPerDialog objects in one call.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for FieldsPerDialog.
 */
public interface IPDFieldsPerDialog extends IPersistenceDelegate<FieldsPerDialog> {
	/**
	 * Fills the FieldsPerDialog values of the given map, keyed by Long; it returns nothing, so
	 * results arrive only through the objects in the map.
	 */
	void loadInfoMultiple(Map<Long, FieldsPerDialog> hmFieldsPerDialog) throws ServerArchipelException;
}
