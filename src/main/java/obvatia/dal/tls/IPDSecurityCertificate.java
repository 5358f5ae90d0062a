/*
 * Persistence delegate type for SecurityCertificate objects; it declares nothing beyond the
 * generic IPersistenceDelegate contract it extends.
 */
package obvatia.dal.tls;

import obvatia.bl.tls.SecurityCertificate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSecurityCertificate extends IPersistenceDelegate<SecurityCertificate> {

}
