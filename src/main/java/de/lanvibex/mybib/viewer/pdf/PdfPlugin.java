/*
 * While active, holds a PdfExporter proxy obtained from the service locator. PdfDialog reads it
 * through getPdfService, which returns null until activate has run.
 */
package de.lanvibex.mybib.viewer.pdf;

import de.lanvibex.mybib.el.documentservice.PdfExporter;
import de.lanvibex.mybib.el.laf.PluginBase;
import de.lanvibex.mybib.plugin.Module;
import de.lanvibex.mybib.el.locator.ServiceLocator;

public class PdfPlugin
	extends
		PluginBase
	implements
		Module
{
	private PdfExporter pdfService;

	public PdfPlugin()
	{
		super();
	}

	@Override
	public void activate()
		throws Exception
	{
		super.activate();
		// The proxy is created after base activation and is released again in deactivate.
		this.pdfService = (PdfExporter)ServiceLocator.getInstance().createProxy(PdfExporter.pdfService, new Class[] { PdfExporter.class });
	}

	@Override
	public void deactivate()
		throws Exception
	{
		super.deactivate();
		ServiceLocator.getInstance().release(this.pdfService);
	}

	public PdfExporter getPdfService()
	{
		return this.pdfService;
	}
}
