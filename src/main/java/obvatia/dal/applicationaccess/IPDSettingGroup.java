/*
 * Declares persistence for setting groups, adding one query for the collection of settings.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for SettingGroup.
 */
public interface IPDSettingGroup extends IPersistenceDelegate<SettingGroup> {
	/**
	 * Takes no filter and returns a raw ArrayList, so its element type is not checked at compile
	 * time.
	 */
	ArrayList getSettingCollection() throws ServerArchipelException;
}
