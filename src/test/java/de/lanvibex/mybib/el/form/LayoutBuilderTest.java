/*
 * Builds a Swing panel from an XML form and checks where each component lands in the FormLayout
 * grid and how text values are escaped. The form is a result entry with a thumbnail cell spanning
 * two rows beside a title and an abstract. ALIGN is a placeholder that each test replaces: once
 * with an alignment attribute and once with nothing.
 */
package de.lanvibex.mybib.el.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Both tests start from FORM and differ only in what replaces ALIGN.
 */
public class LayoutBuilderTest {

	/** a document result entry: thumbnail on the left, title and abstract on the right */
	private static final String FORM = "<form><layout>"
			+ "<rows><row id='r1' height='pref'/><row id='r2' height='pref'/></rows>"
			+ "<columns><column id='c1' width='80px'/><column id='c2' width='pref:grow'/></columns>"
			+ "</layout><content background='#ffffff'>"
			+ "<component row='r1:r2' column='c1' ALIGN color='#000000'><panel name='document_thumbnail'/></component>"
			+ "<component row='r1' column='c2' alignment='fill, top' color='#000000'>"
			+ "<text line='1'><html><b>${document_title}</b></html></text></component>"
			+ "<component row='r2' column='c2' alignment='fill, top' color='#000000'>"
			+ "<text line='2'><html>${document_abstract}</html></text></component>"
			+ "</content></form>";

	/**
	 * The title contains "&" and the abstract contains bold and italic tags, which exercise
	 * escaping.
	 */
	private static Map<String, String> values() {
		Map<String, String> values = new Hashtable<String, String>();
		values.put("document_title", "Kirche & Staat");
		values.put("document_abstract", "die <b>Priester</b> <i>im</i> Exil");
		return values;
	}

	@Test
	public void rendersResultEntryForm() throws Exception {
		Form form = Form.readFromString(FORM.replace("ALIGN", "alignment='center, top'"));
		LayoutBuilder.ComponentHolder thumbnail = new LayoutBuilder.ComponentHolder();
		Map<String, LayoutBuilder.ComponentHolder> components = new Hashtable<String, LayoutBuilder.ComponentHolder>();
		components.put("document_thumbnail", thumbnail);

		// The holder is how a caller passes its own component in for the panel named
		// document_thumbnail.
		JPanel panel = LayoutBuilder.buildPanel(form, values(), components);

		// Three components: the holder's component and one label for each text.
		assertEquals(3, panel.getComponentCount());
		FormLayout layout = (FormLayout) panel.getLayout();
		// the holder's component fills the thumbnail cell over both rows
		assertSame(panel, thumbnail.getComponent().getParent());
		CellConstraints cc = layout.getConstraints(thumbnail.getComponent());
		assertEquals(1, cc.gridX);
		// gridX 1 comes from column c1, and the row span r1:r2 gives a height of 2.
		assertEquals(2, cc.gridHeight);
		// the texts are resolved and escaped; an abstract keeps its bold hits only
		JLabel title = (JLabel) panel.getComponent(1);
		// Line breaks and the spaces around them are removed before comparing; the "&" arrives as
		// "&amp;".
		assertEquals("<html><b>Kirche &amp; Staat</b></html>", title.getText().replaceAll("\\s*\n\\s*", ""));
		assertEquals(2, layout.getConstraints(title).gridX);
		JLabel abstractLabel = (JLabel) panel.getComponent(2);
		// Bold is kept while the italic tags are escaped, so only the b tag passes through from
		// the value.
		assertEquals("<html>die <b>Priester</b> &lt;i&gt;im&lt;/i&gt; Exil</html>", abstractLabel.getText().replaceAll("\\s*\n\\s*", ""));
		assertEquals(2, layout.getConstraints(abstractLabel).gridY);
	}

	@Test
	public void refusesComponentWithoutAlignment() throws Exception {
		// Removing ALIGN leaves the thumbnail component with no alignment attribute at all.
		Form form = Form.readFromString(FORM.replace("ALIGN", ""));
		try {
			LayoutBuilder.buildPanel(form, values(), new Hashtable<String, LayoutBuilder.ComponentHolder>());
			fail("a component without alignment was laid out");
		} catch (RuntimeException expected) {
			// The failure has to be a deliberate RuntimeException; a NullPointerException fails
			// the test and is reported by its class name.
			assertTrue(expected.getClass().getName(), !(expected instanceof NullPointerException));
		}
	}
}
