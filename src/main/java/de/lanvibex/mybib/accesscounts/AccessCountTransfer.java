/*
 * Moves per-document copy, view and print counts between the repository and spreadsheet files, as
 * CSV or as Excel .xls. The two write methods export one row per document from a DocumentStore.
 * Counts come from its access configs and the author from each document's extra data. The two read
 * methods import such a file: each document is found by media number, its counts are overwritten,
 * the author is stored back, and one commit follows at the end. The Column enum fixes the column
 * order both directions share, so a written file can be read back.
 */
package de.lanvibex.mybib.accesscounts;

import de.lanvibex.mybib.el.storage.CsvUtil;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.el.access.AccessConfig;
import de.lanvibex.mybib.el.access.AccessRepository;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.repository.RepositoryManager;
import de.lanvibex.mybib.util.Settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class AccessCountTransfer
{
	/**
	 * Column positions are the ordinals: medianumber 0, copycount 1, viewcount 2, printcount 3,
	 * identifier 4, name 5, author 6, document_url 7. Reordering or adding constants changes the
	 * file layout. Older CSV files would then fail the field-count check, and older Excel files
	 * would have their cells mapped to the wrong fields.
	 */
	private enum Column
	{
		MEDIANUMBER, COPY_COUNT, VIEW_COUNT, PRINT_COUNT, IDENTIFIER, NAME, AUTHOR, DOCUMENT_URL;
	}

	/**
	 * Set by cancel and never reset, so after one cancel each later write call on this instance
	 * stops at its first document; only the two write methods poll it.
	 */
	private boolean		 cancelled = false;

	public AccessCountTransfer()
	{
	}

	public void cancel()
	{
		this.cancelled = true;
	}

	public boolean isCancelled()
	{
		return this.cancelled;
	}

	/**
	 * Imports counts from CSV bytes in Column order and returns the configs it updated, in file
	 * order. The first record is dropped as the header. A record is logged and skipped when it is
	 * empty, has other than eight fields, has a non-integer count, names a media number the
	 * repository can't resolve, or fails while being stored. The repository is released in finally
	 * whether or not commit was reached.
	 */
	public List<AccessConfig> readCsvCounts(PrintStream log, byte[] data) throws Exception
	{
		LineNumberReader lineNumberReader = null;
		DocumentRepository repository = null;

		try
		{
			// Later casts also require this object to implement AccessRepository; those casts sit
			// inside the per-record try, so a ClassCastException there is logged and that record
			// skipped.
			repository = (DocumentRepository) RepositoryManager.requestRepository();

			log.println();
			log.println("# writing document counts to repository");
			// No charset is given, so bytes are decoded with the platform default charset;
			// non-ASCII names and authors need a file in that encoding.
			lineNumberReader = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(data)));

			// skip the header line
			CsvUtil.readLine(lineNumberReader);

			List<AccessConfig> accessConfigs = new ArrayList<AccessConfig>();
			AccessConfig accessConfig = null;

			int count = 0;
			List<String> line;
			while ((line = CsvUtil.readLine(lineNumberReader)) != null)
			{
				// Numbers data records from 1, the header excluded, and advances before any skip
				// so every log message names the record just read.
				count++;
				if (line.size() == 0)
				{
					log.println("empty line, skipping line " + count);
					continue;
				}
				// Column.values().length is 8; a record with 7 or 9 fields is rejected whole
				// rather than partly applied.
				if (line.size() != Column.values().length)
				{
					log.println("wrong file format found, skipping line " + count);
					continue;
				}

				try
				{
					String number = line.get(Column.MEDIANUMBER.ordinal());
					// Integer.parseInt accepts only plain integers such as "12"; "12.0" or an
					// empty field throws NumberFormatException, which the catch below turns into a
					// logged skip.
					int copyCount = Integer.parseInt(line.get(Column.COPY_COUNT.ordinal()));
					int viewCount = Integer.parseInt(line.get(Column.VIEW_COUNT.ordinal()));
					int printCount = Integer.parseInt(line.get(Column.PRINT_COUNT.ordinal()));
					String identifier = line.get(Column.IDENTIFIER.ordinal());
					String author = line.get(Column.AUTHOR.ordinal());
					String name = line.get(Column.NAME.ordinal());

					DocumentId documentId = null;
					// Any failure of the lookup counts as an unknown media number; continue moves
					// on without touching the repository for this record.
					try
					{
						documentId = repository.getDocumentId(number);
					}
					catch (Exception exception)
					{
						log.println("media number " + number + " not found in repository, skipping line " + count);
						continue;
					}

					log.println();
					log.println("medianumber: " + number + ", identifier: " + identifier + ", name: " + name + ", author: " + author);
					log.println("CopyCount: " + copyCount + ", ViewCount: " + viewCount + ", PrintCount: " + printCount);

					// The stored config is fetched and only its three counts replaced, so its
					// other settings are kept; it is written back before the author is stored.
					accessConfig = ((AccessRepository) repository).getAccessConfig(documentId);
					accessConfig.setCopyCount(copyCount);
					accessConfig.setViewCount(viewCount);
					accessConfig.setPrintCount(printCount);
					((AccessRepository) repository).setAccessConfig(accessConfig);
					accessConfigs.add(accessConfig);
					// The author goes into the document's extra data map, where both write methods
					// read it through getExtraValue; identifier and name from the file are only
					// logged.
					repository.getDocument(documentId).getExtraData().put("author", author);
				}
				catch (Exception exception)
				{
					log.println("could not read line " + count + ", " + exception.getMessage());
				}
			}
			// One commit covers all records; if an exception escapes the loop, commit is skipped
			// and finally only releases the repository and closes the reader.
			repository.commit();
			return accessConfigs;
		}
		finally
		{
			RepositoryManager.releaseRepository(repository);
			StreamUtil.closeReader(lineNumberReader);
		}
	}


	/**
	 * Exports every document in transport as CSV: a header record, then one record per document
	 * with its counts, identifier, author, name and URL. A document without an access config gets
	 * a new AccessConfig built from its id, so it still gets a record. The file is created or
	 * truncated before any record, so a cancel or failure leaves a partial file.
	 */
	public void writeCsvTitles(PrintStream log, DocumentStore transport, String countsFileName) throws Exception
	{
		// The URL column is this prefix followed by the media number; with the setting absent the
		// prefix is empty, so a document with media number "M100" gets "M100".
		String downloadURLPrefix = Settings.getString("el.viewer.prefix.open", "");

		PrintStream printStream = null;
		File countsFile = new File(countsFileName);
		FileOutputStream fileOutputStream = null;
		try
		{
			log.println();
			log.println("### extracting title list from repository");
			log.println();
			log.println("# write document list to file " + countsFile.getAbsolutePath());

			fileOutputStream = new FileOutputStream(countsFile);
			printStream = new PrintStream(fileOutputStream);

			List<String> line = new ArrayList<String>(Column.values().length);

			// set needs existing slots, so the list is first filled with eight empty strings; set
			// on an empty list throws IndexOutOfBoundsException.
			for (int i = 0; i < Column.values().length; i++)
				line.add("");
			line.set(Column.MEDIANUMBER.ordinal(), "medianumber");
			line.set(Column.COPY_COUNT.ordinal(), "copycount");
			line.set(Column.VIEW_COUNT.ordinal(), "viewcount");
			line.set(Column.PRINT_COUNT.ordinal(), "printcount");
			line.set(Column.IDENTIFIER.ordinal(), "identifier");
			line.set(Column.AUTHOR.ordinal(), "author");
			line.set(Column.NAME.ordinal(), "name");
			line.set(Column.DOCUMENT_URL.ordinal(), "document_url");
			CsvUtil.writeLine(printStream, line);

			line.clear();

			Collection<DocumentId> documentIds = transport.getDocumentIds();

			// Indexes every access config by document id so each document's lookup in the loop is
			// a map hit rather than a scan; Hashtable rejects null keys, so a config whose getId()
			// returns null throws NullPointerException here.
			Enumeration<AccessConfig> value = Collections.enumeration(transport.getAccessConfigs());
			Hashtable<DocumentId, AccessConfig> accessConfigs = new Hashtable<DocumentId, AccessConfig>();
			while (value.hasMoreElements())
			{
				AccessConfig config = value.nextElement();
				accessConfigs.put(config.getId(), config);
			}

			for (DocumentData documentData : transport.getDocumentInfos(documentIds))
			{
				// The exception reaches the caller after finally closes the streams; records
				// already written stay in the file.
				if (this.cancelled)
					throw new Exception("operation cancelled on user request");

				log.println("- processing: " + documentData.getDocumentName());

				AccessConfig accessConfig = accessConfigs.get(documentData.getDocumentId());

				if (accessConfig == null)
					accessConfig = new AccessConfig(documentData.getDocumentId());

				// line was cleared after the previous record and is refilled here for the same
				// reason as the header.
				for (int i = 0; i < Column.values().length; i++)
					line.add("");
				line.set(Column.MEDIANUMBER.ordinal(), documentData.getMediaNumber());
				line.set(Column.COPY_COUNT.ordinal(), Integer.toString(accessConfig.getCopyCount()));
				line.set(Column.VIEW_COUNT.ordinal(), Integer.toString(accessConfig.getViewCount()));
				line.set(Column.PRINT_COUNT.ordinal(), Integer.toString(accessConfig.getPrintCount()));
				line.set(Column.IDENTIFIER.ordinal(), documentData.getIdentifier());

				line.set(Column.AUTHOR.ordinal(), getExtraValue(documentData, "author"));
				line.set(Column.NAME.ordinal(), documentData.getDocumentName());
				line.set(Column.DOCUMENT_URL.ordinal(), downloadURLPrefix + documentData.getMediaNumber());
				CsvUtil.writeLine(printStream, line);
				line.clear();
			}
			log.println();
			log.println("### download completed");
		}
		finally
		{
			// printStream wraps fileOutputStream; the wrapper is closed first, then the file
			// stream itself.
			StreamUtil.closeOutputStream(printStream);
			StreamUtil.closeOutputStream(fileOutputStream);
		}
	}

	/**
	 * Excel (.xls, via HSSFWorkbook) form of readCsvCounts: reads the first sheet, treats row 0 as
	 * the header and applies each later row's counts to the document found by its media number.
	 * Only a missing row and a failed media-number lookup are skipped; any other exception while
	 * reading or storing a row ends the method before commit.
	 */
	public List<AccessConfig> readExcelCounts(PrintStream log, byte[] data) throws Exception
	{
		ByteArrayInputStream byteArrayInputStream = null;
		DocumentRepository repository = null;

		try
		{
			repository = (DocumentRepository) RepositoryManager.requestRepository();

			log.println();
			log.println("# writing document counts to repository");
			byteArrayInputStream = new ByteArrayInputStream(data);

			List<AccessConfig> accessConfigs = new ArrayList<AccessConfig>();
			Workbook workbook = new HSSFWorkbook(byteArrayInputStream);

			Sheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based: a header plus three data rows gives 3, so rows is 4 and
			// the loop visits rows 1 to 3.
			int rows = sheet.getLastRowNum() + 1;

			// row 0 holds the column headers
			for (int rLoop = 1; rLoop < rows; rLoop++)
			{
				// getRow returns null for a row with nothing stored, such as a blank row between
				// data rows; the logged number is the zero-based sheet row index.
				Row row = sheet.getRow(rLoop);
				if (row == null)
				{
					log.println("empty row, skipping row " + rLoop);
					continue;
				}

				// Formatting as displayed text means a media number held in a numeric cell comes
				// back as "12345", not as the double 12345.0.
				String number = readString(row, Column.MEDIANUMBER.ordinal());
				// The cast truncates toward zero, so a cell holding 3.9 gives 3.
				int copyCount = (int) (readNumber(row, Column.COPY_COUNT.ordinal()));
				int viewCount = (int) (readNumber(row, Column.VIEW_COUNT.ordinal()));
				int printCount = (int) (readNumber(row, Column.PRINT_COUNT.ordinal()));
				String identifier = readString(row, Column.IDENTIFIER.ordinal());
				String author = readString(row, Column.AUTHOR.ordinal());
				String name = readString(row, Column.NAME.ordinal());

				DocumentId documentId = null;
				try
				{
					documentId = repository.getDocumentId(number);
				}
				catch (Exception exception)
				{
					log.println("media number " + number + " not found in repository, skipping row " + rLoop);
					continue;
				}

				log.println();
				log.println("medianumber: " + number + ", identifier: " + identifier + ", name: " + name + ", author: " + author);
				log.println("CopyCount: " + copyCount + ", ViewCount: " + viewCount + ", PrintCount: " + printCount);

				AccessConfig accessConfig = ((AccessRepository) repository).getAccessConfig(documentId);
				accessConfig.setCopyCount(copyCount);
				accessConfig.setViewCount(viewCount);
				accessConfig.setPrintCount(printCount);
				((AccessRepository) repository).setAccessConfig(accessConfig);
				accessConfigs.add(accessConfig);
				repository.getDocument(documentId).getExtraData().put("author", author);
			}
			// As in the CSV path, a single commit for all rows, reached only if the loop finishes.
			repository.commit();
			return accessConfigs;
		}
		finally
		{
			RepositoryManager.releaseRepository(repository);
			StreamUtil.closeInputStream(byteArrayInputStream);
		}
	}

	/**
	 * Excel form of writeCsvTitles: builds an .xls workbook in memory with one sheet named
	 * "Document List", a header row and one row per document. The workbook reaches the file only
	 * after the loop, and the file is created or truncated first, so a cancel or failure leaves it
	 * empty.
	 */
	public void writeExcelTitles(PrintStream log, DocumentStore transport, String countsFileName) throws Exception
	{
		String downloadURLPrefix = Settings.getString("el.viewer.prefix.open", "");

		File countsFile = new File(countsFileName);
		FileOutputStream fileOutputStream = null;
		try
		{
			log.println();
			log.println("### extracting title list from repository");
			log.println();
			log.println("# write document list to file " + countsFile.getAbsolutePath());

			fileOutputStream = new FileOutputStream(countsFile);
			Workbook workbook = new HSSFWorkbook();
			Sheet sheet = workbook.createSheet();
			workbook.setSheetName(0, "Document List");

			Collection<DocumentId> documentIds = transport.getDocumentIds();

			Enumeration<AccessConfig> value = Collections.enumeration(transport.getAccessConfigs());
			Hashtable<DocumentId, AccessConfig> accessConfigs = new Hashtable<DocumentId, AccessConfig>();
			while (value.hasMoreElements())
			{
				AccessConfig config = value.nextElement();
				accessConfigs.put(config.getId(), config);
			}
			CellStyle style = null;

			// style applies Excel's built-in text format to the header and every string cell;
			// style2 applies the integer format "0" to the three count cells.
			style = workbook.createCellStyle();
			final short formatText = HSSFDataFormat.getBuiltinFormat("text");
			style.setDataFormat(formatText);

			CellStyle style2 = workbook.createCellStyle();
			final short formatInteger = HSSFDataFormat.getBuiltinFormat("0");
			style2.setDataFormat(formatInteger);

			// i is the next sheet row index: 0 for the header, then 1, 2 and on for documents in
			// the order getDocumentInfos returns them.
			int i = 0;
			Row row = sheet.createRow(i++);

			Cell cell = row.createCell(Column.MEDIANUMBER.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("medianumber");

			cell = row.createCell(Column.COPY_COUNT.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("copycount");

			cell = row.createCell(Column.VIEW_COUNT.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("viewcount");

			cell = row.createCell(Column.PRINT_COUNT.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("printcount");

			cell = row.createCell(Column.IDENTIFIER.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("identifier");

			cell = row.createCell(Column.AUTHOR.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("author");

			cell = row.createCell(Column.NAME.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("name");

			cell = row.createCell(Column.DOCUMENT_URL.ordinal());
			cell.setCellStyle(style);
			cell.setCellValue("document_url");

			for (DocumentData documentData : transport.getDocumentInfos(documentIds))
			{
				if (this.cancelled)
					throw new Exception("operation cancelled on user request");

				log.println("- processing: " + documentData.getDocumentName());

				AccessConfig accessConfig = accessConfigs.get(documentData.getDocumentId());

				if (accessConfig == null)
					accessConfig = new AccessConfig(documentData.getDocumentId());

				row = sheet.createRow(i++);

				cell = row.createCell(Column.MEDIANUMBER.ordinal());
				cell.setCellStyle(style);
				cell.setCellValue(documentData.getMediaNumber());

				cell = row.createCell(Column.COPY_COUNT.ordinal());
				cell.setCellStyle(style2);
				// The int count is widened to double, so it reads back unchanged through
				// readNumber.
				cell.setCellValue(accessConfig.getCopyCount());

				cell = row.createCell(Column.VIEW_COUNT.ordinal());
				cell.setCellStyle(style2);
				cell.setCellValue(accessConfig.getViewCount());

				cell = row.createCell(Column.PRINT_COUNT.ordinal());
				cell.setCellStyle(style2);
				cell.setCellValue(accessConfig.getPrintCount());

				cell = row.createCell(Column.IDENTIFIER.ordinal());
				cell.setCellStyle(style);
				cell.setCellValue(documentData.getIdentifier());

				cell = row.createCell(Column.AUTHOR.ordinal());
				cell.setCellStyle(style);
				cell.setCellValue(getExtraValue(documentData, "author"));

				cell = row.createCell(Column.NAME.ordinal());
				cell.setCellStyle(style);
				cell.setCellValue(documentData.getDocumentName());

				cell = row.createCell(Column.DOCUMENT_URL.ordinal());
				cell.setCellStyle(style);
				cell.setCellValue(downloadURLPrefix + documentData.getMediaNumber());
			}
			// Serializes the whole workbook at once; nothing reaches the file before this call.
			workbook.write(fileOutputStream);
			log.println();
			log.println("### download completed");
		}
		finally
		{
			StreamUtil.closeOutputStream(fileOutputStream);
		}
	}

	/**
	 * Returns "" when the key is absent or mapped to null, so a missing author becomes an empty
	 * field or cell instead of the text "null".
	 */
	private String getExtraValue(DocumentData documentData, String name)
	{
		String result = documentData.getExtraData().get(name);

		if (result == null)
			result = "";

		return result;
	}

	private String readString(Row row, int i)
	{
		// A new DataFormatter per call renders the cell as its displayed text, whatever the cell
		// type.
		return new DataFormatter().formatCellValue(row.getCell(i));
	}

	private double readNumber(Row row, int i)
	{
		// getCell returns null for a cell never created, which makes this throw
		// NullPointerException; a text cell makes getNumericCellValue throw IllegalStateException.
		return (row.getCell(i)).getNumericCellValue();
	}

}
