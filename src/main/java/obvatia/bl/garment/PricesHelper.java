/*
 * Maps price table names to their price classes and loads price rows through the garment service.
 * Each query method builds a SelectionCriteria of ANDed equality, IN or IS NULL conditions and
 * passes it with the target class to genericGetAll. The label layout query and the current label
 * layout price both read the LABELLAYOUTPRICE integer setting on every call, so a changed setting
 * takes effect without a new instance. That setting decides which label type and layout conditions
 * apply. Both service fields must be set before any query method runs.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractDefWearInvPrice;
import obvatia.bl.contract.ContractDefWearerPrice;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.customer.CustomerBudgetPrice;
import obvatia.bl.customer.CustomerCashDelayCharge;
import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.customer.CustomerExchangeCharge;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.CustomerStmtHandlingPrice;
import obvatia.bl.customer.CustomerStockChargePrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.plant.PlantStmtHandlingPrice;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesHelper implements MethodObject {

    GarmentService garmentService;
    
    private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;

    /**
     * Matches only the exact upper-case table name; any other spelling, including lower case,
     * falls through to null, so callers must check the result before using it as a class. A null
     * tableName throws NullPointerException in the string switch.
     */
    public Class getClassForTableName(String tableName) {
        switch (tableName){
            case "WEAREREMPPRICE": return WearerEmpPrice.class;
            case "WEARERINVPRICE": return WearerInvPrice.class;
            case "DEFAULTWEARERPRICE": return DefaultWearerPrice.class;
            case "DEFAULTWEARERINVPRICE": return DefaultWearerInvPrice.class;
            case "CONTRACTDEFAULTWEARERPRICE": return ContractDefWearerPrice.class;
            case "CONTRACTDEFAULTWEARERINVPRICE": return ContractDefWearInvPrice.class;
            case "LABELLAYOUTPRICE": return LabelLayoutPrice.class;
            case "CUSTOMERPREPCHARGE": return CustomerPrepCharge.class;
            case "CUSTOMERSTOCKCHARGEPRICE": return CustomerStockChargePrice.class;
            case "CUSTOMERSERVICECOSTSPRICE": return CustomerServiceCostsPrice.class;
            case "PLPCSERVICECOSTSPRICE": return PlpcServiceCostsPrice.class;
            case "CUSTOMERREISSUEPRICE": return CustomerReissuePrice.class;
            case "CUSTOMERCOSTREPORTPRICE": return CustomerCostReportPrice.class;
            case "CUSTOMERBUDGETPRICE": return CustomerBudgetPrice.class;
            case "CUSTOMERSTMTHANDLINGPRICE": return CustomerStmtHandlingPrice.class;
            case "PLANTSTMTHANDLINGPRICE": return PlantStmtHandlingPrice.class;
            case "CUSTOMERCASHDELAYCHARGE": return CustomerCashDelayCharge.class;
            case "CUSTOMEREXCHANGECHARGE": return CustomerExchangeCharge.class;
            case "EMBLEMTEMPLATEPREPCHARGE": return EmblemTemplatePrepCharge.class;
            case "CUSTOMERINSURANCEPRICE": return CustomerInsurancePrice.class;
            case "CUSTOMERRESTOCKINGFEEPRICE": return CustomerRestockingFeePrice.class;
            case "SUPPLIERPRODUCTPRICE": return SupplierProductPrice.class;
        }
        return null;
    }

    /**
     * Selects contract price rows whose contract_id, pricetype and category all equal the
     * arguments. For example, parentID 7, priceType 2 and category 1 return only rows holding
     * those three values, requested as ContractPrice.class.
     */
    public List getAllPricesForContract(long parentID, int priceType, int category) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("contract_id", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
        sc.addCondition("pricetype", SelectionCriteria.EQUAL, Integer.valueOf(priceType), SelectionCriteria.AND);
        sc.addCondition("category", SelectionCriteria.EQUAL, Integer.valueOf(category), SelectionCriteria.AND);
        return garmentService.genericGetAll(sc, ContractPrice.class);
    }

    public List getAllPricesForLabelLayout(long parentID, List<Integer> types) throws ServerArchipelException {
        // The setting is read on each call: values 1 and 2 add an IN condition over all requested
        // label types, and any other value uses at most the first type.
        int ssLayoutPrice = AppServer.getIntSettingValue("LABELLAYOUTPRICE");

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
        
        // 1: prices per label type and layout, 2: prices per label type only
        switch (ssLayoutPrice) {
            // With setting 1 only rows without a layout (LABELLAYOUT_ID IS NULL) among the given
            // types qualify; setting 2 drops that restriction, so rows with and without a layout
            // both come back.
            case 1: {
                sc.addCondition("labelType", SelectionCriteria.IN, types, SelectionCriteria.AND);
                sc.addCondition("LABELLAYOUT_ID", SelectionCriteria.IS_NULL, null, SelectionCriteria.AND);
                break;
            }
            case 2: {
                sc.addCondition("labelType", SelectionCriteria.IN, types, SelectionCriteria.AND);
                break;
            }
            default: {
                // A null or empty list adds no type condition, so every layout-less price of the
                // customer is returned; otherwise only types.get(0) is used and later entries are
                // ignored. Cases 1 and 2 pass types to IN without this check.
                if (types != null && !types.isEmpty()) {
                    sc.addCondition("labelType", SelectionCriteria.EQUAL, types.get(0), SelectionCriteria.AND);
                }
                sc.addCondition("LABELLAYOUT_ID", SelectionCriteria.IS_NULL, null, SelectionCriteria.AND);
                break;
            }
        }
        return garmentService.genericGetAll(sc, CustomerLabelLayoutPrice.class);
    }
    
    /**
     * Resolves the price valid today for the customer by handing both types and a layout flag to
     * the label layout price DAO. Setting 1 gives flag true and setting 2 gives false. Any other
     * value gives true and replaces type2 with -1 before the call: for example, setting 0 with
     * types 3 and 4 queries with 3 and -1.
     */
    public IPOPrice getActualPriceForLabelLayout(long parentID, int type1, int type2) throws ServerArchipelException {
        IPOPrice po = null;
        int ssLayoutPrice = AppServer.getIntSettingValue("LABELLAYOUTPRICE");
        // Today comes from LocalDate.now() in the JVM default time zone and becomes a
        // java.sql.Date at midnight of that day.
        java.sql.Date date = Date.valueOf(LocalDate.now());
        boolean isNullLayout;
        switch (ssLayoutPrice) {
            case 1: {
                isNullLayout = true;
                break;
            }
            case 2: {
                isNullLayout = false;
                break;
            }
            default: {
                isNullLayout = true;
                type2 = -1;
                break;
            }
        }
        po = pdCustomerLabelLayoutPrice.getActualPrice(parentID, date, type1, type2, isNullLayout);
        return po;
    }
}
