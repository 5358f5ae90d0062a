/*
 * Deletes invoices chosen by cluster, frequency, customer, client, invoice-number and date
 * criteria. It runs in one of three modes: test invoices, final invoices or old final invoices.
 * The main entry opens a log, writes the criteria to it and fetches the candidates from
 * pdInvoiceHeader, then dispatches on actionType. Final invoices are split into normal and
 * consolidated lists. Each list is filtered through excludeInvoices before deletion, and the
 * consolidated list is first widened to whole groups. Every delete path runs the same sequence:
 * actionsBeforeCleanUp, a clean step, a packing-note status update, actionsAfterCleanUp, then a
 * listing and counts. A second entry removes the revenue invoices of a job schedule with no
 * listener or log.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance each time the bean is requested, so the
 * session captured in the field below belongs to that one instance.
 */
@Service
@Scope("prototype")
public class CleanupInvoices implements  MethodObject{

	/**
	 * Supplies every localized message and column title written to the progress listener and the
	 * log.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("CleanupInvoices_Res");
	final static String SPACE = " ";

	/**
	 * Read once when the instance is built. It supplies the business unit and the language used in
	 * the log header, and it is passed to endProcess when the run finishes.
	 */
	Session session = AppServer.getCurrentSession();

	/**
	 * These data access objects are dereferenced without null checks, so they must be set before
	 * any public method is called.
	 */
	IPDInvoiceFrequency pdInvoiceFrequency;
	IPDInvoiceHeader pdInvoiceHeader;
	IPDPackingNote pdPackingNote;
	IPDStraightEvenReturn pdStraightEvenReturn;
	IPDCluster pdCluster;

