package de.lanvibex.mybib.el.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * a helper class wrapping a printer job
 */
public class PrinterJobHandler {
	/**
	 * Every operation of this handler acts on this one job, so the print service and job name must
	 * be set before printPages.
	 */
	private PrinterJob printerJob = PrinterJob.getPrinterJob();

	public PrinterJobHandler() throws Exception {
	}

	/**
	 * list available print services
	 * 
	 * @return the print services
	 */
	public static PrintService[] listPrintServices() {
		// Null flavor and attributes list every installed service; the array is empty, not null,
		// when there is none.
		return PrintServiceLookup.lookupPrintServices(null, null);
	}

	/**
	 * get the default print service
	 * 
	 * @return the print service
	 */
	public static PrintService getDefaultPrintService() {
		// Returns null when the system has no default printer.
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * set the print service to use
	 * 
	 * @param printService
	 *            the print service
	 * @throws PrinterException
	 *             an error occurred
	 */
	public void setPrintService(PrintService printService) throws PrinterException {
		if (printerJob != null) {
			printerJob.setPrintService(printService);
		} // if
	}

	/**
	 * set jobname
	 * 
	 * @param name
	 *            jobname to use
	 */
	public void setJobName(String name) {
		if (printerJob != null) {
			printerJob.setJobName(name);
		} // if
	}

	/**
	 * cancel printing of a job
	 */
	public void cancel() {
		if (printerJob != null) {
			printerJob.cancel();
		} // if
	}

	/**
	 * return default pageformat, defined by system
	 * 
	 * @return the default pageformat
	 */
	public PageFormat getDefaultPageFormat() {
		return printerJob.defaultPage();
	}

	/**
	 * print pages of a pageable
	 * 
	 * @param pageableDocument
	 *            pageble object to print
	 * @return true if printing was started
	 * @throws PrinterException
	 *             if printing the job failed
	 */
	public boolean printPages(Pageable pageableDocument) throws PrinterException {
		// print() either returns or throws PrinterException, so this method only ever returns true
		// and failures reach the caller as exceptions.
		printerJob.setPageable(pageableDocument);
		printerJob.print();
		return true;
	}
}
