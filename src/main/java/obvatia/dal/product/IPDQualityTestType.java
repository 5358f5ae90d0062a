/*
 * Persistence contract for QualityTestType, adding an int count tied to one test type id and a
 * list of the active, available types.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import org.springframework.beans.factory.annotation.Autowired;
import javax.annotation.PostConstruct;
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
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import obvatia.bl.product.QualityTestType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDQualityTestType extends IPersistenceDelegate<QualityTestType> {

	/**
	 * Takes a quality test type id and returns a count; errors reach the caller as
	 * ServerArchipelException.
	 */
	int countQualityTestTypesPerBU(final long qtt_ID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast each element themselves.
	 */
	ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException;
}
