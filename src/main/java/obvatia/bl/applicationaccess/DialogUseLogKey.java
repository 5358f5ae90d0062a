/*
 * Immutable, serializable key for a dialog-use log entry, made of a system user ID and a dialog
 * code. equals and hashCode are based on both fields, so the key can be used in hash maps.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of the server's dialog-use log: which user opened which dialog.
 */
public final class DialogUseLogKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long systemUserID;
	private final String dialogCode;

	public DialogUseLogKey(long systemUserID, String dialogCode) {
		this.systemUserID = systemUserID;
		this.dialogCode = dialogCode;
	}

	public long getSystemUserID() { return systemUserID; }
	public String getDialogCode() { return dialogCode; }

	@Override
	public boolean equals(Object o) {
		// The class is final, so instanceof cannot admit a subclass that would make equals
		// asymmetric.
		if (!(o instanceof DialogUseLogKey))
			return false;
		DialogUseLogKey k = (DialogUseLogKey) o;
		// Objects.equals makes two keys with a null dialog code equal when their user IDs match.
		return systemUserID == k.systemUserID && Objects.equals(dialogCode, k.dialogCode);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal keys always produce the same
		// hash.
		return Objects.hash(systemUserID, dialogCode);
	}
}