	/**
	 * actionType 1 deletes test invoices, 2 deletes final invoices and 3 deletes old final
	 * invoices. Any other value only writes the criteria and fetches the candidates.
	 * ProcessCancelledException reaches the caller. Any other exception is logged, shown and
	 * handed to ExceptionHandlerServer.handle, and the method then returns normally. The finally
	 * block runs in every case.
	 */
	public  void cleanupInvoices(ProxyCallbackProgressListener proxyPL, int actionType,
			long clusterID, long invoiceFrequencyID,
			long minCustomerNr, long maxCustomerNr,
			long minInvoiceNr, long maxInvoiceNr,
			Date fromDate, Date toDate, boolean isRestore,boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean cleanRevenueInvoices)
	throws
	ServerArchipelException{

		// Stays null if creating the log file fails, and the finally block still passes it to
		// closeLog.
		FileWriter logProcessing = null;

		String  logFileName = "CleanUpInvoices";

		// Holds the last status text. The catch block passes it as context to handleWithLogOnly,
		// so the log shows which step was reported last before a failure.
		String msg = "";
		try {
			//		Before the process is started, the log files are opened and appropriate display is done

			if (proxyPL != null && !proxyPL.isProcessStarted()) {
				// Starts the listener only if it is not running yet, so a caller that already
				// started it keeps its process.
				proxyPL.startProcess();
			}

		
			// The log file is named from the base "CleanUpInvoices" through createLogFile, and
			// every message below goes both to the listener and to this writer.
			logProcessing = new FileEncodingWriter(BillingService.createLogFile(logFileName));

			BillingService.showMessage(proxyPL,logProcessing,res.getString("Invoice_Business_Unit") + " " + session.getCurrentBusinessUnit().getCode() + " " + session.getCurrentBusinessUnit().getDescription(), false);

			// Cluster details are written only for a positive ID. load fills the Cluster object
			// before its code and description are read.
			if (clusterID > 0) {
				Cluster cluster = new Cluster(clusterID);
				pdCluster.load(cluster);
				BillingService.showMessage(proxyPL,logProcessing,res.getString("Cluster") + " " + cluster.getCode() + " " + cluster.getDescription(),false);
				BillingService.showMessage(proxyPL,logProcessing,res.getString("Invoice_Date") + " " + ABSDateUtils.getDefaultDateFormat().format(fromDate),false);
				pdCluster = null;
			}

			// Same pattern for the invoice frequency; its description is read in the current
			// session language.
			if (invoiceFrequencyID > 0) {
				InvoiceFrequency inv = new InvoiceFrequency(invoiceFrequencyID);
				pdInvoiceFrequency.load(inv);
				BillingService.showMessage(proxyPL,logProcessing,res.getString("Frequency") + " " + inv.getInvoiceFrequencyNumber() + " " + inv.getDescription(session.getCurrentLanguage()),false);
				BillingService.showMessage(proxyPL,logProcessing,res.getString("From_Customer") + " " + minCustomerNr + " " + res.getString("to") + " " + maxCustomerNr,false);
				BillingService.showMessage(proxyPL,logProcessing,res.getString("Invoice_Date") + " " + ABSDateUtils.getDefaultDateFormat().format(fromDate),false);
				if (pwbClients) {
					BillingService.showMessage(proxyPL,logProcessing,res.getString("From_Client") + " " + minClientNo + " " + res.getString("to") + " " + maxClientNo,false);
				}
			}

		
		
			if (pwbClients) {
				BillingService.showMessage(proxyPL,logProcessing,res.getString("From_Client") + " " + minClientNo + " " + res.getString("to") + " " + maxClientNo,false);
			}

			// The invoice-number range and the date range are written only when the minimum
			// invoice number is positive.
			if (minInvoiceNr > 0) {
				BillingService.showMessage(proxyPL,logProcessing,res.getString("From_Invoice") + " " + minInvoiceNr + " " + res.getString("to") + " " + maxInvoiceNr,false);
				BillingService.showMessage(proxyPL,logProcessing,res.getString("From_Invoice_Date") + " " + ABSDateUtils.getDefaultDateFormat().format(fromDate) + " " + res.getString("to") + " " + ABSDateUtils.getDefaultDateFormat().format(toDate),false);
			}

			// All criteria, including actionType, go to the data layer, which decides which
			// invoices are candidates for deletion.
			@SuppressWarnings("unchecked")
			ArrayList invoiceHeaderList = pdInvoiceHeader.getInvoicesToDelete(actionType, clusterID, invoiceFrequencyID,
					minCustomerNr, maxCustomerNr,
					minInvoiceNr, maxInvoiceNr,
					fromDate, toDate,excludeCustInACluster, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo, maxClientNo, cleanRevenueInvoices);
			// A null or empty selection ends the run here after a single message. The finally
			// block still ends the process and closes the log.
			if (invoiceHeaderList == null || invoiceHeaderList.isEmpty()) {
				msg = res.getString("No_Invoices_found_") + "!";
				BillingService.showMessage(proxyPL,logProcessing,msg,false);
				return;
			}


			//test invoices
			if (actionType == 1) {
				deleteTestInvoices(invoiceHeaderList, proxyPL, logProcessing);
			}
			//final invoices
			if (actionType == 2) {
				// Normal and consolidated invoices are processed separately. toBeDeleted is taken
				// before the four exclusion filters, which run in the order exported, paid, not
				// last final, statement generated. For 10 normal invoices of which 2 are paid, the
				// report shows 10 selected and 8 deleted.
				ArrayList normalInvoiceHeaderList = splitInvoiceListForConsolidatedOrNormal(invoiceHeaderList, false);
				if (normalInvoiceHeaderList != null && !normalInvoiceHeaderList.isEmpty()) {
					int toBeDeleted = normalInvoiceHeaderList.size();
					msg = res.getString("msgAlready_exported") + " ";
					normalInvoiceHeaderList = excludeInvoices(normalInvoiceHeaderList, 1/*already exported*/, proxyPL, logProcessing, msg);
					msg = res.getString("msgAlready_paid") + " ";
					normalInvoiceHeaderList = excludeInvoices(normalInvoiceHeaderList, 2/*already paid*/, proxyPL, logProcessing, msg);
					msg = res.getString("msgNot_last_final") + " ";
					normalInvoiceHeaderList = excludeInvoices(normalInvoiceHeaderList, 3/*not last final*/, proxyPL, logProcessing, msg);
					msg = res.getString("msgStatements_generated") + " ";
					normalInvoiceHeaderList = excludeInvoices(normalInvoiceHeaderList, 5/*statement generated*/, proxyPL, logProcessing, msg);
					deleteFinalInvoices(normalInvoiceHeaderList, proxyPL, logProcessing, false/*not consolidated*/, isRestore, toBeDeleted, cleanRevenueInvoices);
				}

				// For consolidated invoices the list is first widened to complete parent groups,
				// so the selected count is taken after that widening rather than from the raw
				// selection.
				ArrayList consolidatedInvoiceHeaderList = splitInvoiceListForConsolidatedOrNormal(invoiceHeaderList, true);
				if (consolidatedInvoiceHeaderList != null && !consolidatedInvoiceHeaderList.isEmpty()) {
					consolidatedInvoiceHeaderList = prepareConsolidatedInvoiceListForDelete(consolidatedInvoiceHeaderList, proxyPL, logProcessing);
					int toBeDeleted = consolidatedInvoiceHeaderList.size();
					msg = res.getString("msgAlready_exported") + " ";
					consolidatedInvoiceHeaderList = excludeInvoices(consolidatedInvoiceHeaderList, 1/*already exported*/, proxyPL, logProcessing, msg);
					msg = res.getString("msgAlready_paid") + " ";
					consolidatedInvoiceHeaderList = excludeInvoices(consolidatedInvoiceHeaderList, 2/*already paid*/, proxyPL, logProcessing, msg);
					msg = res.getString("msgNot_last_final") + " ";
					consolidatedInvoiceHeaderList = excludeInvoices(consolidatedInvoiceHeaderList, 3/*not last final*/, proxyPL, logProcessing, msg);
					msg = res.getString("msgStatements_generated") + " ";
					consolidatedInvoiceHeaderList = excludeInvoices(consolidatedInvoiceHeaderList, 5/*statement generated*/, proxyPL, logProcessing, msg);
					deleteFinalInvoices(consolidatedInvoiceHeaderList, proxyPL, logProcessing, true/*consolidated*/, isRestore, toBeDeleted, cleanRevenueInvoices);
				}
			}
			//old final invoices
			if (actionType == 3) {
				deleteOldFinalInvoices(invoiceHeaderList, proxyPL, logProcessing);
			}

		}catch (ProcessCancelledException pce) {
			// Cancellation is rethrown unchanged so the caller can tell it apart from a failure;
			// the finally block still runs.
			throw pce;

		} catch (Exception e) {


			// The exception is logged with the last status text, then shown to the user, then
			// handed to the general handler.
			ExceptionHandlerServer.handleWithLogOnly(e,msg);
			msg = res.getString("Error") + " " + e.getMessage();
			BillingService.showMessage(proxyPL,logProcessing,msg,false);
			ExceptionHandlerServer.handle(e);
			return;

		} finally {
			// When cleanRevenueInvoices is set, the listener is left running and ending it is up
			// to the caller. The log is closed either way.
			if (proxyPL != null && !cleanRevenueInvoices) {
				proxyPL.endProcess(session);
			}
			BillingService.closeLog(logProcessing);
		}
	}


