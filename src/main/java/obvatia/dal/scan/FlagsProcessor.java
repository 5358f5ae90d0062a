/*
 * Puts or removes one flag on each unique item a filter selects, and routes flagging and decrease
 * handling of a wearer inventory's items. putUniqueItemsFlag runs one query, counts its rows for
 * the progress bar, then calls processFlags repeatedly on the same open result set; each call
 * works through up to 1000 handled rows in its own transaction and returns the running total. The
 * carried wearer-inventory counters are instance fields so that per-inventory limits hold across
 * those calls, and the prototype scope gives each instance its own counters. The other methods add
 * up item counts from the scan delegate, or send flagging to buyout processing instead of the
 * wearer inventory delegate when the buyout module is active and the product list's
 * return-to-stock setting is 4.
 */
package obvatia.dal.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemsSelectFilter;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class FlagsProcessor implements MethodObject {
	
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDScan pdScan;
	private IPDWearerInventory pdWearerInventory;
	/**
	 * Wearer inventory ID of the last counted row and how many of its items were counted so far;
	 * -1 and 0 mean none yet. processFlags reads and saves them on each call, and
	 * putUniqueItemsFlag resets them before its batch loop.
	 */
	private long carriedWearerInventoryID = -1;
	private long carriedNoOfItemsPerWI = 0;
	
	public void putUniqueItemsFlag(CallbackObject pl, final boolean bPutFlag, final Flag flag, final String flagRemark, 
								   final Date flagDate, final UniqueItemsSelectFilter filter) throws ServerArchipelException {
		int uniqueItemsNr = 0;
		String TAB = "\t";
		int nr = 0;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ArrayList<Object> bindVariables = new ArrayList<Object>();
		pdUniqueItemFlag.setMessagesPutUniqueItemsFlag(proxyPL, filter, bPutFlag, flag, flagRemark, flagDate);
		
		try {
			String sqlStatement = pdUniqueItemFlag.getUniqueItemsCollectionExtended(filter, bPutFlag, flag.getID(), bindVariables);  
			// A scroll-insensitive result set is needed so the rows can be counted with last() and
			// getRow() and then rewound with beforeFirst(); on a forward-only set, last() throws.
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// getUniqueItemsCollectionExtended fills the bind values in the order of its
			// placeholders, and JDBC parameter indexes start at 1.
			for (int i=0; i < bindVariables.size(); i++) {
				stmt.setObject(i + 1, bindVariables.get(i));
			}
			rs = stmt.executeQuery();
			rs.last();
			// On an empty result getRow() returns 0, so the batch loop never runs and the reported
			// total is 0.
			uniqueItemsNr = rs.getRow();
			rs.beforeFirst(); 
			proxyPL.setNoOfUnitsBar(uniqueItemsNr);

			// each call handles one batch in its own transaction
			carriedWearerInventoryID = -1;
			carriedNoOfItemsPerWI = 0;
			// nr counts only rows that reached the flag write, so rows skipped by the
			// per-inventory limits keep nr below uniqueItemsNr, and the loop then ends through the
			// unchanged-count check once the cursor is exhausted. Example: 2500 rows, none
			// skipped, give calls returning 1000, 2000 and 2500.
			while (nr < uniqueItemsNr) {
				int prevNr = nr;
				nr = self(this).processFlags(bPutFlag, flag, flagRemark, flagDate, filter, TAB, nr, rs, proxyPL);
				if (nr == prevNr) {
					// no rows left; skipped rows are not counted
					break;
				}
			}
		} catch (ProcessCancelledException pce) {
			// Cancellation is rethrown ahead of the generic handler so it reaches the caller; the
			// finally block still reports the partial total.
			throw pce;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			// Runs on success, cancellation and failure alike, so the total shown is the number of
			// rows handled up to that point.
			proxyPL.setMessage((bPutFlag ? getPutRemoveFlagsInBatchResourceBundle().getString("lblTitle_Total_flags_put") :
									   getPutRemoveFlagsInBatchResourceBundle().getString("lblTitle_Total_flags_removed")) + ": " + nr);
			proxyPL.endProcess(AppServer.getCurrentSession());
			try { if (rs != null) rs.close(); } catch (SQLException sqle) { ExceptionHandlerServer.handleWithLogOnly(sqle, ""); }
			try { if (stmt != null) stmt.close(); } catch (SQLException sqle) { ExceptionHandlerServer.handleWithLogOnly(sqle, ""); }
		}
	}
	
	

	/**
	 * Reads on from wherever the shared cursor stopped in the previous call and returns the
	 * updated running count. It returns once nr reaches a multiple of 1000 or the cursor runs out,
	 * saving the per-inventory counters to the fields in both cases. A SQLException other than the
	 * duplicate and no-data cases propagates out of this call.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int processFlags(boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter,
			String TAB, int nr, ResultSet rs, ProxyCallbackProgressListener proxyPL)
			throws SQLException, ServerArchipelException {
		long id;
		String itemText;
		// The item and the related objects below are created once per call and overwritten for
		// each row, so every row reuses the same instances.
		UniqueItem uniqueitem = null;
		if (filter.personalizedGarments) {
			uniqueitem = new UniqueItemNonPool(-1L);
		}else {
			uniqueitem = new UniqueItemPool(-1L);
		}
		Product p = new Product();
		SizeDefinition sd = new SizeDefinition();
		FinishingMethod fm = new FinishingMethod();
		Customer c = new Customer();
		Department d = new Department();
		DistributionPoint dp = new DistributionPoint();
		WearerEmployment we = new WearerEmployment();
		Wearer w = new Wearer();
		// These per-wearer-inventory counters carry over from the previous call, so a wearer
		// inventory whose rows straddle a 1000-row batch boundary keeps counting.
		long prevWearerInventoryID = carriedWearerInventoryID;
		long noOfItemsPerWI = carriedNoOfItemsPerWI;
		while (rs.next()) {		
			// Columns 1 to 9 are read for every row: item ID, product ID and code, size ID and
			// code, finishing method ID and code, primary and secondary ID.
			id =rs.getLong(1);
			uniqueitem.setID(id);
			p.setID(rs.getLong(2));
			p.setCode(rs.getString(3));
			uniqueitem.setProduct(p);
			
			sd.setID(rs.getLong(4));
			sd.setCode(rs.getString(5));
			uniqueitem.setSizeDefinition(sd);
			
			id = rs.getLong(6);
			// wasNull is needed because getLong returns 0 for SQL NULL; a missing finishing method
			// later gives an empty field in the item text.
			if (rs.wasNull()) {
				uniqueitem.setFinishingMethod(null);
				fm.setCode(null);
			} else {
				fm.setID(id);
				fm.setCode(rs.getString(7));
				uniqueitem.setFinishingMethod(fm);
			}
			uniqueitem.setPrimaryID(rs.getString(8));
			uniqueitem.setSecondaryID(rs.getString(9));
			
			if (uniqueitem instanceof UniqueItemNonPool) {
				// Columns 10 to 17 give customer, department, distribution point, wearer
				// employment and wearer; column 18, the wearer inventory, is read only for filter
				// type 3.
				id = rs.getLong(15);
				if (rs.wasNull()) {
					((UniqueItemNonPool)uniqueitem).setWearerEmployment(null);
				} else {
					we.setID(id);
					((UniqueItemNonPool)uniqueitem).setWearerEmployment(we);
					w.setID(rs.getLong(16));
					w.setWearerNumber(rs.getLong(17));
					if (filter.filterType == 3) {
						id = rs.getLong(18);
						if (!rs.wasNull()) {
							((UniqueItemNonPool)uniqueitem).setWearerInventory(new WearerInventory(id));
						} else {
							((UniqueItemNonPool)uniqueitem).setWearerInventory(null);
						}
					}
					we.setWearer(w);
					//<Customer>
					c.setID(rs.getLong(10));
					c.setNumber(rs.getLong(11));
					w.setCustomer(c);
					//<Department>
					d.setID(rs.getLong(12));
					d.setNumber(rs.getLong(13));
					//<DistributionPoint>
					dp.setDepartment(d);
					dp.setID(rs.getLong(14));
					we.setDistributionPoint(dp);
					((UniqueItemNonPool)uniqueitem).setWearerEmployment(we);
				}	
			} else {
				// poolItemsType 1 links no owner, 2 links the customer from columns 10 and 11, and
				// 3 links a distribution point whose department carries that customer.
				if (filter.poolItemsType != 1) {
					if (filter.poolItemsType == 2) {
						c.setID(rs.getLong(10));
						c.setNumber(rs.getLong(11));
						((UniqueItemPool)uniqueitem).setRelatedCustomer(c);
					} else if (filter.poolItemsType == 3) {
						c.setID(rs.getLong(10));
						c.setNumber(rs.getLong(11));
						d.setID(rs.getLong(12));
						d.setNumber(rs.getLong(13));
						dp.setID(rs.getLong(14));
						dp.setDepartment(d);
						d.setCustomer(c);
						((UniqueItemPool)uniqueitem).setDistributionPoint(dp);
					}
				}
			}
			
			// Builds a comma-separated progress line: owner numbers, then product code, size code,
			// finishing code and primary ID. Example: customer 12, department 3, wearer 45,
			// product P1, size M, no finishing method and primary ID A7 give 12,3,45,P1,M,,A7.
			itemText = "";
			if (uniqueitem instanceof UniqueItemNonPool) {
				UniqueItemNonPool ui = (UniqueItemNonPool)uniqueitem;
				if (ui.getWearerEmployment() != null) {
					itemText += ui.getWearerEmployment().getWearer().getCustomer().getNumber() + 
								"," + ui.getWearerEmployment().getDistributionPoint().getDepartment().getNumber() + "," + 
								ui.getWearerEmployment().getWearer().getWearerNumber() + ",";
				} else {
					itemText += ",,,";
				}
			} else {
				UniqueItemPool ui = (UniqueItemPool)uniqueitem;
				if (filter.poolItemsType == 2) {
					itemText += ui.getRelatedCustomer().getNumber() + "," ;
				} else if (filter.poolItemsType == 3) {
					itemText+= ui.getDistributionPoint().getDepartment().getCustomer().getNumber() + "," +
						ui.getDistributionPoint().getDepartment().getNumber() + ",";
				}
			}
			itemText +=  uniqueitem.getProduct().getCode() + "," +
					uniqueitem.getSizeDefinition().getCode() + "," ;
			itemText += (uniqueitem.getFinishingMethod() == null 
						? "," : uniqueitem.getFinishingMethod().getCode() + ",");
			itemText += uniqueitem.getPrimaryID();

			// Items are counted per wearer inventory over consecutive rows with the same ID, so
			// the limits rely on the query returning an inventory's items together.
			if (uniqueitem instanceof UniqueItemNonPool &&
				filter.filterType == 3) {
				long idWI = -1;
				if (((UniqueItemNonPool)uniqueitem).getWearerInventory() != null) {
					idWI = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getID();
				}
				if (idWI !=  -1) {
					// Counting restarts at 1 on each new inventory ID. Example with
					// flagFilterItemsUnFlagged 2 and flagFilterItemsPerWearer 5: items 1 and 2 of
					// an inventory are left alone, 3 to 5 are handled, and 6 onward are skipped.
					if (idWI != prevWearerInventoryID) {
						prevWearerInventoryID = idWI;
						noOfItemsPerWI = 1;
					} else {
						noOfItemsPerWI++;
					}
					// skip items beyond the maximum per wearer inventory
					if (filter.flagFilterItemsPerWearer > 0 && noOfItemsPerWI > filter.flagFilterItemsPerWearer) {
						// Skipped rows move the progress bar but do not add to nr.
						proxyPL.incrementBar();
						continue; //next record
					}
					// the first items per wearer inventory stay unflagged; an item that already has the flag is not counted
					if (filter.flagFilterItemsUnFlagged > 0 && noOfItemsPerWI <= filter.flagFilterItemsUnFlagged) {
						try {
							UniqueItemFlag uifex = pdUniqueItemFlag.getUniqueItemFlag(uniqueitem.getID(), flag.getID(), false);
							if (uifex != null) {
								// Decrementing lets the next item take this place, so
								// already-flagged items do not use up the quota left unflagged; if
								// the lookup fails it is only logged and the item still counts.
								noOfItemsPerWI--;
							}
						} catch (Exception ex) {
							ExceptionHandlerServer.handleWithLogOnly(ex, "");
						}
						proxyPL.incrementBar();
						continue; //next record
					}
				}
			}
			UniqueItemFlag uif = new UniqueItemFlag(flag, flagDate, flagRemark);
			try {
				if (bPutFlag) {
					pdUniqueItemFlag.createUniqueItemFlag(uniqueitem.getID(), uif);
				} else {
					pdUniqueItemFlag.removeUniqueItemFlag(uniqueitem.getID(), uif.getID());
				}
				proxyPL.setMessage(itemText);
			} catch (SQLException sqle) {
				// A duplicate-key error on put and no-data on remove are shown in the item line
				// and still counted in nr; any other SQLException ends the call.
				if (sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX ||
					sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
					itemText += TAB + getPutRemoveFlagsInBatchResourceBundle().getString("msbItem_already_has_the");
					proxyPL.setMessage(itemText);
				} else { 
					if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
						itemText += TAB + getPutRemoveFlagsInBatchResourceBundle().getString("msbItem_does_not_have");
						proxyPL.setMessage(itemText);
					} else {
						throw sqle;
					}
				}
			}
			nr++;
			proxyPL.incrementBar();
			// Saving the counters before returning lets the next call continue the current
			// inventory's count.
			if (nr % 1000 == 0) {
				carriedWearerInventoryID = prevWearerInventoryID;
				carriedNoOfItemsPerWI = noOfItemsPerWI;
				return nr;
			}
		}
		carriedWearerInventoryID = prevWearerInventoryID;
		carriedNoOfItemsPerWI = noOfItemsPerWI;
		return nr;
	}
	
	private ABSResourceBundle getPutRemoveFlagsInBatchResourceBundle() {
		// Looked up anew on each call, using the server's default locale.
		return ABSResourceBundle.getBundle("PutRemoveFlagsInBatch_Res", Locale.getDefault());
	}



	/**
	 * Sum of the unique non-pool and non-unique item counts for the wearer inventory, with the
	 * same free setting passed to both queries.
	 */
	public int getNoOfUniqueItemNonPoolForFlag(long wiID, boolean free) throws ServerArchipelException {
		int items = pdScan.getNoOfUniqueItemNonPoolForFlag(wiID, free);
		items += pdScan.getNoOfNonUniqueItemForFlag(wiID, free);
		return items;
	}
	
	public long getNoOfItemsForBothReplacementFlag(long wiID, boolean selectionOnDate, Boolean free) throws ServerArchipelException {
		long items = pdScan.getNoOfUniqueItemNonPoolForBothReplacementFlag(wiID, selectionOnDate, free);
		items += pdScan.getNoOfNonUniqueItemForBothReplacementFlag(wiID, selectionOnDate, free);
		return items;
	}
	
	public int getNoOfItemsCustomerOwned(long wiID, boolean free) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemsCustomerOwned(wiID, free);
	}
	
	public int attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean remove, Boolean forFree, 
			Wearer wearer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Buyout processing is used only when the module is active and the return-to-stock setting
		// is 4; a null product list always takes the delegate path.
		boolean hasMBYO = AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE);
		if(hasMBYO && plpc != null && plpc.getAllowReturnToStock() == 4) {
			MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
			int qtyFlaggedMBYO = 0;
			if(!remove) {
				qtyFlaggedMBYO = mbyoProcessing.createMBYOPerWinvBasedOnDecreaseSelection(wi, forFree, plpc);
				// Lowers the remaining decrease quantity by what buyout processing flagged,
				// floored at 0. Example: 5 allowed and 3 flagged leave 2; 7 flagged leave 0.
				int diff = wi.getQtyToBeReturnedDecreaseMax() - qtyFlaggedMBYO;
				wi.setQtyToBeReturnedDecreaseMax((diff < 0 ? 0 : diff));
			}else {
				// Removing deletes all buyout records of the inventory and leaves its decrease
				// quantity unchanged.
				mbyoProcessing.deleteAllMBYOforWinv(wi.getID(), null);
			}
		}else {
			pdWearerInventory.attachOrRemoveFlagUniqueItem(wi, remove, forFree, wearer);
		}
		// Returns the inventory's remaining decrease quantity as it stands after whichever branch
		// ran.
		return wi.getQtyToBeReturnedDecreaseMax();
	}
	
	public void attachDecreaseFlagNonUniqueItem(long wInvID, int qty, ProductListPerCustomer plpc) throws ServerArchipelException {
		boolean hasMBYO = AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE);
		if(hasMBYO && plpc != null && plpc.getAllowReturnToStock() == 4) {
			MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
			mbyoProcessing.createMBYOPerWinvNonUniqueBasedOnDecreaseSelection(wInvID, qty, plpc.getCustomerID(), plpc);
		}else {
			pdWearerInventory.attachDecreaseFlagNonUniqueItem(wInvID, qty);
		}
	}
	
	public void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory wi, boolean forFree, ProductListPerCustomer plpc) throws ServerArchipelException {
		boolean hasMBYO = AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE);
		if(hasMBYO && plpc != null && plpc.getAllowReturnToStock() == 4) {
			// On the buyout path unique items are handled first and any remaining quantity goes to
			// non-unique items. Example: 5 to return with 3 unique items flagged leaves 2 for the
			// non-unique call.
			int toBeDecreasedQty = attachOrRemoveFlagUniqueItem(wi, false, forFree, null, plpc);
			wi.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
			if(wi.getQtyToBeReturnedDecreaseMax() > 0) {
				attachDecreaseFlagNonUniqueItem(wi.getID(), wi.getQtyToBeReturnedDecreaseMax(), plpc);
			}
		}else {
			pdWearerInventory.attachOrRemoveOldestNewestItemsReturnFlag(wi, forFree);
		}
	}
	
}
