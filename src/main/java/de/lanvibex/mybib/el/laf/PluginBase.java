package de.lanvibex.mybib.el.laf;

import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.plugin.Module;
import de.lanvibex.mybib.util.Settings;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class of the viewer plugins: module life cycle and the forms of the
 * result list entries.
 *
 * The entry forms are read as form XML from the settings
 * <code>el.viewer.plugin.form.document</code>, <code>.chapter</code>,
 * <code>.article</code> and <code>.page</code>; if unset (or unreadable) a
 * default form shows the thumbnail, the title and the hit snippet.
 */
public abstract class PluginBase implements Module
{
	private static final Log LOG = LogFactory.getLog(PluginBase.class);

	/** Settings key of the document entry form. */
	public static final String DOCUMENT_FORM_KEY = "el.viewer.plugin.form.document";

	/** Settings key of the chapter entry form. */
	public static final String CHAPTER_FORM_KEY = "el.viewer.plugin.form.chapter";

	/** Settings key of the article entry form. */
	public static final String ARTICLE_FORM_KEY = "el.viewer.plugin.form.article";

	/** Settings key of the page entry form. */
	public static final String PAGE_FORM_KEY = "el.viewer.plugin.form.page";

	/** The forms read so far, by settings key. */
	private Map<String, Form> forms = new Hashtable<String, Form>();

	@Override
	public void initialize() throws Exception
	{
		// nothing
	}

	@Override
	public void dispose() throws Exception
	{
		// nothing
	}

	/**
	 * Activates the plugin; subclasses call super.
	 */
	public void activate() throws Exception
	{
		// nothing
	}

	/**
	 * Deactivates the plugin; subclasses call super.
	 */
	public void deactivate() throws Exception
	{
		// nothing
	}

	public Form getDocumentForm()
	{
		return getForm(DOCUMENT_FORM_KEY, "document_thumbnail",
				"<html><b>${position}. ${document_title}</b></html>",
				"<html>${document_abstract}</html>");
	}

	public Form getChapterForm()
	{
		return getForm(CHAPTER_FORM_KEY, "chapter_thumbnail",
				"<html><b>${position}. ${chapter_title}</b><br>${document_title}</html>",
				"<html>${chapter_abstract}</html>");
	}

	public Form getArticleForm()
	{
		return getForm(ARTICLE_FORM_KEY, "article_thumbnail",
				"<html><b>${position}. ${article_title}</b></html>",
				"<html>${article_abstract}</html>");
	}

	public Form getPageForm()
	{
		return getForm(PAGE_FORM_KEY, "page_thumbnail",
				"<html><b>${position}. ${document_title}</b><br>${page_number_label} ${page_number}</html>",
				"<html>${page_abstract}</html>");
	}

	/**
	 * Returns the form set under the given key, else the default form.
	 */
	private Form getForm(String key, String thumbnail, String title, String snippet)
	{
		Form form = forms.get(key);
		if (form == null)
		{
			String xml = Settings.getString(key, "");
			if (xml != null && xml.trim().length() > 0)
			{
				try
				{
					form = Form.readFromString(xml);
				}
				catch (Exception e)
				{
					LOG.error("could not read form " + key + ", using the default form", e);
				}
			}
			if (form == null)
			{
				form = createDefaultForm(thumbnail, title, snippet);
			}
			forms.put(key, form);
		}
		return form;
	}

	/**
	 * Creates the default entry form: the thumbnail at the left, the title with
	 * the relevance and the hit snippet at the right.
	 */
	static Form createDefaultForm(String thumbnail, String title, String snippet)
	{
		Form form = new Form();
		form.layout = new Form.Layout();
		form.layout.columns = new Form.Columns();
		addColumn(form, "c1", "90px");
		addColumn(form, "c2", "10px");
		addColumn(form, "c3", "200px:grow");
		addColumn(form, "c4", "10px");
		addColumn(form, "c5", "pref");
		form.layout.rows = new Form.Rows();
		addRow(form, "r1", "pref");
		addRow(form, "r2", "4px");
		addRow(form, "r3", "top:pref:grow");
		addRow(form, "r4", "8px");

		form.content = new Form.Content();
		form.content.background = "#ffffff";

		Form.Component2 image = newComponent("r1:r3", "c1", "left, top");
		image.panel = new Form.Panel();
		image.panel.name = thumbnail;
		form.content.component.add(image);

		Form.Component2 titleText = newComponent("r1", "c3", "fill, top");
		titleText.text = new Form.Text();
		titleText.text.value = title;
		form.content.component.add(titleText);

		Form.Component2 relevance = newComponent("r1", "c5", "right, top");
		relevance.panel = new Form.Panel();
		relevance.panel.name = "relevance";
		form.content.component.add(relevance);

		Form.Component2 snippetText = newComponent("r3", "c3:c5", "fill, top");
		snippetText.text = new Form.Text();
		snippetText.text.value = snippet;
		form.content.component.add(snippetText);

		return form;
	}

	private static void addColumn(Form form, String id, String width)
	{
		Form.Column2 column = new Form.Column2();
		column.id = id;
		column.width = width;
		form.layout.columns.column.add(column);
	}

	private static void addRow(Form form, String id, String height)
	{
		Form.Row2 row = new Form.Row2();
		row.id = id;
		row.height = height;
		form.layout.rows.row.add(row);
	}

	private static Form.Component2 newComponent(String row, String column, String alignment)
	{
		Form.Component2 component = new Form.Component2();
		component.row = row;
		component.column = column;
		component.alignment = alignment;
		return component;
	}
}
