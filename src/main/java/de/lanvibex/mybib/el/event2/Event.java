/*
 * Holds one logged event: id, date, type, source and action as plain properties, plus a
 * string-to-string field map that carries the description, the session id and any subclass data.
 * Values enter the map through their toString, and nulls are filtered because Hashtable rejects
 * them. getLogWriter hands out an exporter, and subclasses override it so that their toMap and
 * writeRow call super first and then append their own fields.
 */
package de.lanvibex.mybib.el.event2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.repository.Property;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class Event implements Serializable
{
  private static final long serialVersionUID = 1L;



  /**
   * Keys of the map built by toMap. COL_TIME holds milliseconds since the epoch as text.
   */
  public static final String COL_TIME = "event.time";

  public static final String COL_SOURCE = "event.source";

  public static final String COL_TYPE = "event.type";


  // Defined types of Event
  public static final String VAL_TYPE_INFORMATION = "INFORMATION";

  public static final String VAL_TYPE_ERROR = "ERROR";

  public static final String VAL_TYPE_WARNING = "WARNING";


  public static final String COL_ACTION = "event.action";

  public static final String COL_DESCRIPTION = "event.description";

  public static final String COL_ERROR_MESSAGE = "event.errormessage";



  /**
   * Key under which the account events store the session id; getSessionId reads it back.
   */
  public static final String COL_SESSION_ID = "sessionId";

  /**
   * The constructor always replaces this initial value, so a null eventId argument leaves the
   * field null.
   */
  private EventId eventId = new EventId();


  /**
   * Hashtable throws on null keys or values, which is why addField and addProperties filter nulls
   * before putting.
   */
  private Map<String, String> fields = new Hashtable<String, String>();

  private Date date;

  private String type;

  private String source;

  private String action;



  public Event(EventId eventId, Date date, String type, String source, String action, String description)
  {
    super();

    this.eventId = eventId;

    this.date = date;

    this.type = type;

    this.source = source;

    this.action = action;

    // The description lives in the field map rather than in its own field, so a null description
    // leaves no entry and getDescription returns null.
    addField(COL_DESCRIPTION, description);
  }



  public EventId getEventId()
  {
    return this.eventId;
  }



  public Map<String, String> getFields()
  {
    // Returns the live map, so changes made through it change this event's fields.
    return fields;
  }



  /**
   * A null name or value does nothing. Otherwise the value's toString replaces any earlier value
   * under that name.
   */
  public void addField(String fieldName, Object fieldValue)
  {
    if (fieldValue == null || fieldName == null)
    {
      return;
    }

    if (fieldValue.toString() == null)
    {
      String value = "<null>";
    }

    fields.put(fieldName, fieldValue.toString());
  }



  public void addProperties(Map<String, Property> aMap)
  {
    // Properties with a null value are skipped. Any other property is stored under its name,
    // replacing a field of the same name.
    for (Property property : aMap.values())
    {
      if (property.getValue() != null)
      {
        fields.put(property.getName(), property.getValue().toString());
      }
    }
  }



  public Date getDate()
  {
    return date;
  }



  public String getType()
  {
    return type;
  }



  public String getSource()
  {
    return source;
  }



  public String getAction()
  {
    return action;
  }



  public String getSessionId()
  {
    return fields.get(COL_SESSION_ID);
  }



  public String getDescription()
  {
    return fields.get(COL_DESCRIPTION);
  }



  public void setDescription(String description)
  {
    // Passing null keeps the previous description, because addField ignores nulls.
    addField(COL_DESCRIPTION, description);
  }



  /**
   * Subclasses override this with a narrower return type to hand out their own exporter.
   */
  public ExcelExporter getLogWriter()
  {
    return new ExcelExporter();
  }



  public static class ExcelExporter
  {
    public ExcelExporter()
    {

    }



    public Map<String, String> toMap(Event event)
    {
      // null values are silently skipped instead of being rejected by the Hashtable
      Map<String, String> map = new Hashtable<String, String>()
      {
        private static final long serialVersionUID = 1L;


        @Override
        public synchronized String put(String key, String value)
        {
          if (value == null)
            return value;

          return super.put(key, value);
        }
      };

      // The date must not be null here, or getTime throws. Example: a date one second after the
      // epoch gives "1000".
      map.put(COL_TIME, Long.toString(event.getDate().getTime()));
      map.put(COL_TYPE, event.getType());
      map.put(COL_SOURCE, event.getSource());
      map.put(COL_ACTION, event.getAction());
      map.put(COL_DESCRIPTION, event.getDescription());

      return map;
    }



    public void writeRow(Event event, Workbook workBook, Row row, CellStyle stringStyle, CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle)
    {
      // Starts at the row's count of defined cells, so on an empty row the columns are 0 to 4:
      // date, time, type, source, action.
      int colIdx = row.getPhysicalNumberOfCells();

      // date
      Cell cell = row.createCell(colIdx++);
      cell.setCellStyle(dateStyle);
      cell.setCellValue(event.getDate());

      // time
      cell = row.createCell(colIdx++);
      cell.setCellStyle(timeStyle);
      // Same Date as the previous cell; only the style decides whether it shows as a date or a
      // time.
      cell.setCellValue(event.getDate());

      // type
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getType());

      // source
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getSource());

      // action
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getAction());
    }
  }
}
