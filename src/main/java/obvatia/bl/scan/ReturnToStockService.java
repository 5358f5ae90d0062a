/*
 * Works out residual value figures for a unique item that is returned to stock.
 * fillDeterminedValues runs the whole chain and stores each result on the DTO: it takes a reason
 * code from the item's flags (only for one company), then the age in weeks, the product-list entry
 * for the customer, the residual value scheme, the replacement price, and finally the percentage.
 * The residual value itself is the replacement price times the percentage divided by 100. Most
 * lookups catch their own exceptions and return 0 or null instead of throwing, so callers must
 * treat those values as "not determined".
 */
package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerFlag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ReturnToStockService extends GenericService {
	
    private IPDProductListPerCustomer pdProductListPerCustomer;
    
    private IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;
    
    private IPDReasonCode pdReasonCode;
    
    private IPDReceiveInStockHistory pdReceiveInStockHistory;

	public DTOUniqueItemReturnToStock fillDeterminedValues(DTOUniqueItemReturnToStock dtoUi) throws ServerArchipelException{
		UniqueItem ui = dtoUi.getUniqueItem();
		Customer customer = dtoUi.getUniqueItem().getCustomer(); 
		
		ReasonCode rc = null;
		
		//first process the flags of the uinp - get the default rcode for the scanning if available
		if(CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())) {
			rc = getDefaultReasonCodeFromFlags(ui);
		}
		dtoUi.setAgeInWeeks(determineAgeInWeeks(ui, null));
		
		// determine the related plcp, residualvaluescheme ; determine the replacement price; residual value percentage
		ProductListPerCustomer plpc = customer == null ? null : determinePlpcForResidual(ui, customer.getID());
		// When rc is null, either because the company check failed or because no flag carried a
		// default code, the scheme falls back to the plpc's own scheme; without a plpc it is null.
		ResidualValueScheme rvs = determineResidualValueScheme(rc, plpc);
		dtoUi.setResidualPlpc(plpc); 
		// The scheme is attached only when a plpc exists, because setResidualPlpc has just stored
		// null otherwise.
		if(plpc != null){
			dtoUi.getResidualPlpc().setResidualValueScheme(rvs);
		}
		// A null reference date prices the item at today's date, and without a plpc the price is
		// 0.
		dtoUi.setReplacementPrice(determineReplacementPrice(ui, plpc, rvs, null));
		
		// The price computed just above is passed in so that basis-3 schemes reuse it instead of
		// looking it up again; without a customer the percentage is 0.
		dtoUi.setResidualValuePercentage(customer == null ? 0 : determineResidualValuePercentage(ui, rvs, dtoUi.getReplacementPrice(), null));  
		return dtoUi;
	}
	
    /**
     * Returns the default reason code of the winning flag, or null when the list is null, empty,
     * or holds no flag with a default code. The priority starts at 999 and the date at the minimum
     * date, so the first flag with a lower priority always wins. For example, with flag A at
     * priority 5 from d1, flag B at priority 5 from a later d2, and flag C at priority 7, B is
     * chosen.
     */
    public ReasonCode getDefaultReasonCodeFromFlags(UniqueItem ui){
        List allFlags = ui.getAllUniqueItemFlags();
        ReasonCode rc = null;
        if(allFlags != null && !allFlags.isEmpty()){
        	short highestFlagPriority = 999;
        	Date mostRecentFlagStartDate = ABSDateUtils.getABSMinDate();
        	Flag f = null;
        	Date flagStartDate = null;
        	boolean thisIsTheOne = false;
        	for(Iterator it = allFlags.iterator(); it.hasNext() ; ){
        		f = (Flag)it.next();
        		//if flag has no default rc - do nothing - ignore the flag
        		if(f.getDefaultReasonCode() == null){
        			continue;
        		}
        		// The start date is read from whichever of the two flag subtypes the entry is.
        		if(f instanceof UniqueItemFlag){
        			flagStartDate = ((UniqueItemFlag)f).getStartDate();
        		}if(f instanceof WearerFlag){
        			flagStartDate = ((WearerFlag)f).getStartDate();
        		}
        		//lowest priority value wins; on equal priority the most recent start date wins
        		thisIsTheOne = (f.getPriority() < highestFlagPriority) || (f.getPriority() == highestFlagPriority
        				&& (ABSDateUtils.compareSQLDates(flagStartDate, mostRecentFlagStartDate) > 0));
        		
        		if(thisIsTheOne){
        			rc = f.getDefaultReasonCode();
        			highestFlagPriority = f.getPriority();
        			mostRecentFlagStartDate = flagStartDate;
        			if(rc != null){
        				try {
        					// A failure to load the details is only logged, so the reason code is
        					// still returned, possibly without its details.
        					pdReasonCode.loadDetails(rc);
        				} catch (Exception e) {
        					ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
        				}
        			}
        		}
        	}
        }
        return rc;
    }
	
    /**
	 * for a given unique item calculate residual value percentage
	 * if the unique item already has a residual value and module RVH is not active,
	 * that residual value is returned
	 * @param ui
	 * @param rvs
	 * @param replacementPrice a negative value means it is determined here when needed
	 * @param referenceDate
	 * @return
	 * @throws ServerArchipelException
	 */
	//be careful when using, the rvs must be already loaded
  	public double determineResidualValuePercentage(final UniqueItem ui,
  			final ResidualValueScheme rvs, double replacementPrice, 
      		Date referenceDate) throws ServerArchipelException{
          
  		// A stored residual value is returned directly only when it is positive and the residual
  		// value history module is off; with the module on, the value is always recomputed.
  		if(ui.getResidualValue() > 0 &&
        		  !AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY)){
              return ui.getResidualValue();
          }
          long customerId = -1;
          ProductListPerCustomer plpc = null;
          int age = 0; //ageInWeeks
          try{
              // -1 means no customer could be resolved, and getResidualValueForMissingUICust then
              // decides between 100, 0 and -1.
              customerId = determineCustomerID(ui);
              if(customerId < 0){
                  return getResidualValueForMissingUICust(ui);
              }
              plpc = determinePlpcForResidual(ui, customerId);
              if(plpc == null) return 0;
              
              // Basis 1 uses the age in weeks, and basis 2 uses the total wash count as the age.
              if(rvs.getCalculationBasis() == 1)age = determineAgeInWeeks(ui, referenceDate);
              else if(rvs.getCalculationBasis() == 2) age = ui.getWashesTotal();
              else if(rvs.getCalculationBasis() == 3){
            	  if(replacementPrice < 0){
            		  replacementPrice = determineReplacementPrice(ui, plpc, rvs, referenceDate);
            	  }
            	  
              		// Basis 3 returns the second element of the list computed by the scan
              		// procedures from the weeks the item was actually in use.
              		ArrayList<Double> values = scanService.getScanProcedures() .calculateResidualValueActualWeeksInUse(rvs, ui, replacementPrice, 
              				null,
              				true);
            	  return values.get(1);
              }
              
              if(rvs.getCalculationBasis() == 3) return 0;
           
              // An age of 0 means the item keeps its full value of 100 percent.
              if(age == 0){
            	  return 100.0;
              }
              
              // The scheme definition is chosen for this age; without a matching definition, or on
              // any exception, the result is 0.
              ResValSchemeDefinition def = rvs.getProperDefinition(age);
                if(def == null) return 0;
                return def.getCalculatedValue(age);
          } catch(Exception e){
              ExceptionHandler.handle(e);
              return 0;
          }         
      }
  	
  	/**
  	 * This only matters when the item has no customer. A pool item with no related customer and no
  	 * last customer gives 100; a pool item with no related customer but with a last customer stays
  	 * at -1; any other item without a customer gives 0; an item with a customer returns -1.
  	 */
  	public double getResidualValueForMissingUICust(UniqueItem ui){
        double value = -1;
        //if a customer is missing we get the residual value only if uinp is pool or fakepooled
        if(ui.getCustomer() == null){
            if(ui.getPoolItem() == 1 && ui.getRelatedCustomer() == null){
                if(ui.getLastCustomer() == null){
                    value = 100;
                }
            }else{
                value = 0;
            }
        }
        return value;
    }
  	
  	/**
  	 * For a pool item without a related customer, the last customer takes precedence. For example,
  	 * with last customer 12 and customer 40 the result is 12; with no last customer it is 40, and
  	 * with neither it is -1.
  	 */
  	public long determineCustomerID(UniqueItem ui){
        long customerId = -1;
        if(ui.getPoolItem() == 1 && ui.getRelatedCustomer() == null && ui.getLastCustomer() != null){
            customerId = ui.getLastCustomer().getID();
        }
        if (customerId == -1 && ui.getCustomer() != null){
            customerId = ui.getCustomer().getID();
        }
        return customerId;
    }
  	
    public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerID){
        return determinePlpcForResidual(ui, customerID, null);
    }
    
    /**
     * Product, size and finishing method are taken from the wearer inventory where it has them,
     * field by field, and otherwise from the item. The finishing method ends as -1 when neither
     * has one. The entry valid today is looked up; any exception is handled and the result is
     * null.
     */
    public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerID, ProductListPerCustomer plpcForUnqOrPackProd){
        ProductListPerCustomer plpc = null;
        try{
            WearerInventory uiWi = null;
            if(ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerInventory() != null){
                uiWi = ((UniqueItemNonPool)ui).getWearerInventory();
            }
            //if the uinp is within a wearerinventory which is relevant to the customer selected on the summary screen
            //uniqueitemnonpool fields product, size_definition, finishingmethod_id and unique_id are not assigned
            //uniqueitemnonpool fields need to be taken from its wearerinventory; attention: there are extra checks 
            //so possibly some of these fields don't have values
            long productId = uiWi != null && uiWi.getProduct() != null ? uiWi.getProduct().getID() : ui.getProduct().getID();
            long sizeId = uiWi != null && uiWi.getSizeDefinition() != null ? uiWi.getSizeDefinition().getID() : ui.getSizeDefinition().getID();
            long fmId =   uiWi != null && uiWi.getFinishingMethod() != null ? uiWi.getFinishingMethod().getID() : -1;
            if(fmId == -1){
                fmId = ui.getFinishingMethod() != null ? ui.getFinishingMethod().getID() : -1;
            }
            
            plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(Date.valueOf(LocalDate.now()), customerID, productId, sizeId, fmId, plpcForUnqOrPackProd);

            
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
        return plpc;
    }
    
  	
  	/**
  	 * The age is ceil((days in circulation before the previous issue + days from the last issue to
  	 * the reference date or today) / 7), plus the weeks from the most recent receive-in-stock
  	 * history. For example, 10 + 12 days gives ceil(22 / 7) = 4, and 2 history weeks make 6. A
  	 * failed history lookup adds 0.
  	 */
  	public int determineAgeInWeeks(UniqueItem ui, Date referenceDate){
        int agePrevIssue = (int) Math.ceil((ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + 
                ABSDateUtils.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), 
                						   referenceDate == null ? Date.valueOf(LocalDate.now()) : referenceDate) ) / 7.);
        int ageWeeks = 0;
        try {
			ageWeeks = (int)pdReceiveInStockHistory.getAgeInWeeksForRecentRSH(ui.getID());
		} catch (ServerArchipelException e) {
			ageWeeks = 0;
		}
        
        return agePrevIssue + ageWeeks;
    }
  	
    /**
     * Price type 1 uses the contract price found through contractService for the reference date or
     * now, type 2 the historical price at first use, and type 3 the historical price at last use.
     * Any other type, no plpc, or a failure gives 0.
     */
    public double determineReplacementPrice(UniqueItem ui,
            ProductListPerCustomer plpc, ResidualValueScheme rvs, Date referenceDate){
        double replacementPrice = 0.0;
        try{
            if(plpc == null) return 0;
            if(rvs.getReplacementPriceType() == 1){
                GenericPrice price = null;
                try{
                	price = contractService.findPrice(3, plpc, (referenceDate==null? 
                														new Date(System.currentTimeMillis()) : referenceDate));
                }catch(Exception e){
                    ExceptionHandler.handle(e);
                }
                if(price != null) replacementPrice = price.getPrice();
            }else if(rvs.getReplacementPriceType() == 2){
                 UniqueItemFixedInfo uif = ui.getUniqueItemFixedInfo();
                 if(uif != null) replacementPrice = uif.getHistReplacementPriceFirstUse();
            }else if(rvs.getReplacementPriceType() == 3){
                 UniqueItemFixedInfo uif = ui.getUniqueItemFixedInfo();
                 if(uif != null) replacementPrice = uif.getHistReplacementPriceLastUse();
            }
        }catch(Exception e){
           ExceptionHandler.handle(e);
        }
        return replacementPrice;
    }
    
    
    /**
     * The scheme is derived again from rc and plpc to choose the price; for example, a price of 80
     * with 25 percent gives 20.
     */
    public double determineResidualValue(UniqueItem ui,
    		ProductListPerCustomer plpc, ReasonCode rc, double residualValuePerc) throws ServerArchipelException{
    	ResidualValueScheme rvs = determineResidualValueScheme(rc, plpc);
    	double replacementPrice = determineReplacementPrice(ui, plpc, rvs, null);
    	return replacementPrice * residualValuePerc/100;
    }
    	
  	
  	
    /**
     * Returns null without a plpc. The reason-code-specific scheme is used only for one company
     * and only when a reason code is given; otherwise the plpc's scheme is used. The result is
     * reloaded by id through contractService, which gives callers the loaded scheme that
     * determineResidualValuePercentage requires.
     */
    public ResidualValueScheme determineResidualValueScheme(ReasonCode reasonCode,
    		ProductListPerCustomer plpc)  throws ServerArchipelException{
        
    	ResidualValueScheme rvs = null;
    	if(plpc == null){
    		return null;
    	}
        if( CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()) && 
            reasonCode != null ){
        	rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), reasonCode.getID());
        }
        
        if(rvs == null) {
        	rvs = plpc.getResidualValueScheme();
		}
		
        rvs = contractService.genericLoad(rvs.getID(), ResidualValueScheme.class);
        return rvs;
      }
}