	/**
	 * Removes the invoices of one job schedule and business unit. It passes no listener and no
	 * log, restore false and cleanRevenueInvoices true. The cut-off date is therefore restored and
	 * packing notes are not updated. None of the exclusion filters used by actionType 2 is applied
	 * here. Any exception is only logged, so callers see a normal return.
	 */
	public  void cleanupInvoicesForInvoiceJobSchedule(long invoiceJobScheduleID, long invoiceBuID) throws Exception{
		try{

			ArrayList invoiceHeaderList = pdInvoiceHeader.getInvoiceHeadersForSchedule(invoiceJobScheduleID, invoiceBuID, true);
			if (invoiceHeaderList == null || invoiceHeaderList.isEmpty()) {
				return;
			}
			ArrayList normalInvoiceHeaderList = splitInvoiceListForConsolidatedOrNormal(invoiceHeaderList, false);
			if (normalInvoiceHeaderList != null && !normalInvoiceHeaderList.isEmpty()) {
				int toBeDeleted = normalInvoiceHeaderList.size();
				deleteFinalInvoices(normalInvoiceHeaderList, null, null, false/*not consolidated*/, false, toBeDeleted, true);
			}
			ArrayList consolidatedInvoiceHeaderList = splitInvoiceListForConsolidatedOrNormal(invoiceHeaderList,true);
			if (consolidatedInvoiceHeaderList != null && !consolidatedInvoiceHeaderList.isEmpty()) {
				consolidatedInvoiceHeaderList = prepareConsolidatedInvoiceListForDelete(consolidatedInvoiceHeaderList,  null, null);
				int toBeDeleted = consolidatedInvoiceHeaderList.size();
				deleteFinalInvoices(consolidatedInvoiceHeaderList, null, null, true/*consolidated*/, false, toBeDeleted, true);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"Error while removing the revenue invoices");

		}
	}


