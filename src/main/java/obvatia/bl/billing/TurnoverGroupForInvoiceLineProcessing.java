/*
 * Chooses and records the turnover group of one invoice line carried in a
 * TurnoverGroupForInvoiceLineProcessingDTO. The public update method first uses the numeric line
 * type to load the product, the weighing category or the special-charge group. A second switch on
 * the same type then sets the group through per-type helpers. These fall back from product or
 * subtype groups to the DTO's per-line-type map, or, with the AUSCUSTOM module, to a code built by
 * determineTurnoverGroupForInvoiceLine. The helpers also leave lineType and message in instance
 * fields, which become the exception text when a required group is missing. Unless the line was
 * marked skip, a tax-group fallback, the obligation check, the customer turnover group fill and an
 * optional database update follow, all relying on the module flags cached by init.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.IHelperMgr;
import obvatia.bl.Main;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This service class is for invoice rows. It knows how to fill the field Turnover Group properly for invoice rows.
 */
@Service
@Scope("prototype")
public class TurnoverGroupForInvoiceLineProcessing {

    /**
     * Localized texts: the server bundle supplies line type names and the not-defined messages,
     * the settlement bundle only the error raised when a line is not of the class its type
     * implies.
     */
    private ABSResourceBundle serverResourceBundle,
                              settlementResourceBundle;

    //dal instances for accessing database
    private IPDTurnoverGroup pdTurnoverGroup;

    /**
     * Used for the fallback from the line's tax group to a turnover group and for the lookups on
     * tax lines.
     */
    private IPDTaxGroup pdTaxGroup;

    /**
     * Read only for the list of loss subtypes (line type 9), when the DTO has no loss subtype map
     * yet.
     */
    private IPDInvoiceLineType pdInvoiceLineType;

    /**
     * Fills the customer turnover groups once the group of the line has been chosen.
     */
    private IPDInvoiceLine pdInvoiceLine;

    /**
     * Loads product details, including those of the parent product that replaces a model.
     */
    private IPDProduct pdProduct;

    /**
     * Loads the weighing category of own item lines before its code and group are read.
     */
    private IPDWeighingCategory pdWeighingCategory;

    //module check
    private boolean hasEasyCare,
                    hasAUSCUSTOM,
                    hasBudgetProtection,
                    hasTRADE;

    //localized texts used in the message when no turnover group is found
    private String lineType      = "";
    /**
     * Most branches overwrite both fields, and they are read only to build the exception text
     * message + " " + lineType + "." when a required group is missing; they belong to the
     * instance, not to a single call.
     */
    private String message       = "";

    /**
     * Initialize instance variables.
     */
    @PostConstruct
    public void init(){
        // Runs once after construction; the four module flags are cached for the life of the
        // instance, while VERTEXTAX is queried again for each tax line.
        serverResourceBundle     = ABSResourceBundle.getBundle("ServerMessages_Res");
        settlementResourceBundle = ABSResourceBundle.getBundle("CompleteSettlement_Res");
        hasEasyCare              = AppServer.getInstance().hasModule(ABSModules.EASYCARE);
        hasAUSCUSTOM             = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
        hasBudgetProtection      = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
        hasTRADE                 = AppServer.getInstance().hasModule(ABSModules.TRADE);
    }

