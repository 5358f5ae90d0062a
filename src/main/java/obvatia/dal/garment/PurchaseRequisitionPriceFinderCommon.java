/*
 * Finds supplier price terms for a purchase requisition or a supplier ordering-term DTO, and
 * copies the purchase price and, optionally, the delivery days onto it. Each lookup builds
 * selection criteria from the price-terms level, prewash, code-uniquely flag and quantity, adds
 * the ordering that the subclass gives through getOrderByCriteria, and takes the first row
 * returned. When no row matches and searchAlsoByVol1 is set, the lookup is repeated through the
 * factory's default finder with a quantity of 1. recalculatePrice reuses fillPrice with the
 * aggregate quantity, stores the resulting price as the aggregate price, then restores the
 * requisition's own quantity and price terms.
 */
package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDAggSupplierProduct;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public abstract class PurchaseRequisitionPriceFinderCommon implements MethodObject,IPurchaseRequisitionPriceFinder {
    
    private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
    private IPDAggSupplierProductSize pdAggSupplierProductSize;
    private IPDAggSupplierProduct pdAggSupplierProduct;
    /**
     * When false, lookups write only the price and leave the delivery days on the target
     * untouched.
     */
    private boolean updateDeliveryDays;
    /**
     * When false, a lookup that finds no price terms ends there instead of falling back to the
     * default finder.
     */
    private boolean searchAlsoByVol1;
    
    /**
     * Both options start switched on; subclasses can turn them off through the protected setters.
     */
    @PostConstruct
    private void initialize() {
        setUpdateDeliveryDays(true);
        setSearchAlsoByVol1(true);
    }

    @Override
    public void fillPrice(PurchaseRequisition pReq) throws ServerArchipelException {
        ArrayList<AggSupplierPriceTerms> priceTermsList = pdAggSupplierPriceTerms.getCollection(getSelectionCriteria(pReq),getOrderByCriteria());
        // Only the first row counts, so the subclass ordering decides which matching term wins; a
        // null or empty list gives null.
        AggSupplierPriceTerms priceTerms = (priceTermsList != null && !priceTermsList.isEmpty()) ? priceTermsList.get(0) : null;
        // The terms are stored on pReq first because setAdditionalPriceTermInfo reads them back
        // from pReq, not from a parameter.
        pReq.setSupplierPriceTerms(priceTerms);
        setAdditionalPriceTermInfo(pReq);
        // The fallback runs only when no terms matched; the default finder then searches with the
        // quantity temporarily set to 1.
        if(pReq.getSupplierPriceTerms() == null) {
            //Normál Vol1 szerinti keresés
            fillPriceAdditionalByDefaultPrio(pReq);
        }
    }

    protected SelectionCriteria getSelectionCriteria(PurchaseRequisition pReq) {
        AggSupplierProductSize aggSuppProdSize = pReq.getAggSupplierProductSize();
        long priceTermsParentID = 0;        
        SelectionCriteria sc = new SelectionCriteria(); 
        
        // Level 3 filters by the product size ID. Level 2 filters by the supplier product ID only
        // if the product is also at level 2, otherwise by the supplier model. Any other level
        // filters by the supplier model. For example, a size at level 2 whose product is at level
        // 1 is matched on SUPPLIERMODEL.
        switch (aggSuppProdSize.getPriceTermsLevel()) {
            case 3:
                priceTermsParentID = aggSuppProdSize.getID();
                sc.addCondition("AGGSUPPLIERPRODUCTSIZE", SelectionCriteria.EQUAL, priceTermsParentID, SelectionCriteria.AND);
                break;
            case 2:
                AggSupplierProduct aggSuppProduct = aggSuppProdSize.getAggSupplierProduct();
                if(aggSuppProduct.getPriceTermsLevel() == 2) {
                    priceTermsParentID = aggSuppProdSize.getAggSupplierProduct().getID();
                    sc.addCondition("AGGSUPPLIERPRODUCT", SelectionCriteria.EQUAL, priceTermsParentID, SelectionCriteria.AND);
                } else {
                    priceTermsParentID = aggSuppProdSize.getAggSupplierProduct().getSupplierModel().getID();
                    sc.addCondition("SUPPLIERMODEL", SelectionCriteria.EQUAL, priceTermsParentID, SelectionCriteria.AND);
                }
                break;
            default:
                priceTermsParentID = aggSuppProdSize.getAggSupplierProduct().getSupplierModel().getID();
                sc.addCondition("SUPPLIERMODEL", SelectionCriteria.EQUAL, priceTermsParentID, SelectionCriteria.AND);
                break;
        }            

        sc.addCondition("PREWASH", SelectionCriteria.EQUAL, pReq.getPreWashBySupplier(), SelectionCriteria.AND);
        sc.addCondition("CODEUNIQUELY", SelectionCriteria.EQUAL, pReq.getCodeUniquelyBySupplier(), SelectionCriteria.AND);
        // The requisition's current quantity is the ORDERQUANTITY condition, which is why
        // recalculatePrice and the fallback change qtyToOrder before calling fillPrice.
        sc.addCondition("ORDERQUANTITY", SelectionCriteria.EQUAL, pReq.getQtyToOrder(), SelectionCriteria.AND);
        sc.addCondition("ORDERQUANTITYFORPURCHASING", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
        sc.addCondition("onlyActive", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
        
        return sc;
    }
    
    /**
     * Does nothing when pReq has no price terms, so any purchase price, delivery days and recalc
     * flag already on pReq stay as they were.
     */
    protected void setAdditionalPriceTermInfo(PurchaseRequisition pReq){
        
        AggSupplierPriceTerms priceTerms = pReq.getSupplierPriceTerms();

        if(priceTerms != null){
            pReq.setPurchasePrice(priceTerms.getPurchasePrice());
            if(updateDeliveryDays)
                pReq.setSupplierdeliverydays(priceTerms.getDeliveryDay().getDays());
            // The recalc flag becomes 0 only when ordering terms exist at level 3; missing
            // ordering terms or any other level give 2.
            if(pReq.getSupplierOrderingTerms() != null && pReq.getSupplierOrderingTerms().getOrderTermsLevel() == 3)
                pReq.setRecalcNeeded(0);
            else // ha nem termek szintu, akkor mindenkeppen legyen ujra szamolva
                pReq.setRecalcNeeded(2);
        }
    }
    
    /**
     * Sets the order of the matching price terms, and so which single row fillPrice uses.
     */
    abstract protected OrderByCriteria getOrderByCriteria();

    /**
     * Works like the requisition version, but writes the aggregate price and aggregate delivery
     * term, and sets no recalc flag.
     */
    @Override
    public void fillPrice(DTOSupplierOrderingTerm dto, int aggregateQtySum) throws ServerArchipelException {
        ArrayList<AggSupplierPriceTerms> priceTermsList = pdAggSupplierPriceTerms.getCollection(getSelectionCriteria(dto,aggregateQtySum), getOrderByCriteria());
        AggSupplierPriceTerms priceTerms = (priceTermsList != null && !priceTermsList.isEmpty()) ? priceTermsList.get(0) : null;
        
        if(priceTerms != null){
            dto.setAggPurchasePrice(priceTerms.getPurchasePrice());
            
            if(updateDeliveryDays)
                dto.setAggDeliveryTerm(priceTerms.getDeliveryDay().getDays());
        }
        if(priceTerms == null) {
            //Normál Vol1 szerinti keresés
            fillPriceAdditionalByDefaultPrio(dto);
        }
    }

    /**
     * Unlike the requisition version, level 2 always filters by the supplier product ID without
     * checking a product level, and all IDs are read directly from the DTO; the initial -1 is
     * replaced in every branch.
     */
    protected SelectionCriteria getSelectionCriteria(DTOSupplierOrderingTerm dto, int aggregateQtySum) {
        long id = -1;
        SelectionCriteria sc = new SelectionCriteria();
        
        switch (dto.getAggSupplierPriceTermLevel()) {
            case 3:                
                id = dto.getSupplierProductSizeID();
                sc.addCondition("AGGSUPPLIERPRODUCTSIZE", SelectionCriteria.EQUAL, id, SelectionCriteria.AND);
                break;
            case 2:                
                id = dto.getSupplierProductID();
                sc.addCondition("AGGSUPPLIERPRODUCT", SelectionCriteria.EQUAL, id, SelectionCriteria.AND);
                break;
            default:
                id = dto.getSupplierModelID();
                sc.addCondition("SUPPLIERMODEL", SelectionCriteria.EQUAL, id, SelectionCriteria.AND);
                break;
        }            
        sc.addCondition("PREWASH", SelectionCriteria.EQUAL, dto.getPreWash(), SelectionCriteria.AND);
        sc.addCondition("CODEUNIQUELY", SelectionCriteria.EQUAL, dto.getCodeUniquely(), SelectionCriteria.AND);
        // The aggregate quantity passed in takes the place of the requisition quantity; the
        // fallback passes 1 here.
        sc.addCondition("ORDERQUANTITY", SelectionCriteria.EQUAL, aggregateQtySum, SelectionCriteria.AND);
        sc.addCondition("ORDERQUANTITYFORPURCHASING", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
        sc.addCondition("onlyActive", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
        
        return sc;
    }

    /**
     * Saves the current price terms and quantity, looks up terms for the aggregate quantity,
     * records their purchase price as the aggregate price (0.0 when none are found), then restores
     * the quantity and the saved terms. Calling setAdditionalPriceTermInfo last rewrites the
     * purchase price, delivery days and recalc flag from the saved terms. If the saved terms were
     * null, that call does nothing, so the values written during the aggregate lookup stay on
     * pReq.
     */
    @Override
    public void recalculatePrice(int aggregateQtySum, PurchaseRequisition pReq) throws ServerArchipelException {
        AggSupplierPriceTerms priceTerms = pReq.getSupplierPriceTerms();
        int qtyToOrder = pReq.getQtyToOrder();
        pReq.setQtyToOrder(aggregateQtySum);
        
        // Loads size or product data before the lookup, because getSelectionCriteria reads
        // price-terms levels and parent IDs from these objects.
        loadAggSupplierProductSizeInfo(pReq);
        fillPrice(pReq);
        
        if(pReq.getSupplierPriceTerms() != null)
            pReq.setAggregatePrice(pReq.getSupplierPriceTerms().getPurchasePrice());
        else
            pReq.setAggregatePrice(0.0);
        pReq.setQtyToOrder(qtyToOrder);
        pReq.setSupplierPriceTerms(priceTerms);
        setAdditionalPriceTermInfo(pReq);
    }

    /**
     * A size ID above 0 loads the size itself. An ID of 0 or less loads only its supplier
     * product's info.
     */
    private void loadAggSupplierProductSizeInfo(PurchaseRequisition pReq) throws ServerArchipelException {
        AggSupplierProductSize aggSuppProdSize = pReq.getAggSupplierProductSize();
        if(aggSuppProdSize.getID() > 0) {
           pdAggSupplierProductSize.load(aggSuppProdSize);
        } else {
           pdAggSupplierProduct.loadInfo(aggSuppProdSize.getAggSupplierProduct());
        }
    }
    
    /**
     * The requisition quantity is set to 1 only for the default finder's call and restored after
     * it. If that call throws, the quantity is left at 1.
     */
    protected void fillPriceAdditionalByDefaultPrio(PurchaseRequisition pReq) throws ServerArchipelException {
        
        if(!searchAlsoByVol1)
            return;
        
        IPurchaseRequisitionPriceFinder defaultFinder = PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();
        int qty = pReq.getQtyToOrder();
        pReq.setQtyToOrder(1);
        defaultFinder.fillPrice(pReq);
        pReq.setQtyToOrder(qty);
    }
    
    /**
     * The DTO holds no quantity of its own here, so the default finder simply receives 1 as the
     * aggregate sum.
     */
    protected void fillPriceAdditionalByDefaultPrio(DTOSupplierOrderingTerm dto) throws ServerArchipelException {
        
        if(!searchAlsoByVol1)
            return;
        
        IPurchaseRequisitionPriceFinder defaultFinder = PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();
        defaultFinder.fillPrice(dto,1);
    }

    protected boolean isUpdateDeliveryDays() {
        return updateDeliveryDays;
    }

    protected void setUpdateDeliveryDays(boolean updateDeliveryDays) {
        this.updateDeliveryDays = updateDeliveryDays;
    }
    
    /**
     * Asks the price-terms store for a default term using the given level and id plus the DTO's
     * delivery days and ordered quantity; only the purchase price is copied, and nothing changes
     * when no term is found.
     */
    @Override
    public void fillDefaultPrice(DTOSupplierOrderingTerm dto,int level,long id) throws ServerArchipelException {
        AggSupplierPriceTerms supplierPriceTerm = pdAggSupplierPriceTerms.getDefaultPriceTermForPurchaseRequisition(level, id,dto.getDeliveryDays(),dto.getQtyOrdered());
        if(supplierPriceTerm != null){
            dto.setPurchasePrice(supplierPriceTerm.getPurchasePrice());
        }
    }

    protected boolean isSearchAlsoByVol1() {
        return searchAlsoByVol1;
    }

    protected void setSearchAlsoByVol1(boolean searchAlsoByVol1) {
        this.searchAlsoByVol1 = searchAlsoByVol1;
    }
}
