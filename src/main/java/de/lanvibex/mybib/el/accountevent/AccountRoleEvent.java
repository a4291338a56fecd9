/*
 * Shared base for role events. It defines the role field keys and an exporter that copies those
 * fields into a map and into spreadsheet cells. Subclass constructors fill the fields with
 * addField, and the exporter reads them back by the same keys, so a key changed on only one side
 * leaves that column empty. Each value is the toString text stored earlier.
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

public class AccountRoleEvent extends AccountEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * Used both as keys in Event's field map and as keys in the map returned by toMap.
   */
  public static final String COL_ROLE_ID = "roleId";

  public static final String COL_ROLE_NAME = "roleName";

  public static final String COL_FULL_NAME = "fullName";



  protected AccountRoleEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, action, description);
  }



  @Override
  public AccountRoleExporter getLogWriter()
  {
    return new AccountRoleExporter();
  }



  public static class AccountRoleExporter extends ExcelExporter
  {
    public AccountRoleExporter()
    {
      super();
    }



    @Override
    public Map<String, String> toMap(Event event)
    {
      // The base map ignores null values, so a field the event never set is missing from the
      // result instead of mapped to null.
      Map<String, String> map = super.toMap(event);

      map.put(COL_SESSION_ID, event.getFields().get(COL_SESSION_ID));

      map.put(COL_ROLE_ID, event.getFields().get(COL_ROLE_ID));

      map.put(COL_ROLE_NAME, event.getFields().get(COL_ROLE_NAME));

      map.put(COL_FULL_NAME, event.getFields().get(COL_FULL_NAME));

      return map;
    }



    @Override
    public void writeRow(Event event, Workbook workBook, Row row, CellStyle stringStyle, CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle)
    {
      super.writeRow(event, workBook, row, stringStyle, decimalStyle, dateStyle, timeStyle);

      // Starts right after the base cells: on an empty row the base writes five, so session id
      // goes to column 5, role id to 6, role name to 7 and full name to 8.
      int colIdx = row.getPhysicalNumberOfCells();

      // sessionId
      Cell cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_SESSION_ID));

      // roleId
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_ROLE_ID));

      // roleName
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_ROLE_NAME));

      // fullName
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_FULL_NAME));
    }
  }
}
