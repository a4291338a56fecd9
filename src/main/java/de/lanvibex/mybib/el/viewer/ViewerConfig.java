/*
 * JAXB-mapped and serialisable configuration whose root holds a viewer element with six string
 * parameters: url, open, browse, pageNr, search and activationcode. Each parameter defaults to an
 * empty string, so absent elements read as empty rather than null, while the viewerParams field
 * itself has no default.
 */
package de.lanvibex.mybib.el.viewer;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "mybibel")
@XmlType(name = "mybibel")
public class ViewerConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlType(name = "viewer")
	public static class ViewerParams implements Serializable {
		private static final long serialVersionUID = 1L;

		@XmlElement(name = "url")
		public String urlParam = "";

		@XmlElement(name = "open")
		public String openParam = "";

		@XmlElement(name = "browse")
		public String browseParam = "";

		@XmlElement(name = "pageNr")
		public String pageNrParam = "";

		@XmlElement(name = "search")
		public String searchParam = "";

		@XmlElement(name = "activationcode")
		public String activationCodeParam = "";
	}

	@XmlElement(name = "viewer", required = true)
	public ViewerParams viewerParams;

}
