package obvatia.bl.billing;

import obvatia.bl.applicationaccess.Contact;

/**
 * Helpers for lists of contacts read by several queries at once.
 */
public final class ContactHelper {

  /**
   * Holds static members only and is never instantiated.
   */
  private ContactHelper() {
  }

  /**
   * Wraps a contact so that two rows of the same contact (same ID, e.g. from the two parts of a
   * union query) are equal: a stream can then drop the later duplicates with distinct() and unwrap
   * the first occurrence of each contact.
   */
  public static final class ContactWrapper {

    /**
     * May be null. A wrapped null equals only another wrapped null.
     */
    private final Contact contact;

    public ContactWrapper(Contact contact) {
      this.contact = contact;
    }

    public Contact unwrap() {
      return contact;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof ContactWrapper)) {
        return false;
      }
      Contact other = ((ContactWrapper) obj).contact;
      if (contact == null || other == null) {
        return contact == other;
      }
      // Only the ID is compared, so two rows of one contact with different field values still
      // count as duplicates.
      return contact.getID() == other.getID();
    }

    @Override
    public int hashCode() {
      // Matches equals: equal IDs give equal hashes and null gives 0. Changing one without the
      // other breaks distinct().
      return contact == null ? 0 : Long.hashCode(contact.getID());
    }
  }
}
