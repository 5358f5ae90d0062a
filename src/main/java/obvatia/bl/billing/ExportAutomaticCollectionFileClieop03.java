package obvatia.bl.billing;

/**
 * Bank drawing list in the Dutch ClieOp03 format (automatic collection): IPDInvoiceHeader collects
 * the invoices of the selected route controls and hands them to this export.
 */
public class ExportAutomaticCollectionFileClieop03 {
}
