/*
 * Declares the persistence contract for ClientDeliveryNoteSpecCharge by binding IPDPOChild to that
 * class and adding deletion by note ID, selection and marking of lines for invoicing, a
 * single-record update and lookups by charge and note.
 */
package obvatia.dal.pwb;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDClientDeliveryNoteSpecCharge extends IPDPOChild<ClientDeliveryNoteSpecCharge>
{
    public void deleteAll(long clientDelNoteId) throws ServerArchipelException;

    /**
     * clientDelNotes is a raw ArrayList and the result is raw too, so the element types on both
     * sides are not checked by the compiler.
     */
    public ArrayList getLinesToInvoice(BusinessUnit businessUnit, ArrayList clientDelNotes,
                                       boolean crossJurisdiction, int displayMode) throws ServerArchipelException;

    public void setLinesToInvoiced(List linesToInvoice) throws ServerArchipelException;

    public void updateClientDelivNoteSpecCharge(ClientDeliveryNoteSpecCharge specialCharge) throws ServerArchipelException;

    @Override
    public long getUnique(ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge) throws ServerArchipelException;

    /**
     * The special charge ID comes first and the note ID second; both are long, so swapped
     * arguments still compile.
     */
    public ClientDeliveryNoteSpecCharge getClientDeliveryNoteSpecialCharge(long specialCharge, long clientDelveryNote) throws ServerArchipelException;

}
