/*
 * OutputStream that collects written bytes in temp and moves them into log on each newline or
 * explicit flush, so log holds only text that has been completed or flushed.
 */
package de.lanvibex.mybib.el.tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class TaskLog
  extends OutputStream
  implements Serializable {

  private static final long serialVersionUID = 1;

  public StringBuffer temp = new StringBuffer();
  public StringBuffer log = new StringBuffer();

  public TaskLog() {
  }

  public StringBuffer getBuffer() {
    return this.log;
  }

  /**
   * Casts each byte to one char, so multi-byte encoded text is stored byte by byte.
   */
  @Override
  public synchronized void write(int i)
      throws IOException {
    this.temp.append((char) i);

    if (i == '\n') {
      flush();
    }

  }

  @Override
  public synchronized void flush()
      throws IOException {
    super.flush();
    this.log.append(this.temp);
    this.temp.setLength(0);
  }

}
