/*
 * Declares a remote PDF rendering service, registered as pdf, that turns single pages, page lists,
 * whole documents or a template plus pages into PDF bytes; every method declares plain Exception.
 */
package de.lanvibex.mybib.el.documentservice;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.List;

public interface PdfExporter {
	
	ServiceName pdfService=new ServiceName("pdf");

	public byte[] renderPdfPage(PageId pageId,String layer,float xSize,float ySize,boolean rotation,boolean compression) throws Exception;
	
	public byte[] renderPdfPages(List<PageId> pageIds,String layer,int downSizeFactor,float xSize,float ySize,boolean rotation,boolean compression) throws Exception;
	
	public byte[] renderPdfDocument(DocumentId documentId,String layer,int downSizeFactor,float xSize,float ySize,boolean rotation,boolean compression) throws Exception;
	
	/**
	 * Unlike the other methods, takes margins rather than sizes and has no compression flag.
	 */
	public byte[] renderPdfFromTemplate(String pdfTemplate,String layer,List<PageId> pageIds,int downSizeFactor,float xMargin,float yMargin,boolean rotation) throws Exception;
	}
