/*
 * Drives periodic wash invoicing for one customer product entry. It decides from settings and
 * entry fields whether wash, no-delivery wash, COG or LOG lines apply, and stores those flags in
 * the shared InvoiceEntitiesWash. It then resets its per-invoice maps and runs a generation pass
 * that feeds packing notes, credit notes and free-of-charge data into that object. The pass then
 * calls the LOG, COG, heavy soil, free clean change, overuse and sales generators in turn. The
 * pass runs a second time for no-delivery wash when that applies, and the collected on-site
 * inventory adjustments are finally handed to the processed invoice entities.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineWashPeriodical extends AbstractInvoiceLineGenerator_PLPCbased
{
      /**
       * Shared state for every generator called here; it must be set before
       * createWASHorSALESInvoiceLines runs, since that method uses it without a null check.
       */
      private InvoiceEntitiesWash invEntWash;

	  public InvoiceEntitiesWash getInvEntWash() {
		return invEntWash;
	}

	public void setInvEntWash(InvoiceEntitiesWash invEntWash) {
		this.invEntWash = invEntWash;
	}

	/**
	 * Passes 2 and 0 to the base generator, the same pair the per-wearer generator uses.
	 */
	protected InvoiceLineWashPeriodical() {super(2,0);	}

	@Override
	protected String getClassName()
	{return null;
	}
	
	protected void createWASHorSALESInvoiceLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException 
	{
		boolean hasUnderUse = settingsAndModules.hasModule(ABSModules.UNDERUSE);
		boolean ssCogEnabled = settingsAndModules.isSsCogEnabled();
		boolean ssChargeWashChangesWeek = settingsAndModules.isSsChargeWashChangesWeek();
		boolean hasHeavySoil = settingsAndModules.isModuleHeavySoil();
		boolean isCustomerEUT = settingsAndModules.isForCompanyEUT();
		boolean hasModuleOutScanNoDelivery = settingsAndModules.hasModule(ABSModules.OUTSCANNODELIVERY);
		boolean hasFreeCleanChange = settingsAndModules.hasModule(ABSModules.FREECLEANCHANGE);
		boolean freeOfChargeInCplPerDate = settingsAndModules.isFreeOfChargeInCplPerDate();
		boolean recOnSiteInventory = settingsAndModules.isRecOnSiteInventory();

		// Merchandise type 3 and chargeWashesOnlyForCOG 4 both rule out wash lines for the entry.
		boolean wash  = plpc.getProduct().getTypeOfMerchandise()!= 3 && plpc.getChargeWashesOnlyForCOG() != 4;
		// No-delivery wash applies to wash entries on billing method 3 with the OUTSCANNODELIVERY
		// module, or on methods 3 or 4 for EUT companies.
		boolean createWashNoDelivery = wash && ( (hasModuleOutScanNoDelivery && plpc.getBillingMethod()==3) || isCustomerEUT && (plpc.getBillingMethod()==3 || plpc.getBillingMethod()==4))  && plpc.getProduct().getTypeOfMerchandise()!= 3;
		boolean allowSales = wash &&  plpc.getBillingMethod()==4 && plpc.getAllowSales() == 1;
		
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2  && !freeOfChargeInCplPerDate)
			custInvGen.write_debugMessage(3, "QTY FREE OF CHARGE =" + plpc.getQtyFreeOfCharge());

		// Runs when line type 2 is defined (or the entry is neither wash nor covered by heavy soil
		// or free clean change modules), and when it is wash without sales or line type 5 is
		// defined.
		if ((!wash && !hasHeavySoil && !hasFreeCleanChange || isInvoiceLineTypeDefined(2))
				&& ( (wash && !allowSales) || isInvoiceLineTypeDefined(5)) )
		{
			int chargeOnlyCog = plpc.getChargeWashesOnlyForCOG();
			// In the no-delivery case, COG lines follow chargeWashesOnlyForCOG 1 or 3 and LOG
			// lines follow any value but 3; otherwise the entry's own COG and LOG enablement
			// decides, and non-wash entries always get LOG.
			invEntWash.setCreateWashCOGLine(createWashNoDelivery? (chargeOnlyCog == 3 || chargeOnlyCog == 1):(wash && plpc.isCOGEnabled(ssCogEnabled)));
			invEntWash.setCreateWashLOGLine(createWashNoDelivery? chargeOnlyCog != 3:(!wash || plpc.isLOGEnabled()));
			
			// With heavy soil, LOG lines are turned off for entries that shouldInvoice rejects,
			// unless the billing method is 0 or 4.
			if (hasHeavySoil && !plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) 
					&& plpc.getBillingMethod() > 0 && plpc.getBillingMethod() != 4)
				invEntWash.setCreateWashLOGLine(false);			
			if (wash)
				custInvGen.write_debugMessage(3, "createWashCOGLine=" + invEntWash.isCreateWashCOGLine() + ", createWashLOGLine=" + invEntWash.isCreateWashLOGLine());
			
			// The per-invoice maps are reinitialised here, before any pass, so data from the
			// previous entry is not reused.
			invEntWash.initializePerPricePerSizeHashMaps();
			
			if (hasHeavySoil)
				invEntWash.initializeHeavySoilHashMaps();
			
			if (hasFreeCleanChange)
				invEntWash.initializeFreeCleanChangeHashMaps();
			
			invEntWash.initializeSoldHashMaps();
			invEntWash.initializeCOGHashMaps();
			invEntWash.initializeOnSiteInventoryForUpdate();
			
			if (custInvGen.getSettingOrModule().getIntSystemSetting("FREEOFCHARGECPL") == 2)
				invEntWash.initializeOveruseHashMaps();
		
			InvoiceLineWashUtilityBean utilityWash = Main.getBean(InvoiceLineWashUtilityBean.class);
			
			// On-site inventory is processed up front only for soil-based wash on billing method 3
			// outside the no-delivery case.
			if (wash && plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod()== 3 && !createWashNoDelivery && recOnSiteInventory)
				utilityWash.processOnSiteInvetory(custInvGen, plpc, invEntWash.getDeliveryNotes(), invEntWash); 

			// The normal pass always runs first with the no-delivery flag off; the flag is set
			// only for the second pass.
			invEntWash.setCreateWashNoDelivery(false);
			createWASHorWASHNODELIVERYInvoiceLines(invoiceHeader, plpc, invEntWash);
			if(createWashNoDelivery)
			{
				invEntWash.setCreateWashNoDelivery(true);
				createWASHorWASHNODELIVERYInvoiceLines(invoiceHeader, plpc, invEntWash);

			}
			// Adjustments gathered during both passes are added in one step at the end.
			custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().getOnSiteInventoryAdjustment().addAll(invEntWash.getOnSiteInventoryForUpdate());
		}
	}

	
	/**
	 * The Purpose of the method is to get all need child helpers invoice entities (CreateFreeCleanCharge, CreateHeavySoilCharge, CreateOverUseCharge,
	 * CreateFreeOfChargeWash, CreateSales, CreateWashCOG, CreateWashLOG) for generation invoices lines
	 * @param invoiceHeader
	 * @param plpc
	 */
	public void createWASHorWASHNODELIVERYInvoiceLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc , InvoiceEntitiesWash iew) throws ServerArchipelException 
	{
		// Flags are re-read here because this method is public and can also be called directly
		// with any InvoiceEntitiesWash.
		InvoiceLineWashUtilityBean utility_Wash = Main.getBean(InvoiceLineWashUtilityBean.class);
	    
		boolean wash  = plpc.getProduct().getTypeOfMerchandise()!= 3 && plpc.getChargeWashesOnlyForCOG() != 4;
	    boolean hasHeavySoil = settingsAndModules.hasModule(ABSModules.HEAVYSOIL);
	    boolean hasFreeCleanChange = settingsAndModules.hasModule(ABSModules.FREECLEANCHANGE);
	    boolean recOnSiteInventory = settingsAndModules.isRecOnSiteInventory();
	    
	    int qtySoiled = 0;
	    
		// The size-definition key data is reset at the start of every pass.
		iew.initializeArrayKeyValueForSDL();

		//************** Process packing note lines *************************
		if (!iew.isInvoiceLineCreated() &&  iew.getDeliveryNotes() != null &&  !plpc.isInvWashBasedOnSoil())
		{
			// Only in the normal pass, with a soil count method and on-site inventory recording,
			// are the entry's on-site adjustments summed and queued for update before packing
			// notes are processed.
			if (plpc.getSoilCountMethod() > 0 && !iew.isCreateWashNoDelivery() && recOnSiteInventory)
			{
					ArrayList<OnSiteInventoryAdjustment> onSiteInventory = plpc.getOnSiteInventoryAdjustmentLines();
					
					if (onSiteInventory != null && !onSiteInventory.isEmpty())
					{
						Iterator onSiteInventoryIt = onSiteInventory.iterator();
						
						while(onSiteInventoryIt.hasNext())
						{
							OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment)onSiteInventoryIt.next();
							qtySoiled += onSite.getQuantity();
							iew.getOnSiteInventoryForUpdate().add(onSite);
						}
					}
			}
			utility_Wash.processPackingNoteLinesForWash(custInvGen, invoiceHeader, plpc, iew);
		}
		
		//************** Process Sales CDNs *************************
		if ((iew.getCdnLines()!= null) && !wash)
			utility_Wash.processSalesLineForCDN(custInvGen, invoiceHeader, plpc, iew);

		//************** Process freeOfCharge *************************
		if (iew.isCheckFreeOfCharge()) 
		{
			utility_Wash.processFreeOfCharge(custInvGen, plpc, invoiceHeader, iew);
		}
	
		//************** WASH INVOICE LINES *************************
		InvoiceLineWashLogorCog ilLOGWash = Main.getBean(InvoiceLineWashLogorCog.class);
		// The LOG generator is called on every pass; the COG and later generators depend on flags,
		// modules or collected data.
		ilLOGWash.generateWashLOGLine(invoiceHeader, iew, plpc);
		
		if (iew.isCreateWashCOGLine())
		{
			InvoiceLineWashLogorCog ilWash = Main.getBean(InvoiceLineWashLogorCog.class);
			ilWash.generateWashCOGLine(invoiceHeader, iew, plpc);
			// Each optional generator is followed by a reset of its cost-center data in iew after
			// it has used it.
			iew.resetCostCenterCOG();
		}
		
		if (hasHeavySoil)
		{
			InvoiceLineWashHeavySoil invLineHeavy = Main.getBean(InvoiceLineWashHeavySoil.class);
			invLineHeavy.generateHeavySoil(invoiceHeader, iew, plpc);
			iew.resetCostCenterHeavySoil();
		}
		
		if (hasFreeCleanChange)
		{
			InvoiceLineWashFreeCleanCharge invLineFreeCleanCharge = Main.getBean(InvoiceLineWashFreeCleanCharge.class);
			invLineFreeCleanCharge.generateFreeCleanCharge(invoiceHeader, iew, plpc);
			iew.resetCostCenterFreeCleanCharge();
		}
		
		// Overuse lines are made only when earlier steps have collected overuse cost-center lines.
		if (iew.getCostCenterInvoiceLinesOveruse() != null && !iew.getCostCenterInvoiceLinesOveruse().isEmpty())
		{
			InvoiceLineWashOveruse invLineWashOveruse = Main.getBean(InvoiceLineWashOveruse.class);
			invLineWashOveruse.generateOveruse(invoiceHeader, iew, plpc);
			iew.resetCostCenterOveruse();
		}
		
		// Sales follow the same rule as in createWASHorSALESInvoiceLines: wash, billing method 4,
		// and sales allowed.
		boolean allowSales = wash &&  plpc.getBillingMethod() == 4 && plpc.getAllowSales() == 1;

		if (allowSales)
		{
			InvoiceLineSales ilSales = Main.getBean(InvoiceLineSales.class);
			ilSales.doGenerateSoldLines(plpc,invoiceHeader, iew);
			iew.resetCostCenterSold();
		}
		
	}

	/**
	 * Has no direct lines; all output comes from the PLPC-based passes.
	 */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader) throws ServerArchipelException
	{}
}
