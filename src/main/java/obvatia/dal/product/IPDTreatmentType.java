/*
 * Persistence contract for TreatmentType, adding combo and active lists, a code-to-id lookup, a
 * business unit link check, and lists for the UI and for a sterilizer.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import org.springframework.beans.factory.annotation.Autowired;
import javax.annotation.PostConstruct;
import java.util.List;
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
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.PersistentObject;

import obvatia.bl.product.TreatmentType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTreatmentType extends IPersistenceDelegate<TreatmentType> {

	/**
	 * Returns a raw ArrayList; its element type is left to the implementation.
	 */
	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws ServerArchipelException;

	/**
	 * The id comes back as a long, not as a TreatmentType object.
	 */
	long getTreatmentTypeForCode(String treatmentTypeCode) throws ServerArchipelException;

	/**
	 * Throws SQLException rather than ServerArchipelException, so callers must handle the JDBC
	 * exception directly.
	 */
	List<TreatmentType> getAllActiveTreatmentTypes() throws SQLException;

	/**
	 * The primary id is passed as a String here, as in the product-level variant below.
	 */
	List<TreatmentType> getTreatmentTypesForUIFromPLPCLevel(String primaryid) throws ServerArchipelException;

	List<TreatmentType> getTreatmentTypesForUIFromProductLevel(String primaryid) throws ServerArchipelException;

	List<TreatmentType> getTreatmentTypesForSterilizer(Sterilizer sterilizer) throws ServerArchipelException;
}
