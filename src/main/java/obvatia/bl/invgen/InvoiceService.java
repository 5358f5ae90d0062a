package obvatia.bl.invgen;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Starts an invoice run: the client's invoice dialog (through RemoteBridge) names the generator of
 * the run kind (direct EU from delivery notes, sales orders, direct US per route control, sales
 * notes, client excess amounts, client invoices for batches, in-arrear to in-advance, turnover
 * forecast) and passes the input objects and the run parameters. Also holds the names of the side
 * logs of the direct runs.
 */
@Service
@Scope("prototype")
public class InvoiceService extends GenericService {

  /**
   * Base names of the side logs written by the direct runs and of the finalization log. They are
   * public so other classes can use the same names.
   */
  public static final String DIRECT_MISSING_PRICE_FILE_NAME = "DirectInvoiceMissingPrices";
  public static final String DIRECT_NOT_PROCESSED_FILE_NAME = "DirectInvoiceNotProcessedNotes";
  public static final String DIRECT_NOT_CLOSED_BATCHES_FILE_NAME = "DirectInvoiceNotClosedBatches";
  public static final String PROCESSING_FILE_NAME_FINALIZATION = "InvoiceFinalization";

  /**
   * Runs the generator bean of the given class over the input objects and returns the invoice
   * headers it made.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T extends PersistentObject> ArrayList generateInvoices(Class<? extends AbstractInvoiceGenerator> generatorClass,
      List<T> inputObjects, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
    // Fails before any bean is looked up. inputObjects is not checked and reaches the generator as
    // given, null included.
    if (generatorClass == null || param == null) {
      throw new IllegalArgumentException("An invoice run needs a generator and its parameters");
    }
    // Looked up by class on each call, so one service can start any run kind.
    AbstractInvoiceGenerator generator = Main.getBean(generatorClass);
    return generator.generateInvoices(inputObjects, param);
  }
}