    /**
     * This method determines the turnover group for the invoice line based on data from the parameter
     * and fills the customer turnover groups of the line.
     * @param data
     * @throws ServerArchipelException
     */
	public void updateTurnoverGroupForInvoiceLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
	{
		//retrieve Hashmap containing turnovergroup per invoicelinetype if not provided
		if(data.getTurnoverGroupsPerLineTypes()==null || data.getTurnoverGroupsPerLineTypes().isEmpty())
		{
			// The map is fetched only when absent or empty and is stored on the DTO, so later
			// lines processed with the same DTO reuse it.
			data.setTurnoverGroupsPerLineTypes(Main.getBean(InvoiceUtilityBean.class).retrieveTurnoverGroupPerInvoiceLineType());
		}

		// Once true, skip bypasses the tax fallback, the obligation check, the customer fill and
		// the database update; only advance lines (14) and misc lines with zero amount and no
		// group set it.
		boolean skip = false;
		// At most one of these three is filled by the loading switch, according to the line type;
		// the others stay null in the second switch.
		Product product = null;
		WeighingCategory weighingCategory = null;
		TurnoverGroup tgSC = null;

		// Casts to the concrete line classes in this block turn a line of the wrong class into a
		// ServerArchipelException instead of a raw ClassCastException.
		try
		{
			//load product if available based on actual invoice lines productreferences
			switch((int)data.getInvoiceline().getInvoiceLineType().getID())
			{
				case 3:         //predefined own item
				case 4:         //free text own item
					// The category is taken from the product line and filled in place by loadInfo,
					// so its code and turnover group are available in the second switch.
					weighingCategory = ((InvoiceLineProduct)data.getInvoiceline()).getWeighingCategory();
					pdWeighingCategory.loadInfo(weighingCategory);
					break;
				case 1:         //rent
				case 2:         //washes
				case 5:         //sales
				case 7:         //replacement
				case 8:         //auto-replacement
				case 9:         //loss-replacement
				case 26:        //wash per item
				case 30:		//Client Rent
					// Loaded for every product-based type, including washes and client rent; the
					// result is null for the lines loadProductFromInvoiceLine excludes and for
					// lines without a product.
					product = loadProductFromInvoiceLine(data);
					break;
				case 16:        //special charges
					// The special-charge group is read here, inside the cast handling, and passed
					// to setTurnoverGroupForSpecialLine in the second switch.
					tgSC         = loadTGOfSpecialCharge(data);  //can not be extracted, used later
					break;
				default: break;
			}
		}
		catch(ClassCastException cce)   //the invoice line is not of the expected kind
		{
			// Also raised for the cast inside loadProductFromInvoiceLine, since that call runs
			// within this try; the ClassCastException itself is not attached.
			throw new ServerArchipelException(settlementResourceBundle.getString("msgCompleteSettlement_20"),"");
		}


		//******************************************************************
		//  Differentiate between different invoice line types     START
		//******************************************************************
		switch((int)data.getInvoiceline().getInvoiceLineType().getID())
		{
			case 1:         //rent
				// The line subtype selects which of the product's groups is used; without a
				// product the type 1 group of the map applies.
				setTurnoverGroupForRentLine(data, product);
				break;
			case 3:         //predefined own item
			case 4:         //free text own item
				lineType = weighingCategory.getCode();
				message  = serverResourceBundle.getString("msqTg_notdef_for_weighing_category");
				// The group comes directly from the weighing category loaded in the first switch.
				data.getInvoiceline().setTurnoverGroup(weighingCategory.getTurnoverGroup());
				break;
			case 5:         //sales
				setTurnoverGroupForSalesLine(data, product);
				break;
			case 6:         //repair
				setTurnoverGroupForRepairLine(data);
				break;
			case 7:         //replacement
				lineType = product.getCode();
				message  = serverResourceBundle.getString("msqTg_notdef_for_product");
				// For replacement lines the product's replacement group is set first.
				data.getInvoiceline().setTurnoverGroup(product.getReplacementTurnoverGroup());

				// Only subtype 1 continues into the loss branch below, which replaces the
				// replacement group with the product's loss group or, without a product, a loss
				// subtype group.
				if (data.getInvoiceline().getInvoiceLineSubType() != 1) break;  //important fall through

			case 9:         //loss-replacement
				setTurnoverGroupForLossLine(data, product);
				break;
			case 8:         //auto-replacement
				setTurnoverGroupForAutoReplacementLine(data, product);
				break;
			case 10:        //residual value
				lineType = serverResourceBundle.getString("msgRESIDUALVALUE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				// Types without their own rule read the DTO map keyed by the type number; a
				// missing key gives null, which the tax fallback after the switch may still fill.
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(10));
				break;
			case 11:        //overuse
				setTurnoverGroupForOveruseLine(data);
				break;
			case 12:        //emblem manufacturing
				setTurnoverGroupForEmblemLine(data);
				break;
			case 13:        //finance
				// Subtype 1 first asks the database for a subtype-specific group; the break inside
				// the if leaves the whole switch, so lineType and message are not updated when
				// that group exists.
				if(data.getInvoiceline().getInvoiceLineSubType() == 1)
				{
					TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(
							13L,
							(int)data.getInvoiceline().getInvoiceLineSubType());
					if (tg != null)
					{
						data.getInvoiceline().setTurnoverGroup(tg);
						break;
                    }
				}
				// Reached by other subtypes and by subtype 1 when no subtype group is defined.
				lineType = serverResourceBundle.getString("msgFINANCE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(13));
				break;
			case 14:        //advance
				// Advance lines get no group here, and skip keeps the later steps from touching
				// them.
				skip = true;
				break;
			case 15:        //miscellaneous
				// The helper receives the current skip value and returns it, possibly set to true.
				skip = setTurnoverGroupForMiscLine(data, skip);
				break;
			case 16:        //special charges
				// Uses the group loaded in the first switch, which is null when the special charge
				// has none.
				setTurnoverGroupForSpecialLine(data, tgSC);
				break;
			case 17:        //minimum invoice amount
				lineType = serverResourceBundle.getString("msgMINIMUMINVOICEAMOUNT");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(17));
                break;
			case 18:        //tax
				//with Vertex only lines generated by Vertex are handled
				if (AppServer.getInstance().hasModule(ABSModules.VERTEXTAX) && !((InvoiceLineVarious) data.getInvoiceline()).isVertexGeneratedLine())
                {
                    // Returning here skips everything after the switch, so such a line keeps
                    // whatever group it had and nothing is filled or written for it.
                    return;
                }
                // Tax lines are excluded from the tax-group fallback below, so the group set by
                // this helper is final.
                setTurnoverGroupForTaxLine(data);
                break;
			case 19:        //emblem rent
				lineType = serverResourceBundle.getString("msgEMBLEMRENT");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(19));
				break;
			case 20:
				lineType = serverResourceBundle.getString("msgLOCKERRENT");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(20));
				break;
			case 21:        //locker services
				lineType = serverResourceBundle.getString("msgLOCKERSERVICE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(21));
				break;
			case 22:        //lease
				setTurnoverGroupForLeaseLine(data);
				break;
			case 23:        //storage charges
				lineType = serverResourceBundle.getString("msgSTOCKCHARGE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(23));
				break;
			case 24:        //lost - customer resid value charge
				// Without AUSCUSTOM the generic group of type 24 is used; with it the group is
				// found through a code derived in determineTurnoverGroupForInvoiceLine, which is
				// called with 25 here.
				if(!hasAUSCUSTOM)
				{
					lineType = serverResourceBundle.getString("msgLOST_CUST_RESVAL_CHARGE");
					message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(24));
				}
				else
					determineTurnoverGroupForInvoiceLine(25,data);
				break;
			case 25:        //lost - company revenue charge
                // Same pattern as type 24, with the derived code requested for type 24.
                if(!hasAUSCUSTOM)
                {
                    lineType = serverResourceBundle.getString("msgLOST_REVENUE_CHARGE");
                    message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
                    data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(25));
                }
                else
					determineTurnoverGroupForInvoiceLine(24,data);
				break;
			case 2:         //washes
				// Wash lines of subtype 15 take the product's wash COG group and leave the switch
				// here.
				if (data.getInvoiceline().getInvoiceLineSubType() == 15)
				{
					lineType = product.getCode();
					message  = serverResourceBundle.getString("msqTg_notdef_for_product");
					data.getInvoiceline().setTurnoverGroup(product.getWashCOGTurnoverGroup());
					break;
				}
				//fall through for the other wash subtypes
			case 26:        //wash handled per item
				// Reached by type 26 and by wash lines of every subtype except 15.
				lineType = product.getCode();
				message  = serverResourceBundle.getString("msqTg_notdef_for_product");
				data.getInvoiceline().setTurnoverGroup(product.getWashTurnoverGroup());
				break;
			case 27:        //labels
				lineType = serverResourceBundle.getString("msgRESIDENTIAL_LABELS");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(27));
                break;
			case 28:        //Service Costs
				lineType = serverResourceBundle.getString("msgSERVICECOSTS");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");

				// The service cost array is indexed by the subtype number: for subtype 3, a group
				// at index 3 is used if present, otherwise the type 28 entry of the map.
				if (data.getTurnoverGroupsPerSubtypesServiceCosts()!=null && data.getTurnoverGroupsPerSubtypesServiceCosts()[(int)data.getInvoiceline().getInvoiceLineSubType()]!=null)
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesServiceCosts()[(int)data.getInvoiceline().getInvoiceLineSubType()]);
				else
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(28));
				break;
			case 29:        //Capped excess amounts
                lineType = serverResourceBundle.getString("msgCAPPED_EXCESS_AMOUNTS");
                message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(29));
                break;
			case 30:        //Client Rent
				lineType = serverResourceBundle.getString("msgCLIENT_RENT");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				// product is null for a client rent line without a product, and the group for
				// the line type is then used.
				data.getInvoiceline().setTurnoverGroup(product != null ? product.getRentTurnoverGroup() : data.getTurnoverGroupsPerLineTypes().get(30));
				break;
			case 31:        //Budget lines
				// Budget lines use the subtype array of the DTO with the type 31 fallback.
				setTurnoverGroupForBudgetLine(data);
				break;
			case 32:        // Down Payment
				lineType = serverResourceBundle.getString("msgDOWN_PAYMENT");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(32));
				break;
			case 33:		// Statement Fee
				lineType = serverResourceBundle.getString("msgSTATEMENT_FEE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(33));
				break;
			case 34:		// Custom garment charges
				lineType = serverResourceBundle.getString("msgCUSTOM_GARMENT_CHARGE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(34));
				break;
			case 35:		// Service Charges
				lineType = serverResourceBundle.getString("msgSERVICE");
				message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(35));
				break;
			case 36: //Container Billing
				lineType = serverResourceBundle.getString("msgContainerBilling");
				message = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(36));
				break;
			default:
	        	// Unknown types clear the group and set a not-implemented message; if the group is
	        	// obligated, the exception below follows unless the tax fallback finds a group.
	        	message = serverResourceBundle.getString("msgInvoice_not_finalized_not_implemented");
	        	data.getInvoiceline().setTurnoverGroup(null);
				break;
		}


		//if we did not determine a group, but there is a tax, we will take this. Special charges and taxes
		//are ignored
		if((data.getInvoiceline().getInvoiceLineType().getID()!=16L)	&&
		   (data.getInvoiceline().getInvoiceLineType().getID()!=18L)	&&
		   (!skip)) {
			// Only an empty group is filled, so a line that already carries one keeps it; the last
			// argument true matches the second attempt in setTurnoverGroupForTaxLine.
			if(data.getInvoiceline().getTurnoverGroup()==null &&
					data.getInvoiceline().getTaxGroup()!=null)
			{
				data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(),
						data.getInvoiceline().getTaxGroup().getCode(),
						true));
			}
		}

		//fail if turnover group is required and not found
		if(skip==false)
		{
			//exception if we are supposed to call this method with exception
			if(data.isTurnoverGroupObligated() && data.getInvoiceline().getTurnoverGroup()==null)
				throw new ServerArchipelException(	message+" "+lineType+".",message+" "+lineType+".");
		}


		//******************************************************************
		//  Differentiate between different invoice line types     END
		//******************************************************************

		//Fill turnover group percentage
		if(skip==false)
		{
		    // TRADE sales lines of subtype 5 already received their amount per customer group and
		    // business unit in setTurnoverGroupForSalesLine; TRADE various sales lines of other
		    // subtypes still go through the fill.
		    if(hasTRADE && data.getInvoiceline().getInvoiceLineType().getID() == 5L && data.getInvoiceline().getInvoiceLineSubType() == 5)
            {
                //nothing to fill for TRADE sales lines of subtype 5
            }
            else
                pdInvoiceLine.fillCustomerTurnoverGroupForInvoiceLine(data.getInvoiceline(),
                        data.getCustomer(),
                        data.getCurrency(),
                        data.isTaxDefinitionUS(),
                        data.isGetTurnoverGroupOnCustomerLevel());

			//Persist invoice line getTurnoverGroup field if flag is set
			if(data.isUpdateInvoiceLine() && data.getInvoiceline().getTurnoverGroup() != null)
            {
                // By this point the obligation check has run, but with isTurnoverGroupObligated
                // false the group can still be null, and then nothing is written.
                Main.getBean(IHelperMgr.class).updateColumn("INVOICELINE",
                        "TURNOVERGROUP_ID",
                        data.getInvoiceline().getID(),
                        data.getInvoiceline().getTurnoverGroup().getID());
            }
		}
	}

	/**
	 * Type 22: without AUSCUSTOM the map entry for 22 is used; with it the derived code is tried,
	 * and its failure path reads the DTO's turnover group array instead of the map.
	 */
	protected void setTurnoverGroupForLeaseLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
    {
        if (!hasAUSCUSTOM){
            lineType = serverResourceBundle.getString("msgLEASE");
            message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(22));
        }
        else
            determineTurnoverGroupForInvoiceLine(22,data);
    }

    protected void setTurnoverGroupForTaxLine(TurnoverGroupForInvoiceLineProcessingDTO data)
    {
        // The message is shared by both branches; only lineType differs between the non-US and US
        // definitions.
        message  = serverResourceBundle.getString("msqTg_notdef_for");

        if(data.isTaxDefinitionUS()==false)
        {
            // Non-US: the line's own code is used both in the error text and as the key of the
            // lookups below.
            lineType =  serverResourceBundle.getString("msgTAX") + " " + data.getInvoiceline().getCode();

            // The first lookup passes false; only if it returns null is the same code tried again
            // with true.
            data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(),
                                                                     data.getInvoiceline().getCode(),
                                                                     false));

            if(data.getInvoiceline().getTurnoverGroup()==null)
            {
                data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(),
                                                                     data.getInvoiceline().getCode(),
                                                                     true));
            }
        }
        else //US definition
        {
            // Initial text naming all three authority kinds, replaced below by the one that
            // matches.
            lineType = serverResourceBundle.getString("msgSTATE") + "/" +
                       serverResourceBundle.getString("msgCITY")  + "/" +
                       serverResourceBundle.getString("msgCOUNTY");

            // US lines start from null, so when no authority matches, or there are no authorities,
            // the group stays null and only the obligation check reacts.
            data.getInvoiceline().setTurnoverGroup(null);

            if (data.getTaxAuthoritiesUS()!=null)
            {
                // All three authorities are read first; each may be null and is then passed over.
                States state = data.getTaxAuthoritiesUS().getState();
                CityCounty city = data.getTaxAuthoritiesUS().getCity();
                CityCounty county = data.getTaxAuthoritiesUS().getCounty();

                //with Vertex the code of the tax authority is not compared
                boolean hasVertexTax = AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);

                // State, city and county are tried in that order and only the first match counts;
                // with VERTEXTAX any non-null authority matches, so a non-null state always wins.
                // Example: with Vertex, a state and a city present and the line code equal to the
                // city's authority code, the state's group is still used.
                if (state != null && (state.getCode().equals(data.getInvoiceline().getCode()) ||hasVertexTax))
                {
                    lineType = serverResourceBundle.getString("msgSTATE") + " " + state.getCode();
                    data.getInvoiceline().setTurnoverGroup(state.getTurnoverGroup());
                }
                else if (city != null && (city.getTaxAuthorityCode().equals(data.getInvoiceline().getCode()) || hasVertexTax))
                {
                    lineType = serverResourceBundle.getString("msgCITY") + " " + city.getName();
                    data.getInvoiceline().setTurnoverGroup(city.getTurnoverGroup());
                }
                else if (county != null && (county.getTaxAuthorityCode().equals(data.getInvoiceline().getCode()) || hasVertexTax))
                {
                    lineType = serverResourceBundle.getString("msgCOUNTY") + " " + county.getName();
                    data.getInvoiceline().setTurnoverGroup(county.getTurnoverGroup());
                }
            }
        }
    }

    protected void setTurnoverGroupForSpecialLine(TurnoverGroupForInvoiceLineProcessingDTO data, TurnoverGroup tgSC)
    {
        // The line code is added to the name for the error text; subtype 2 replaces it with a
        // fixed subtype label.
        lineType =  serverResourceBundle.getString("msgSPECIALCHARGE")+" "+data.getInvoiceline().getCode();

        //subtype postage transport costs
        if(data.getInvoiceline().getInvoiceLineSubType()==2)
            lineType =  serverResourceBundle.getString("msgSPECIALCHARGE") + " SUBTYPE POSTAGE TRANSPORT COSTS";

        // This helper sets only texts unless the line is generated, so other special-charge lines
        // keep their existing group and, as type 16 skips the tax fallback, may end up null.
        message = serverResourceBundle.getString("msqTg_notdef_for");

        //get the turnover group of the Special Charge only for the lines which are generated
        if(data.getInvoiceline().isGenerated())
            data.getInvoiceline().setTurnoverGroup(tgSC);
    }

    /**
     * Misc lines keep a group they already have; the returned flag tells the caller to skip all
     * later steps.
     */
    protected boolean setTurnoverGroupForMiscLine(TurnoverGroupForInvoiceLineProcessingDTO data, boolean skip)
    {
        lineType = serverResourceBundle.getString("msgMISCELLANEOUS");
        message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");

        // A generic type 15 group is only assigned to lines with a non-zero amount.
        if(data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getAmount()!=0)
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(15));

        //lines without turnover group and amount are skipped
        if(data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getAmount()==0)
            skip =true;
        // Example: amount 0.0 and no group returns true; amount 12.5 with no type 15 entry in the
        // map returns the incoming value and leaves the group null for the tax fallback.
        return skip;
    }

    protected void setTurnoverGroupForEmblemLine(TurnoverGroupForInvoiceLineProcessingDTO data)
    {
        lineType = serverResourceBundle.getString("msgPREPEMBLEM");
        message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");

        // The emblem map is keyed by subtype; a missing map or a missing key falls back to the
        // type 12 group.
        if (data.getTurnoverGroupsPerSubtypesEmblem()!=null && data.getTurnoverGroupsPerSubtypesEmblem().get(data.getInvoiceline().getInvoiceLineSubType())!=null)
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesEmblem().get(data.getInvoiceline().getInvoiceLineSubType()));
        else
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(12));
    }

    protected void setTurnoverGroupForAutoReplacementLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product) throws ServerArchipelException
    {
        // Without AUSCUSTOM the product's replacement group is used, or the type 8 group when
        // there is no product; with AUSCUSTOM the derived code is used.
        if (!hasAUSCUSTOM){
            if(product!=null)
            {
                lineType = product.getCode();
                message  = serverResourceBundle.getString("msqTg_notdef_for_product");
                data.getInvoiceline().setTurnoverGroup(product.getReplacementTurnoverGroup());
            }
            else
            {
                lineType = serverResourceBundle.getString("msgAUTOREPLACEMENT");
                message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(8));
            }
        }
        else
            determineTurnoverGroupForInvoiceLine(8,data);

    }

    protected void setTurnoverGroupForOveruseLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
    {
        if (!hasAUSCUSTOM){
            TurnoverGroup tg;
            // The line type text depends on the EasyCare module, while the group logic does not.
            lineType = hasEasyCare?
                    serverResourceBundle.getString("msgOVERUSEEasyCare") :
                    serverResourceBundle.getString("msgOVERUSE");
            message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");

            // Only with the budget protection module is a group for the overuse subtype looked up
            // in the database before the generic type 11 group.
            if(hasBudgetProtection)
            {
                //get the turnover group defined for the overuse subtype
                tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(
                        11L,
                        (int) data.getInvoiceline().getInvoiceLineSubType());
                if(tg != null)
                    data.getInvoiceline().setTurnoverGroup(tg);
                else //use generic for overuses
                    data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(11));
            }
            else
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(11));
        }
        else
            determineTurnoverGroupForInvoiceLine(11,data);
    }

    protected void setTurnoverGroupForBudgetLine(TurnoverGroupForInvoiceLineProcessingDTO data)
    {
        lineType = serverResourceBundle.getString("msgBUDGET");
        message = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");

        // The budget array is indexed by subtype number; a missing array or an empty slot falls
        // back to the type 31 group.
        if (data.getTurnoverGroupsPerSubtypesBudget()!=null && data.getTurnoverGroupsPerSubtypesBudget()[(int) data.getInvoiceline().getInvoiceLineSubType()]!=null)
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesBudget()[(int) data.getInvoiceline().getInvoiceLineSubType()]);
        else
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(31));
    }

    protected void setTurnoverGroupForRepairLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
    {
        if (!hasAUSCUSTOM){
            lineType = serverResourceBundle.getString("msgREPAIR");
            message  = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");

            // The repair array is indexed by subtype number; a missing array or an empty slot
            // falls back to the type 6 group.
            if (data.getTurnoverGroupsPerSubtypesRepair()!=null && data.getTurnoverGroupsPerSubtypesRepair()[(int)data.getInvoiceline().getInvoiceLineSubType()]!=null)
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesRepair()[(int) data.getInvoiceline().getInvoiceLineSubType()]);
            else
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(6));
        }
        else
            determineTurnoverGroupForInvoiceLine(6,data);
    }

    protected void setTurnoverGroupForLossLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product) throws ServerArchipelException
    {
        // With a product the loss group of the product (or of its parent, for a model) is used
        // whatever the subtype.
        if(product!=null)
        {
            lineType = product.getCode();
            data.getInvoiceline().setTurnoverGroup(product.getLossTurnoverGroup());
            message  = serverResourceBundle.getString("msqTg_notdef_for_product");
        }
        else
        {
            // Without a product message is not set here, so the text from the earlier assignment
            // remains, for example from the replacement branch that falls through.
            lineType = serverResourceBundle.getString("msgLOSS");

            // The loss subtype map is built once from the database and stored on the DTO, so later
            // lines with the same DTO reuse it.
            if (data.getTurnoverGroupsPerSubtypesLoss()==null)
            {
                /* subtypes without turnover group get an empty one, as the map can not hold null values */
                HashMap<Long, TurnoverGroup> hmlostTG;
                List<InvoiceLineSubType> lstSubtypes;

                lstSubtypes = pdInvoiceLineType.getInvoiceLineSubtypePerType(9L);
                // Collectors.toMap rejects null values, so setTurnOverGroup puts an empty group in
                // their place; toMap also throws if two subtypes share a key.
                hmlostTG = (HashMap<Long, TurnoverGroup>) lstSubtypes.stream().collect(Collectors.toMap(
                        InvoiceLineSubType::getSubtype,
                        s -> setTurnOverGroup(s.getTurnoverGroup())
                ));

                data.setTurnoverGroupsPerSubtypesLoss(hmlostTG);
            }
            // Placeholder entries are filtered out by the ID check: only a group with an ID above
            // zero is used, anything else falls back to the type 9 group.
            if (data.getTurnoverGroupsPerSubtypesLoss()!=null && data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType())!=null && data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()).getID()>0)
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()));
            else
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(9));
        }
    }

    protected void setTurnoverGroupForSalesLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product) throws ServerArchipelException
    {
        message = serverResourceBundle.getString("msqTg_notdef_for_product");
        // The TRADE branch covers sales lines of subtype 5 and every various line; other lines
        // take the product's sales group.
        if (hasTRADE && (data.getInvoiceline().getInvoiceLineSubType()==5 ||
                data.getInvoiceline() instanceof InvoiceLineVarious)){
            TurnoverGroup tg = null;
            // Various lines look up the group stored for type 12 subtype 10, other TRADE lines the
            // group for type 5 subtype 5.
            if(data.getInvoiceline() instanceof InvoiceLineVarious)
                tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(12L, 10L);
            else
                tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(5L, 5L);
            if (tg != null)
                data.getInvoiceline().setTurnoverGroup(tg);
            else
            {
                // lineType is only set when there is a product; the map entry for type 5 is the
                // fallback either way.
                if(product!=null)
                    lineType = product.getCode();
                data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(5));
            }

            Map<String, Double> map = new HashMap<>(1);
            // The same tax-group fallback as in the update method, done here because the amount
            // map below needs a group first.
            if(data.getInvoiceline().getTurnoverGroup()==null &&
                    data.getInvoiceline().getTaxGroup()!=null)
            {
                data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(),
                        data.getInvoiceline().getTaxGroup().getCode(),
                        true));
            }
            // The key joins group ID and processing business unit ID with "||"; for example group
            // 42 and unit 7 give "42||7", mapped to the whole line amount.
            map.put(data.getInvoiceline().getTurnoverGroup().getID()+"||"+data.getInvoiceline().getProcessingBusinessUnit().getID()   ,
                    data.getInvoiceline().getAmount());
            data.getInvoiceline().setAmountPerCustomerTurnoverGroupAndBU(map);
        }else
        {
            // Non-TRADE sales lines take the sales group of the loaded product.
            lineType = product.getCode();
            data.getInvoiceline().setTurnoverGroup(product.getSalesTurnoverGroup());
        }
    }

    protected void setTurnoverGroupForRentLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product)
    {
        if(product!=null)
        {
            lineType = product.getCode();
            message  = serverResourceBundle.getString("msqTg_notdef_for_product");

            // Subtype 7 takes the product's advance group. Since && binds tighter than ||, subtype
            // 8 always takes the corrections group, while subtypes 4 and 0 do so only when the
            // invoice header exists and has a next period start date; subtype 4 without that date
            // falls to the rent group.
            if (data.getInvoiceline().getInvoiceLineSubType() == 7)
                data.getInvoiceline().setTurnoverGroup(product.getAdvanceTurnoverGroup());
            else if( data.getInvoiceline().getInvoiceLineSubType() == 8 || (
                    data.getInvoiceline().getInvoiceLineSubType() == 4 ||
                            data.getInvoiceline().getInvoiceLineSubType() == 0
            )
                    && data.getInvoiceline().getInvoiceHeader()!=null && data.getInvoiceline().getInvoiceHeader().getNextPeriodStartDate()!=null)
                data.getInvoiceline().setTurnoverGroup(product.getCorrectionsTurnoverGroup());
            else if ( data.getInvoiceline().getInvoiceLineSubType() == 41 ||
                    data.getInvoiceline().getInvoiceLineSubType() == 42)
                data.getInvoiceline().setTurnoverGroup(product.getLoanTurnoverGroup());
            else if ( data.getInvoiceline().getInvoiceLineSubType() == 44)
                data.getInvoiceline().setTurnoverGroup(product.getRentNotRetTurnoverGroup());
            else
                data.getInvoiceline().setTurnoverGroup(product.getRentTurnoverGroup());
        }
        else
        {
            // Without a product the generic type 1 group is used whatever the subtype.
            lineType  = serverResourceBundle.getString("msgRENT");
            message   = serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(1));
        }
    }

    /**
     * Determines the turnover group of a special charge line
     * @param data DTO
     * @return TG if defined or null
     */
	protected TurnoverGroup loadTGOfSpecialCharge(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
	{
        TurnoverGroup tgSC;
		// For TRADE subtypes 2 and 3 the group is set on the line right away and also returned;
		// every other special charge reads the group stored on the special charge with the line's
		// code.
		if (hasTRADE && (data.getInvoiceline().getInvoiceLineSubType()==2 ||
						data.getInvoiceline().getInvoiceLineSubType()==3)) {
			tgSC = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(
							16L,
							data.getInvoiceline().getInvoiceLineSubType());
			// A missing subtype group leaves the type 16 map entry on the line, but null is still
			// returned to the caller.
			if (tgSC != null)
				data.getInvoiceline().setTurnoverGroup(tgSC);
			else
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(16));
		}
		else
			tgSC=getTGOfSpecialCharge(data.getInvoiceline().getCode());
		return tgSC;
	}

    /**
     * Returns null for TRADE sales lines of subtype 5 or various lines and for loss lines of subtype 31
     * @param data DTO
     * @return article extracted from invoice line or null
     * @throws ServerArchipelException
     */
    private Product loadProductFromInvoiceLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
    {
        // Both early returns come before the cast below, so these lines need not be product lines
        // and reach their helpers with a null product.
        if (hasTRADE && (data.getInvoiceline().getInvoiceLineType().getID() == 5L) && (data.getInvoiceline().getInvoiceLineSubType() == 5 || data.getInvoiceline() instanceof InvoiceLineVarious)) {
            return null;
        }
        if ((data.getInvoiceline().getInvoiceLineType().getID() == 9L) && (data.getInvoiceline().getInvoiceLineSubType() == 31)) {
            return null;
        }

		// Lines of any other type reaching this cast must be product lines; otherwise the caller's
		// ClassCastException handling applies.
		Product product = ((InvoiceLineProduct) data.getInvoiceline()).getProduct();

		//Load the product
		if(product!=null)
		{
			pdProduct.loadInfo(product);

			//get parent product when we have a model
			if(product.isModel())
			{
				// A model is replaced by its parent, which is loaded too, so all product groups
				// used later come from the parent.
				product = product.getParentProduct();
				pdProduct.loadInfo(product);
			}
		}
		return product;
	}

	/**
	 * Builds the turnover group code from the code of the invoice line type and the rent turnover group of the product
	 * @param invLineType
	 * @param data
	 * @throws ServerArchipelException
	 */
	private void determineTurnoverGroupForInvoiceLine(int invLineType, TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException
	{
		// With AUSCUSTOM the group code is assembled from the code stored for the line type and,
		// for product lines, the rent group code of the product.
		String tgCodeA = pdTurnoverGroup.getTurnoverGroupCodeForInvoiceLineType(invLineType);
		String tgCodeB = "";
		if (data.getInvoiceline() instanceof InvoiceLineProduct && ((InvoiceLineProduct) data.getInvoiceline()).getProduct()!=null)
            tgCodeB = pdTurnoverGroup.getRentTurnoverGroupCodeForProduct(((InvoiceLineProduct) data.getInvoiceline()).getProduct().getID());

        String newTgCode ="";
        // Example: type code "ABCDE12" and product code "RT1234" give "ABCDE.1234"; a type code
        // shorter than 5 characters gives ".1234", and a product code shorter than 4 leaves only
        // the type part.
        if (tgCodeA.length()>=5)
            newTgCode = tgCodeA.substring(0,5);

        if (tgCodeB.length()>=4)
            newTgCode = newTgCode + "." + tgCodeB.substring(tgCodeB.length() - 4);

        // The initial -1 is never used: either the lookup succeeds and sets a new group, or the
        // catch block replaces the group.
        long tgID = -1;
        try {
        	tgID = HelperService.getIDByCode("TURNOVERGROUP",
                    "CODE",
                    "TURNOVERGROUP_ID",
                    newTgCode);
            data.getInvoiceline().setTurnoverGroup(new TurnoverGroup(tgID));
        }
        catch (Exception ex){
            // Any failure of the code lookup uses the DTO's turnover group array at the line type
            // index and only logs a warning with the derived code, without raising an error.
            data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroups()[invLineType]);
            ExceptionHandlerServer.addToLog(serverResourceBundle.getString("msgTurnoverGroup") + " " + newTgCode + " " +
                            serverResourceBundle.getString("msgNotDefinedTg"),
                    false, ExceptionHandlerServer.LOG_WARNING, true);
        }
	}

	/**
     * Reads the turnover group of the given special charge.
     * @param specialChargeCode the code of the special charge
     * @return The turnover group related to the given special charge or null
     * @throws ServerArchipelException
     */
    private TurnoverGroup getTGOfSpecialCharge(String specialChargeCode) throws ServerArchipelException
    {
    	TurnoverGroup tg = null;
        try
        {
        	// Reads the TURNOVERGROUP_ID column of the special charge whose CODE matches.
        	long turnoverGroupID = Main.getBean(IHelperMgr.class).getIDByCode("SPECIALCHARGE",
                "CODE",
                "TURNOVERGROUP_ID",
                specialChargeCode  );

            // An ID of zero or below yields null, as does a missing row; other exceptions reach
            // the caller.
            if(turnoverGroupID>0)
                tg = new TurnoverGroup(turnoverGroupID);
        }
        catch (NoDataFoundException e)
        {
            //no turnover group, return null
        }

        return tg;
    }

    /**
     * Replaces null with an empty group so the loss subtype map can hold every subtype.
     */
    private TurnoverGroup setTurnOverGroup(TurnoverGroup tg)
    {
        if (tg==null)
            return new TurnoverGroup();
        else
            return tg;
    }
}
