/*
 * Holds a layout's type, code, description and file name as plain strings, each read and written
 * directly with no checks.
 */
package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/**
 * A print layout of a form or label (FORMLAYOUT), e.g. the OR production label of a business unit.
 */
public class FormLayout extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The type is free text rather than a fixed set of values, so any string is accepted.
   */
  private String type;
  private String code;
  private String description;
  /**
   * This is null until set. The class only keeps the name and does not open the file.
   */
  private String fileName;

  public FormLayout() {
  }

  public FormLayout(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
