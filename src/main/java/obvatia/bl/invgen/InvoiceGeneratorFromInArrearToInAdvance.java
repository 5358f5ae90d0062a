/*
 * Regenerates invoices from an existing invoice header and its split-up companion invoices.
 * doGenerate loads the header, gathers its split-up invoices with the original placed last, and
 * runs a CustomerInvoiceGeneratorFromAdvanceInArrear for each one. Errors are passed to
 * ExceptionHandlerServer instead of being thrown, and the invoice count and amounts are always
 * logged. endOperations then marks every input header credited and stores it. The other hooks do
 * nothing.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorFromAdvanceInArrear;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorFromInArrearToInAdvance extends AbstractInvoiceGenerator<InvoiceHeader> {

	
  @Override
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public ArrayList doGenerate (InvoiceHeader ih) throws ServerArchipelException {
	  	  
	try {
      // The list always holds at least the original header, which comes last.
      ArrayList<InvoiceHeader> addInvoices = this.getSplitUpInvoices(ih);
      Iterator<InvoiceHeader> it = addInvoices.iterator();
      while (it.hasNext()){
    	  InvoiceHeader iheader = it.next();
    	  // Process next invoice
		  CustomerInvoiceGeneratorFromAdvanceInArrear cig = Main.getBean(CustomerInvoiceGeneratorFromAdvanceInArrear.class);	  
		  InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		  custParams.setCustomer(ih.getCustomer());

		  cig.setGlobalParam(invoiceParametersForGlobalUseDTO);	
		  cig.setParentAbstractInvoiceGenerator(this);
		  cig.doGenerate(iheader, invoiceEntities, custParams);
      }
      
    } catch (SeqNextValFailure snvfe) {
    	writeProcessLOG(snvfe.getMessage());
        ExceptionHandlerServer.handle(snvfe);
          
    } catch (Exception ex) {
    	writeProcessLOG("tproxyPL_ErrorMessage1" + ex.getMessage());
      ExceptionHandlerServer.handle(ex, res.getString("Generate_Invoices"));

    } finally {
      try {
        // The counters are written even after a failure; a failure while writing them is only
        // logged.
        this.writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
        this.writeMessage(res.getString("Total_invoice_amount") + " " + ABSNumberUtils.round(generatedAmount,7) + ", " + res.getString("last_gen_invoice") + " " + ABSNumberUtils.round(lastGeneratedAmount,7));
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
      }
    }
    // Returns null, while the direct US generator returns an empty list.
    return null;
  }

  private ArrayList<InvoiceHeader> getSplitUpInvoices(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException {
      pdInvoiceHeader.load(originalInvoiceHeader);
      ArrayList<InvoiceHeader> addInvoices = new ArrayList<InvoiceHeader>();
      
      InvoiceHeader creditInvoiceHeader = null;
      // Split-up invoices are fetched only when the header has a split-up code and a customer. For
      // example, two split-ups give [split1, split2, original].
      if ((originalInvoiceHeader.getSplitUpCode() != null)
          && (originalInvoiceHeader.getCustomer() != null)) {
        addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(),
                                                            originalInvoiceHeader.getCustomer().getID(),
                                                            originalInvoiceHeader.getInvoiceDate(),
                                                            originalInvoiceHeader.getInvoiceFrequency().getID(),
                                                            originalInvoiceHeader.getInvoiceBusinessUnit().getID(),
                                                            0,
                                                            "2");
      }
      // A null result from the lookup becomes an empty list, so the original can still be
      // appended.
      if (addInvoices == null)
        addInvoices = new ArrayList<InvoiceHeader>();
      addInvoices.add(originalInvoiceHeader);
      return addInvoices;
	}

@Override
	protected void endOperations(List<InvoiceHeader> inputParams) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoiceHeaders = (ArrayList) inputParams;
	      // Every input header is marked credited (1) and stored, even one whose generation failed
	      // inside doGenerate.
	      for (InvoiceHeader ih: invoiceHeaders) {
	            ih.setCredited(1);
	            pdInvoiceHeader.store(ih);
	      }
	}

/**
 * No status change is made before generation.
 */
@Override
public void doUpdateStatusOfPersistentObject(InvoiceHeader persistentObject) throws ServerArchipelException {
		
}

@Override
protected void initializeFixedDataPersistentObjectDependent(InvoiceHeader persistentObject)
		throws ServerArchipelException {
	
}

@Override
protected List<?> collect(InvoiceHeader persistentObject, GlobalCollection name,
		InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
	// No global collections are used, so this always returns null.
	return null;
}

@Override
protected void initializeFixedData(List<InvoiceHeader> inputParams,
		InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {} 
}
