/*
 * Declares the persistence contract for WebMenuGroup as child rows of a parent id: loading every
 * group of a parent, reading one group by id, updating one group with or without its sequences,
 * and updating the sequences of a whole list of groups.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.annotation.PostConstruct;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for WebMenuGroup.
 */
public interface IPDWebMenuGroup extends IPDPOChild<WebMenuGroup> {
	void initialize();
	/**
	 * The raw ArrayList and List types here leave the element type unchecked at compile time.
	 */
	ArrayList loadAll(long parentID) throws ServerArchipelException;
	WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException;
	void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException;
	void updateAllWebMenuGroupsSequences(List webMenuGroups) throws ServerArchipelException;
}
