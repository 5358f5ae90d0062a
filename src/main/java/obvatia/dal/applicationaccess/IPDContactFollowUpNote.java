/*
 * Declares persistence for ContactFollowUpNote as a child object through IPDPOChild, adding a DTO
 * query per contact with an hours offset and a note creation keyed by contact ID and transaction
 * status.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.ContactFollowUpNoteDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDContactFollowUpNote 
  extends IPDPOChild <ContactFollowUpNote> {

  public List<ContactFollowUpNoteDTO> getContactFollowUpNotesDTO(long contactID, double  hoursOffset)
    throws ServerArchipelException;

  void createFollowUpNoteForApprovedOrRejectedWearerTransferTransaction(long contactID, int transactionStatus) throws ServerArchipelException;
}
