/*
 * Shared base for user events. It defines the user field keys and an exporter that copies session
 * id, user id, login name, full name and status from the event's fields into a map and a
 * spreadsheet row. Subclasses store those values with addField under the same keys, so both sides
 * must keep them in step. A key a subclass never sets is absent from toMap's result.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class AccountUserEvent extends AccountEvent
{
  private static final long serialVersionUID = 1L;



  /**
   * These keys index Event's field map and double as keys in toMap's output.
   */
  public static final String COL_USER_ID = "userId";

  public static final String COL_LOGIN_NAME = "loginName";

  public static final String COL_FULL_NAME = "fullName";

  public static final String COL_STATUS = "status";



  protected AccountUserEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, action, description);
  }



  @Override
  public AccountUserExporter getLogWriter()
  {
    return new AccountUserExporter();
  }



  public static class AccountUserExporter extends ExcelExporter
  {
    public AccountUserExporter()
    {
      super();
    }



    @Override
    public Map<String, String> toMap(Event event)
    {
      // Built on the base map, which ignores null values, so for example the removed event's
      // missing status yields no status entry.
      Map<String, String> map = super.toMap(event);

      map.put(COL_SESSION_ID, event.getFields().get(COL_SESSION_ID));

      map.put(COL_USER_ID, event.getFields().get(COL_USER_ID));

      map.put(COL_LOGIN_NAME, event.getFields().get(COL_LOGIN_NAME));

      map.put(COL_FULL_NAME, event.getFields().get(COL_FULL_NAME));

      map.put(COL_STATUS, event.getFields().get(COL_STATUS));

      return map;
    }



    @Override
    public void writeRow(Event event, Workbook workBook, Row row, CellStyle stringStyle, CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle)
    {
      super.writeRow(event, workBook, row, stringStyle, decimalStyle, dateStyle, timeStyle);

      // Continues after the base cells: with an empty row the base writes columns 0 to 4, so
      // session id lands in 5, user id 6, login name 7, full name 8 and status 9.
      int colIdx = row.getPhysicalNumberOfCells();

      // sessionId
      Cell cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_SESSION_ID));

      // userId
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_USER_ID));

      // loginName
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_LOGIN_NAME));

      // fullName
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_FULL_NAME));

      // status
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_STATUS));
    }
  }
}