	/**
	 * The progress bar gets 1 unit for actionsBeforeCleanUp, as many as the data layer reports for
	 * cleanAdditionalInfo, and 4 for actionsAfterCleanUp. The calls then run in that order.
	 */
	private  void deleteTestInvoices(ArrayList invoiceHeaderList, ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
	throws Exception {

		if (invoiceHeaderList == null || invoiceHeaderList.size() < 1) {
			return;
		}

		boolean showHeader = true;
		String msg="";

		BillingService.showMessage(proxyPL,logProcessing,"  ",false);
		msg = res.getString("msgDeleting_test_invoices") + "...";
		BillingService.showMessage(proxyPL,logProcessing,msg,false);

		//number of steps of the progress bar
		proxyPL.setNoOfUnitsBar(1 + pdInvoiceHeader.countStepsCleanAdditionalInfo() + 4);

		pdInvoiceHeader.actionsBeforeCleanUp(proxyPL, invoiceHeaderList);

		//all packing notes linked to an invoice are stored into the 'packing-notes' collection
		ArrayList packingNotes = pdPackingNote.getPackingNotesForInvoices();

		// This call sits between reading the packing notes and updating their status. Moving the
		// read after it would change which notes updateInvoiceStatus receives.
		pdInvoiceHeader.cleanAdditionalInfo(proxyPL, invoiceHeaderList, true/*all attached rem pa notes*/, false /*no final*/);

		pdPackingNote.updateInvoiceStatus(packingNotes);

		boolean oldFinalInvoices = false;
		pdInvoiceHeader.actionsAfterCleanUp(proxyPL, invoiceHeaderList,oldFinalInvoices);

		Iterator it = invoiceHeaderList.iterator();

		InvoiceHeader ih;

		// Both counts are the full list size. Invoices numbered 0 count in both totals but appear
		// only in the summary line below, not in the listing.
		int invoicesSelected = invoiceHeaderList.size();
		int invoicesDeleted = invoiceHeaderList.size();
		int invoicesNumberZero=0;

		while (it.hasNext()) {
			ih = (InvoiceHeader)it.next();
			// Only numbered invoices are listed. The column header is written once, just before
			// the first listed row.
			if (ih.getInvoiceNumber()!=0) {

				msg = getInvoiceInfoToDisplay(ih);

				if (showHeader) {
					BillingService.showMessage(proxyPL,logProcessing,getInvoiceHeaderToDisplay(),false);
					showHeader = false;
				}
				BillingService.showMessage(proxyPL,logProcessing,msg,false);
			}else {
				invoicesNumberZero++;
			}
		}

		if (invoicesNumberZero>0) {
			msg = invoicesNumberZero + " " + res.getString("msgInvoices_0_deleted");
			BillingService.showMessage(proxyPL,logProcessing,msg,false);
		}

		BillingService.showMessage(proxyPL,logProcessing,"",false);

		msg = res.getString("msgInvoices_selected") + " " + invoicesSelected;
		BillingService.showMessage(proxyPL,logProcessing,msg,false);
		msg= res.getString("msgInvoices_deleted") + " " + invoicesDeleted;
		BillingService.showMessage(proxyPL,logProcessing,msg,false);
		BillingService.showMessage(proxyPL,logProcessing,"   ",false);
	}

	/**
	 * toBeDeleted is the count before exclusions and is reported as "selected", while the number
	 * deleted is the size of the list passed in. With a null listener, nothing is shown and no bar
	 * is set, but the deletion steps still run.
	 */
	private  void deleteFinalInvoices(ArrayList invoiceHeaderList, ProxyCallbackProgressListener proxyPL, FileWriter logProcessing,
			boolean consolidated, boolean restore, int toBeDeleted, boolean cleanRevenueInvoices)
	throws Exception {

		if (invoiceHeaderList == null || invoiceHeaderList.size() < 1) {
			return;
		}

		String msg = "";

		if (proxyPL != null) {
			BillingService.showMessage(proxyPL,logProcessing,"  ",false);

			if (consolidated) {
				msg= res.getString("msgDeleting_final_consolidated_invoices") + "...";
			}else {
				msg = res.getString("msgDeleting_final_invoices") + "...";
			}

			BillingService.showMessage(proxyPL,logProcessing,msg,false);
			BillingService.showMessage(proxyPL,logProcessing,getInvoiceHeaderToDisplay(),false);

			// With restore false the bar has 1 + 1 + 4 = 6 units. With restore true and 3 clean
			// steps it has 1 + (1 + 1 + 3) + 4 = 10.
			proxyPL.setNoOfUnitsBar(
					1 /*beforeCleanup*/
					+ ( 1
							+ (restore?(1 + pdInvoiceHeader.countStepsCleanAdditionalInfo()):0))
							+ 4 /*actionsAfterCleanUp*/
			);

		}

		pdInvoiceHeader.actionsBeforeCleanUp(proxyPL, invoiceHeaderList);

		if(cleanRevenueInvoices){
			// For revenue invoices the cut-off date is restored before the final clean step runs.
			pdInvoiceHeader.restoreCutOffDate();
		}
		
		
		// restore is passed through to the data layer, and the log writer is handed over so that
		// step can write to it directly.
		pdInvoiceHeader.cleanAdditionalInfoFinal(proxyPL, invoiceHeaderList,restore, logProcessing);


		// For revenue invoices the packing-note invoice status is left untouched.
		if(!cleanRevenueInvoices){
			ArrayList packingNotes = pdPackingNote.getPackingNotesForInvoices();
			pdPackingNote.updateInvoiceStatus(packingNotes);
		}

		boolean oldFinalInvoices = false;
		pdInvoiceHeader.actionsAfterCleanUp(proxyPL, invoiceHeaderList,oldFinalInvoices);

		//nothing to display without a progress listener
		if(proxyPL == null) return;
		Iterator it = invoiceHeaderList.iterator();

		InvoiceHeader ih;

		// The list has already been reduced by the exclusion filters, so this can be lower than
		// toBeDeleted.
		int invoicesDeleted = invoiceHeaderList.size();

		while (it.hasNext()) {
			ih = (InvoiceHeader)it.next();

			if (ih.getInvoiceNumber()!=0) {

				msg = getInvoiceInfoToDisplay(ih);
				BillingService.showMessage(proxyPL,logProcessing,msg,false);

			}
		}

		BillingService.showMessage(proxyPL,logProcessing,"",false);

		msg = res.getString("msgInvoices_selected") + " " + toBeDeleted;
		BillingService.showMessage(proxyPL,logProcessing,msg,false);
		msg= res.getString("msgInvoices_deleted") + " " + invoicesDeleted;
		BillingService.showMessage(proxyPL,logProcessing,msg,false);
		BillingService.showMessage(proxyPL,logProcessing,"   ",false);
	}


	/**
	 * The progress bar gets 1 unit for actionsBeforeCleanUp, the old-final clean step count, and 4
	 * for actionsAfterCleanUp.
	 */
	private  void deleteOldFinalInvoices(ArrayList invoiceHeaderList, ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
	throws Exception {

		if (invoiceHeaderList == null || invoiceHeaderList.size() < 1) {
			return;
		}

		String msg = "";

		BillingService.showMessage(proxyPL,logProcessing,"  ",false);
		msg = res.getString("msgDeleting_old_final_invoices") + "...";
		BillingService.showMessage(proxyPL,logProcessing,msg,false);
		BillingService.showMessage(proxyPL,logProcessing,getInvoiceHeaderToDisplay(),false);

		proxyPL.setNoOfUnitsBar(
				1 /*beforeCleanUp*/
				+ pdInvoiceHeader.countStepsCleanAdditionalInfoOldFinal()
				+ 4 /*actionsAfterCleanUp*/
		);

		pdInvoiceHeader.actionsBeforeCleanUp(proxyPL, invoiceHeaderList);

		// Counted before invoices with an outstanding SER are removed, so the report shows how
		// many of the selected invoices were actually deleted.
		int invoicesSelected = invoiceHeaderList.size();
		//invoices linked to an outstanding SER are reported to the user and removed from the list

		ArrayList invoicesWithOustandingSER = pdStraightEvenReturn.getOutstandingSERLinkedToInvoicedPNL();
		if (invoicesWithOustandingSER != null && !invoicesWithOustandingSER.isEmpty()) {
			Iterator it = invoicesWithOustandingSER.iterator();
			while (it.hasNext()) {
				InvoiceHeader ih = (InvoiceHeader)it.next();
				// Each blocked invoice is reported with its bill-to customer number and a house
				// number, then dropped from the list that is cleaned below.
				msg = res.getString("msgInvoiceNo") + " " + ih.getInvoiceNumber() + " " + res.getString("msgInvoiceDate") + " " + ih.getInvoiceDate()
				+ " " + res.getString("msgCustomerNo") + " " + ih.getBillToCustomer().getNumber() + " " + res.getString("msgErrorOustandingSER") + " " + ih.getHouseNumber();
				BillingService.showMessage(proxyPL,logProcessing,msg,false);
				invoiceHeaderList.remove(ih);
			}

			// The same blocked invoices are also passed to the data layer, which removes them from
			// its own collection.
			removeInvoicesWithOustandingSERfromCollection(invoicesWithOustandingSER);

		}

		ArrayList packingNotes = pdPackingNote.getPackingNotesForInvoices();

		pdInvoiceHeader.cleanAdditionalInfoOldFinal(proxyPL, invoiceHeaderList);

		pdPackingNote.updateInvoiceStatus(packingNotes);

		boolean oldFinalInvoices = true;
		pdInvoiceHeader.actionsAfterCleanUp(proxyPL, invoiceHeaderList,oldFinalInvoices);

		Iterator it = invoiceHeaderList.iterator();

		InvoiceHeader ih;

		int invoicesDeleted = invoiceHeaderList.size();

		while (it.hasNext()) {
			ih = (InvoiceHeader)it.next();

			if (ih.getInvoiceNumber()!=0) {

				msg = getInvoiceInfoToDisplay(ih);
				BillingService.showMessage(proxyPL,logProcessing,msg,false);
			}
		}

		BillingService.showMessage(proxyPL,logProcessing,"",false);

		msg = res.getString("msgInvoices_selected") + " " + invoicesSelected;
		BillingService.showMessage(proxyPL,logProcessing,msg,false);
		msg= res.getString("msgInvoices_deleted") + " " + invoicesDeleted;
		BillingService.showMessage(proxyPL,logProcessing,msg,false);

		BillingService.showMessage(proxyPL,logProcessing,"   ",false);
	}



	/**
	 * Thin delegate to the data layer; it keeps the call in this class alongside the other steps.
	 */
	private  void removeInvoicesWithOustandingSERfromCollection (ArrayList invoicesWithOustandingSER) {
		pdInvoiceHeader.removeInvoicesWithOustandingSERfromCollection(invoicesWithOustandingSER);
	}

	/**
	 * -999L marks an invoice with no parent. The method returns null, not an empty list, when the
	 * input is empty or nothing matches, and callers check for null. For parent IDs [-999, 50,
	 * 50], the normal call returns one invoice and the consolidated call returns two.
	 */
	private ArrayList splitInvoiceListForConsolidatedOrNormal(ArrayList invoiceHeaderList, boolean consolidated) {

		if (invoiceHeaderList == null || invoiceHeaderList.size() < 1) {
			return null;
		}

		ArrayList result = null;

		Iterator it = invoiceHeaderList.iterator();
		InvoiceHeader ih;

		while (it.hasNext()) {
			ih = (InvoiceHeader)it.next();
			if (	(consolidated && ih.getParentInvoiceHeaderID() != -999L)	//part of a consolidated invoice
					||	(!consolidated && ih.getParentInvoiceHeaderID() == -999L)  //normal invoice, no parent
				){

				if (result == null) {
					result = new ArrayList();
				}
				result.add(ih);
			}
		}

		return result;
	}
	//excludes from the List the invoice headers matching the given type,
	//together with all other invoices of the same consolidated invoice
	private  ArrayList excludeInvoices(ArrayList invoiceHeaderList, int type, ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, String msg) {

		// A null result here flows into the next excludeInvoices call, which also returns null.
		// deleteFinalInvoices then returns at its first check, so nothing is deleted.
		if (invoiceHeaderList == null || invoiceHeaderList.size() < 1) {
			return null;
		}

		ArrayList toBeExcluded = null;

		Iterator it = invoiceHeaderList.iterator();
		InvoiceHeader ih;

		while (it.hasNext()) {
			ih = (InvoiceHeader)it.next();

			// Only the codes 1, 2, 3 and 5 test a condition, so any other type excludes nothing.
			if (
					(type==1 && ih.isAlreadyExportedToBookeepingSystem()) ||
					(type==2 && ih.isAlreadyPaid())||
					(type==3 && ih.isNotLastFinalInvoice())||
					(type==5 && ih.isStatementGenerated())
			)
			{
				if (toBeExcluded == null) {
					toBeExcluded = new ArrayList();
				}

				// A normal invoice is excluded on its own.
				if (ih.getParentInvoiceHeaderID()==-999L) {
					toBeExcluded.add(ih);
				}else {

					// A consolidated group is kept or dropped as a whole. For invoices 50, 51 and
					// 52, all with parent 50, a paid 52 is added first, and the inner loop then
					// adds 50 and 51.
					if (!toBeExcluded.contains(ih)) {
						toBeExcluded.add(ih);
					}

					//other invoices of the same consolidated invoice
					Iterator itx = invoiceHeaderList.iterator();
					while (itx.hasNext()) {
						InvoiceHeader ihx = (InvoiceHeader)itx.next();
						if (
								(ihx.getID() !=  ih.getID()) &&					//not the invoice itself
								(ihx.getParentInvoiceHeaderID() == ih.getParentInvoiceHeaderID()) &&	//same parent
								(!toBeExcluded.contains(ihx))									//one distinct entry
						){
							toBeExcluded.add(ihx);					//excluded
						}
					}

				}

			}
		}

		// Excluded invoices are listed under the reason text before removal. The list passed in is
		// changed in place and returned.
		if (toBeExcluded != null) {
			BillingService.showMessage(proxyPL,logProcessing,"   ",false);
			BillingService.showMessage(proxyPL,logProcessing,msg,false);
			BillingService.showMessage(proxyPL,logProcessing,getInvoiceHeaderToDisplay(),false);

			Iterator itdummy = toBeExcluded.iterator();
			InvoiceHeader dummy;

			while (itdummy.hasNext()) {
				dummy = (InvoiceHeader)itdummy.next();

				BillingService.showMessage(proxyPL,logProcessing,getInvoiceInfoToDisplay(dummy),false);

			}

			invoiceHeaderList.removeAll(toBeExcluded);
		}

		return invoiceHeaderList;
	}

	//for the consolidated invoices List:
	//adds all children for each selected parent invoice in the List
	//children whose parent was not selected are removed from the List
	private  ArrayList prepareConsolidatedInvoiceListForDelete(ArrayList invoiceHeaderList, ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
	throws Exception {

		// Returns null for an empty input. A non-empty input always yields a list, which may end
		// up empty.
		if (invoiceHeaderList == null || invoiceHeaderList.size() < 1) {
			return null;
		}

		ArrayList childrenWithoutParent = null;
		ArrayList result = new ArrayList();

		Iterator it = invoiceHeaderList.iterator();
		InvoiceHeader ih;

		while (it.hasNext()) {
			ih = (InvoiceHeader)it.next();

			result.add(ih);

			// A parent invoice carries its own ID as parent ID. A child is orphaned when no list
			// entry equals an InvoiceHeader built from the parent ID alone, so this check relies
			// on InvoiceHeader equality matching on that ID.
			if (ih.getID() != ih.getParentInvoiceHeaderID() &&
					!(invoiceHeaderList.contains(new InvoiceHeader(ih.getParentInvoiceHeaderID())))		//parent not in selection
			) {
				if (childrenWithoutParent == null) {
					childrenWithoutParent = new ArrayList();
				}

				childrenWithoutParent.add(ih);												//for display to user
			}

			//the parent is in selection, add all children to the list
			if (ih.getID() == ih.getParentInvoiceHeaderID()) {

				// For a selected parent, every stored child not already in the input is appended,
				// so the whole group is deleted together.
				ArrayList children = pdInvoiceHeader.getChildrenOfConsolidatedInvoice(ih.getID());
				if (children == null || children.isEmpty()) {
					continue;
				}

				Iterator itc = children.iterator();

				while (itc.hasNext()) {
					InvoiceHeader child = (InvoiceHeader)itc.next();
					if (!invoiceHeaderList.contains(child)) {
						result.add(child);							//was not included
					}

				}
			}

		}

		// Orphaned children are always dropped from the result, but they are listed individually
		// only when a listener is present.
		if (childrenWithoutParent != null) {
			String	msg = "";

			BillingService.showMessage(proxyPL,logProcessing,"   ",false);
			BillingService.showMessage(proxyPL,logProcessing,msg,false);

			msg = res.getString("msgParent_not_selected") + " ";
			BillingService.showMessage(proxyPL,logProcessing,msg,false);

			if (proxyPL != null) {

				Iterator itdummy = childrenWithoutParent.iterator();
				InvoiceHeader dummy;

				while (itdummy.hasNext()) {
					dummy = (InvoiceHeader)itdummy.next();

					BillingService.showMessage(proxyPL,logProcessing,getInvoiceInfoToDisplay(dummy),false);

				}
			}

			result.removeAll(childrenWithoutParent);
		}

		return result;
	}


	/**
	 * The column widths 30, 15 and 30 match those in getInvoiceInfoToDisplay, so the header lines
	 * up with the rows.
	 */
	private  String getInvoiceHeaderToDisplay() {
		return ABSStringUtils.rightPad(res.getString("msgInvoice_Number"),30,' ') + ABSStringUtils.rightPad(res.getString("msgInvoice_Date"),15,' ') + ABSStringUtils.rightPad(res.getString("msgCustomer_Number"),30,' ') ;
	}

	/**
	 * Uses the invoice's customer, not the bill-to customer used in the outstanding-SER message,
	 * and prints the invoice date through toString.
	 */
	public static String  getInvoiceInfoToDisplay(InvoiceHeader ih) {
		return ABSStringUtils.rightPad(String.valueOf(ih.getInvoiceNumber()),30,' ') + ABSStringUtils.rightPad(ih.getInvoiceDate().toString(),15,' ') + ABSStringUtils.rightPad(String.valueOf(ih.getCustomer().getNumber()),30,' ');
	}

}
