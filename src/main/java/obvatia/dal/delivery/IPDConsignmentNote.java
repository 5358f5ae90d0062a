/*
 * Declares the persistence contract for ConsignmentNote, adding lookups by customer, route, date,
 * note number, consignment ID and plant to the generic IPersistenceDelegate operations. Results
 * are typed as ConsignmentNote lists, SendReportsByEmail.POEmailEntity lists or
 * DTOProductForConsNote lists, and every method declares ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDConsignmentNote extends IPersistenceDelegate<ConsignmentNote>
{
	List<ConsignmentNote> getConsignmentNotesForCustomerAndDate( Date plannedDate, long customerID ) throws ServerArchipelException;

	/**
	 * Overloads the two-argument form; the three extra Strings are positional, so plusFilter,
	 * descriptionDelivery and minusFilter must be passed in that order.
	 */
	List<ConsignmentNote> getConsignmentNotesForCustomerAndDate( Date plannedDate, long customerID, String plusFilter, String descriptionDelivery, String minusFilter ) throws ServerArchipelException;

	List<ConsignmentNote> getConsignmentNotesForRouteAndDate( Date plannedDate, long routeID ) throws ServerArchipelException;

	List<ConsignmentNote> getConsignmentNotesForRouteAndDate( Date plannedDate, long routeID, String plusFilter, String minusFilter ) throws ServerArchipelException;

	/**
	 * Shares its name with the route overloads above but takes an int stop range and two Strings
	 * instead of a routeID, so the compiler picks it by the int and String argument types.
	 */
	List<ConsignmentNote> getConsignmentNotesForRouteAndDate( Date plannedDate, int fromStop, int toStop, String param, String str ) throws ServerArchipelException;

	long getConsignmentStateFroNoteNumber( long orderNrConsignmentNote ) throws ServerArchipelException;

	void cancelConsignmentNote( long consignmnetNoteID ) throws ServerArchipelException;

	ArrayList<ConsignmentNote> getConsignmentNotesForWeb( SelectionCriteria sc, long defaultPlantID ) throws ServerArchipelException;

	ArrayList<SendReportsByEmail.POEmailEntity> getConsignmentNotesToBeSendByEmail( long customerID ) throws ServerArchipelException;

	List<DTOProductForConsNote> getAllProductsOnConsignmentNote( long consignmentID ) throws ServerArchipelException;

	List<ConsignmentNote> getNotesForExportToSaperionPDFArchiving( long defaultPlantID ) throws ServerArchipelException;


}
