/*
 * Sorting scheme persistence typed to LTXSortingScheme, adding one call that builds a String.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.Iterator;
import java.util.HashMap;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.bl.PersistentObject;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortingScheme extends IPersistenceDelegate<LTXSortingScheme> {

	/**
	 * Builds one String from the customer, department and client numbers, the room, search name
	 * and code, under the scheme id passed last.
	 */
	String makeSortSTring(long customerNumber, long depNumber, String room, long clientNumber, String searchName, String dpCode, long sortingShemeID) throws ServerArchipelException;
}
