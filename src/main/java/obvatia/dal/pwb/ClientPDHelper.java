/*
 * Decides whether a client may be deleted, then removes it together with rows tied to it.
 * deleteClient drives the work: it loads the client and runs one union query. The query's result
 * code either aborts with a ClientDeletionException or has the client's unique residential items
 * removed first. deleteClient then deletes the private-person or resident rows, the billing info
 * and finally the client. SQL written here runs on the connection from Transaction.getConnection.
 * Prototype scope gives each Spring lookup a fresh instance.
 */
package obvatia.dal.pwb;

import obvatia.bl.MethodObject;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeletionException;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

// Checks whether a client can be deleted and deletes it together with its related data.
@Service
@Scope("prototype")
public class ClientPDHelper implements MethodObject {

	/**
	 * Persistence delegates that deleteClient uses for items, the client row, delivery points,
	 * addresses and billing info.
	 */
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	
	private IPDClient pdClient;
	
	private IPDDeliveryPoint pdDeliveryPoint;
	
	private IPDAddress pdAddress;
	
	private IPDClientBillingInfo pdClientBillingInfo;

	// 1: client has unsettled CDN, 2: client has non-invoiced CDN,
	// 3: client has unsettled testinvoice, 4: client has unique residential items, -1: none
	public int existsCdnInvoiceOrUriForClient(long clientID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			long unsettledStatusID = AppServer.getInstance().getStatusID("IN", "1", AppServer.getCurrentSession().getLocale());
			String sqlStatement = 
					"select 1\r\n" + 
					"  from CLIENTDELIVERYNOTE CDN\r\n" +
					" where CDN.CLIENT_LINK_ID = ?\r\n" + 
					"   and CDN.CLOSINGDATE is null\r\n" + 
					"union\r\n" + 
					"select 2\r\n" + 
					"  from CLIENTDELIVERYNOTE CDN1\r\n" + 
					"  join CLIENTDELIVERYNOTELINE CDL\r\n" + 
					"    on CDL.CLIENTDELIVERINOTE_ID = CDN1.CLIENTDELIVERYNOTE_ID\r\n" + 
					"   and CDL.INVOICELINE_ID is null\r\n" + 
					" where CDN1.CLIENT_LINK_ID = ?\r\n" + 
					"   and CDN1.CLOSINGDATE is not null\r\n" + 
					"union\r\n" + 
					"select 3\r\n" + 
					"  from INVOICEHEADER IH\r\n" + 
					"  join INVOICEHEADERCLIENT IHC\r\n" + 
					"    on IH.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID\r\n" + 
					" where IHC.CLIENT_LINK_ID = ?\r\n" +
					"   and IH.STATUS_ID = ?\r\n" +
					"union\r\n" +
					"select 4\r\n" +
					"  from UNIQUERESIDENTIALITEM URI\r\n" +
					" where URI.CLIENT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, clientID);
			stmt.setLong(idx++, clientID);
			stmt.setLong(idx++, clientID);
			stmt.setLong(idx++, unsettledStatusID);
			stmt.setLong(idx++, clientID);			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return -1;
			} else {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}
	
	public boolean existsUriForClient(long clientID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = 
					  "select 1\r\n" + 
					  "  from UNIQUERESIDENTIALITEM URI\r\n" + 
					  " where URI.CLIENT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, clientID);			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}
	

	
	public void deleteUriForClient(long id) throws ServerArchipelException{
		 // A null or empty list ends the call. Items are removed one by one, and a failure is only
		 // logged, so the rest are still attempted.
		 List<UniqueResidentialItem> uriList = pdUniqueResidentialItem.getAllForClient(id);
        if (uriList == null || uriList.isEmpty()) return;
        uriList.forEach(uri ->{
			try {
				pdUniqueResidentialItem.remove(uri.getID());
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		});
	}
	
	/**
	 * Deletes the resident subtype rows keyed by client ID; none existing is not an error.
	 */
	public void removeResident(long id  ) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "delete from CLIENTRESIDENT C where C.CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1,id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Same pattern as removeResident, for the private-person subtype table.
	 */
	public void removePrivatePerson(long id  ) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "delete from CLIENTPRIVATEPERSON C where C.CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1,id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * The check runs before any delete, so codes 1 to 3 throw and leave all data untouched. Code 4
	 * means only items are in the way, and they are deleted first. instanceof is false for a null
	 * client, so then only billing info and the client row are removed, the client row last.
	 */
	public void deleteClient(   long id ,ABSResourceBundle res) throws ServerArchipelException{
		Client client = pdClient.getClientByID(id);
		
        if (!isClientValidForDelete(id, res)) {
        	deleteUriForClient(id);
        }
        if (client instanceof ClientPrivatePerson) {
        	removeDelPoint(client);
        	removePrivatePerson(id);        
        }
        if (client instanceof ClientResident) {
        	removeResident(id);
        }
        pdClientBillingInfo.remove(id);
        pdClient.remove(id);		
	}

	/**
	 * Reached only from the private-person branch, so the cast holds there. loadInfo runs before
	 * the address ID is read, and the delivery point is removed before its address.
	 */
	private void removeDelPoint(Client client) throws ServerArchipelException {
		if (((ClientPrivatePerson) client).getDeliveryPoint() != null) {
			pdDeliveryPoint.loadInfo(((ClientPrivatePerson) client).getDeliveryPoint());
			pdDeliveryPoint.remove(((ClientPrivatePerson) client).getDeliveryPoint().getID());
			pdAddress.remove(((ClientPrivatePerson) client).getDeliveryPoint().getDeliveryAddress().getID());			
		}
	}
	
    /**
     * Codes 1 to 3 throw with a message from res, code 4 returns false, and any other value, -1
     * included, returns true.
     */
    private boolean isClientValidForDelete(long id, ABSResourceBundle res) throws ServerArchipelException {
        int nr = existsCdnInvoiceOrUriForClient(id);
        switch(nr) {
        case 1:
            throw new ClientDeletionException(res.getString("clientHasDelNoteInProgress"));
        case 2:
            throw new ClientDeletionException(res.getString("clientHasDelNoteNotInvoiced"));
        case 3:
            throw new ClientDeletionException(res.getString("clientHasTestInvoice"));
        case 4:
        	return false;
        default:
            return true;
        }
    }
	
	

}
