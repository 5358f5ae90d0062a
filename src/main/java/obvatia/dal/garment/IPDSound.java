/*
 * Persistence delegate contract for Sound, adding one query that takes a dialog name String and
 * returns a raw ArrayList.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import java.sql.Blob;
import java.io.InputStream;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.dal.BlobPDHelper;

import obvatia.bl.garment.Sound;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSound extends IPersistenceDelegate<Sound> {

	/**
	 * The dialog is given by name rather than by an ID, and the untyped list leaves element casts
	 * to callers.
	 */
	ArrayList getAllFlagSoundsForDialog(String dialogName) throws ServerArchipelException;
}
