/*
 * Shared base for user group events. It defines the group field keys and an exporter that copies
 * session id, group id, group name and group description from the field map into a map and a
 * spreadsheet row. Subclasses fill those fields through addField in their constructors, and the
 * exporter reads them back by the same keys. A field that was never set is left out of toMap's
 * result.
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

public class AccountUserGroupEvent extends AccountEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * These keys differ from Event's event.* keys, so the group description cannot overwrite the
   * event description.
   */
  public static final String COL_USERGROUP_ID = "groupId";

  public static final String COL_USERGROUP_NAME = "groupName";

  public static final String COL_USERGROUP_DESCRIPTION = "groupDescription";



  protected AccountUserGroupEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, action, description);
  }



  @Override
  public AccountUserGroupExporter getLogWriter()
  {
    return new AccountUserGroupExporter();
  }



  public static class AccountUserGroupExporter extends ExcelExporter
  {
    public AccountUserGroupExporter()
    {
      super();
    }



    @Override
    public Map<String, String> toMap(Event event)
    {
      // The base map skips null values, so groups created without a name or description simply
      // lack those entries.
      Map<String, String> map = super.toMap(event);

      map.put(COL_SESSION_ID, event.getFields().get(COL_SESSION_ID));

      map.put(COL_USERGROUP_ID, event.getFields().get(COL_USERGROUP_ID));

      map.put(COL_USERGROUP_NAME, event.getFields().get(COL_USERGROUP_NAME));

      map.put(COL_USERGROUP_DESCRIPTION, event.getFields().get(COL_USERGROUP_DESCRIPTION));

      return map;
    }



    @Override
    public void writeRow(Event event, Workbook workBook, Row row, CellStyle stringStyle, CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle)
    {
      super.writeRow(event, workBook, row, stringStyle, decimalStyle, dateStyle, timeStyle);

      // Picks up after the base cells: on an empty row the base fills columns 0 to 4, so session
      // id goes to 5, group id 6, group name 7 and group description 8.
      int colIdx = row.getPhysicalNumberOfCells();

      // sessionId
      Cell cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_SESSION_ID));

      // groupId
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_USERGROUP_ID));

      // groupName
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_USERGROUP_NAME));

      // groupDescription
      cell = row.createCell(colIdx++);
      cell.setCellStyle(stringStyle);
      cell.setCellValue(event.getFields().get(COL_USERGROUP_DESCRIPTION));

    }
  }
}
