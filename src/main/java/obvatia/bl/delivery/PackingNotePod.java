/*
 * Holds a document record as a serializable persistent object: two byte arrays of content, a
 * document path and size, an email status code, and external, internal and task identifiers. Each
 * is set and read through plain accessors with no checks.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * PackingNotePod of the delivery, scanning and plant part, written from its callers.
 */
public class PackingNotePod extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Both byte-array getters return the stored array itself, not a copy, so writes into that array
   * change this object.
   */
  private byte[] binaryContentData;
  private String documentPath;
  /**
   * Set independently of binaryContentData; nothing here checks it against the array's length.
   */
  private long documentSize;
  /**
   * An int code stored as given; it is 0 until set.
   */
  private int emailStatus;
  private String externalId;
  private byte[] internalPod;
  /**
   * The three identifier strings are independent of one another and may each be null.
   */
  private String taskId;
  private String internalId;

  public PackingNotePod() {
  }

  public PackingNotePod(long id) {
    setID(id);
  }

  public byte[] getBinaryContentData() {
    return binaryContentData;
  }

  public String getDocumentPath() {
    return documentPath;
  }

  public long getDocumentSize() {
    return documentSize;
  }

  public int getEmailStatus() {
    return emailStatus;
  }

  public String getExternalId() {
    return externalId;
  }

  public byte[] getInternalPod() {
    return internalPod;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setBinaryContentData(byte[] binaryContentData) {
    this.binaryContentData = binaryContentData;
  }

  public void setDocumentPath(String documentPath) {
    this.documentPath = documentPath;
  }

  public void setDocumentSize(long documentSize) {
    this.documentSize = documentSize;
  }

  public void setEmailStatus(int emailStatus) {
    this.emailStatus = emailStatus;
  }

  public void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public void setInternalId(String internalId) {
    this.internalId = internalId;
  }

  public void setInternalPod(byte[] internalPod) {
    this.internalPod = internalPod;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getInternalId() {
    return internalId;
  }
}
