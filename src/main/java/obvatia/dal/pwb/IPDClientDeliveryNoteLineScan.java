/*
 * Scan look-ups for client delivery note lines, typed to ClientDeliveryNoteLineScan. Four of the
 * six calls take the id of one scanned item (uriID) and return a single Batch or scan record. The
 * other two list a note line's delivered items or return the last inscan Timestamp of a
 * residential item.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.session.AppServer;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.ClientDeliveryNoteLineDelItems;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.Batch;
import obvatia.bl.garment.Stay;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.PersistentObject;
import obvatia.bl.ABSModules;

import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientDeliveryNoteLineScan extends IPersistenceDelegate<ClientDeliveryNoteLineScan> {

	Batch getInscanBatch(long uriID) throws ServerArchipelException;

	ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan(long uriID) throws ServerArchipelException;

	/**
	 * The boolean delayed selects between two sets of a note line's delivered items, returned as a
	 * List.
	 */
	List<ClientDeliveryNoteLineDelItems> getClientDeliveryNoteLineDelItems(long clientDelNoteLineID, boolean delayed) throws ServerArchipelException;

	/**
	 * Same uriID input and result type as getClientDeliveryNoteLineScan, under a separate call.
	 */
	ClientDeliveryNoteLineScan getClientDeliveryNoteLineScanForSortDeviceScan(long uriID) throws ServerArchipelException;

	ClientDeliveryNoteLineScan getCDLNS(long uriID) throws ServerArchipelException;

	/**
	 * Keyed by the residential item id rather than a uriID, and returns a java.sql.Timestamp.
	 */
	Timestamp getLastInscanTimestamp(long uniqueResidentialItemID) throws ServerArchipelException;
}
