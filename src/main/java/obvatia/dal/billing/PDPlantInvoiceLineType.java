package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

/**
 * The invoice line types per plant. The customer transfer (AbstractTransferProcedures) holds this
 * delegate; no call of it is made yet, so it has no members of its own.
 */
@Repository
public class PDPlantInvoiceLineType implements IPDPlantInvoiceLineType {
}
