/*
 * Persistence delegate contract for ReasonCodeDialogs with one extra query. It takes a long reason
 * code ID and returns a typed list of ReasonCodeDialogs.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.ServerMgr;
import obvatia.bl.PersistentObject;

import obvatia.bl.garment.ReasonCodeDialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReasonCodeDialogs extends IPersistenceDelegate<ReasonCodeDialogs> {

	/**
	 * Has the same shape as getDialogsForNewRagReason in IPDRagReasonDialogs but declares its
	 * element type, so callers need no cast; a change to one signature leaves the other untouched.
	 */
	ArrayList<ReasonCodeDialogs> getDialogsForNewReasonCode( long reasonCodeID) throws ServerArchipelException;
}
