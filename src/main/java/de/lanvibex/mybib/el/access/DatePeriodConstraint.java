/*
 * Access restriction over an optional date range with from and to bounds, either of which may be
 * null. Dates are shown and stored as day.month.year text through one shared formatter. write
 * leaves out null bounds, and read maps a missing key back to null.
 */
package de.lanvibex.mybib.el.access;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DatePeriodConstraint extends AccessRestriction
{
  private static final long serialVersionUID = 1L;
  
  public static final ConstraintType TYPE = new ConstraintType("dateperiod");
  
  /**
   * SimpleDateFormat is not thread-safe, so format and parse lock on this shared instance.
   */
  private static final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy"); //$NON-NLS-1$
  
  private static String format(Date date) {
    synchronized (df) {
      return df.format(date);
    }
  }
  
  private static Date parse(String text) throws ParseException {
    if (text == null) {
      return null;
    }
    synchronized (df) {
      return df.parse(text);
    }
  }
  
  private Date from = null;
  
  private Date to = null;
	
  public DatePeriodConstraint() {
    super("Date Period");
	}
	
  public Date getFrom() {
    return from;
  }

  public void setFrom(Date from) {
    this.from = from;
  }
  
  public Date getTo() {
    return to;
  }

  public void setTo(Date to) {
    this.to = to;
  }

  @Override
  public String getDescription()
  {
    // Renders 'from - to', 'from -' or '- to' depending on which bounds are set, and '<not set>'
    // when neither is.
    if (from == null && to == null) {
      return "<not set>";
    }
    String result = "";
    if (from != null && to != null) {
      result = format(from) + " - " + format(to);
    }
    else if (from != null && to == null) {
      result = format(from) + " -";
    }
    else if (to != null) {
      result = "- " + format(to);
    }
    return result;
  }
	
	@Override
	public ConstraintType getType() {
	  return TYPE;
	}

  @Override
  public void read(Map<String, String> constraintData) throws Exception
  {
    // Text that does not match the pattern makes parse throw, and read passes the exception on; if
    // the to value fails, the new from value is already set.
    setFrom(parse(constraintData.get("from"))); //$NON-NLS-1$
    setTo(parse(constraintData.get("to")));      //$NON-NLS-1$
  }

  @Override
  public void write(Map<String, String> constraintData)
  {
    if (from != null) {
      constraintData.put("from", format(from)); //$NON-NLS-1$
    }
    if (to != null) {
      constraintData.put("to", format(to));      //$NON-NLS-1$
    }
  }
	
}
