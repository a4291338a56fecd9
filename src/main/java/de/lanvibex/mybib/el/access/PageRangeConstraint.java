/*
 * Describes a page-range restriction by first and last page and converts it to and from a string
 * map under the keys from and to. PageRangeValue separately carries a list of page numbers as an
 * access marker.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Access constraint on a page range, given by a first and a last page.
 */
public class PageRangeConstraint extends AccessRestriction {

  private static final long serialVersionUID = 1L;
  public static final ConstraintType TYPE = new ConstraintType("pagerange");
  /**
   * Both ends stay zero until set or read.
   */
  private int from = 0;
  private int to = 0;

  public PageRangeConstraint() {
    super("Page Range");
  }

  public int getFrom() {
    return from;
  }

  public void setFrom(int pageFrom) {
    from = pageFrom;
  }

  public int getTo() {
    return to;
  }

  public void setTo(int pageTo) {
    to = pageTo;
  }

  @Override
  public String getDescription() {
    // Example: from 3 and to 7 give "3 - 7".
    return from + " - " + to;
  }

  @Override
  public ConstraintType getType() {
    return TYPE;
  }

  @Override
  public void read(Map<String, String> params) {
    // Both keys must hold decimal integers. If a key is missing, parseInt gets null and throws
    // NumberFormatException; when only to fails, from has already been updated.
    setFrom(Integer.parseInt(params.get("from")));
    setTo(Integer.parseInt(params.get("to")));
  }

  @Override
  public void write(Map<String, String> data) {
    data.put("from", Integer.toString(from));
    data.put("to", Integer.toString(to));
  }

  public static class PageRangeValue implements AccessMarker, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Stored as given, not copied.
     */
    private List<Integer> pageNrs;

    public PageRangeValue(List<Integer> pageNrs) {
      this.pageNrs = pageNrs;
    }

    public List<Integer> getPageNrs() {
      return pageNrs;
    }
  }
}
