/*
 * Persistent record that holds one X.509 certificate; it can be built empty or with an existing
 * ID.
 */
package obvatia.bl.tls;

import java.security.cert.X509Certificate;

import obvatia.bl.PersistentObject;

/**
 * Data of a SecurityCertificate.
 */
public class SecurityCertificate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private X509Certificate certificate;

	public SecurityCertificate() {
	}

	public SecurityCertificate(long id) {
		setID(id);
	}

	/**
	 * Fills in nothing, so the certificate stays null until setCertificate is called.
	 */
	public void fillDefaultValues() {
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

}
