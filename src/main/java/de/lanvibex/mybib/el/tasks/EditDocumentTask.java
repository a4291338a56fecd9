/*
 * Defines the edit task type, the two export formats, and a serializable holder that pairs a
 * format with raw bytes.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;

public interface EditDocumentTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "EDIT_DOCUMENT");

  public enum ExportFormat {
    CSV, XLS;
  }

  public static class EditDocumentData implements Serializable {

    private static final long serialVersionUID = 1;

    private ExportFormat type;
    /**
     * The constructor and setData store the given array itself, and getData returns it, so no copy
     * is made in either direction.
     */
    private byte[] data;

    public EditDocumentData(ExportFormat type, byte[] data) {
      super();
      this.type = type;
      this.data = data;
    }

    public ExportFormat getType() {
      return this.type;
    }

    public void setType(ExportFormat type) {
      this.type = type;
    }

    public byte[] getData() {
      return this.data;
    }

    public void setData(byte[] data) {
      this.data = data;
    }
  }
}
