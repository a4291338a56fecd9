/*
 * One test passes a small RDF/XML export with two descriptions to RdfMetadata.importMetaData. It
 * then checks the values read from the first description, including the linked birth place.
 */
package de.lanvibex.mybib.el.rdf;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RdfMetadataTest {

	@Test
	public void parsesDbpediaExport() throws Exception {
		String xml = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#' xmlns:foaf='http://xmlns.com/foaf/0.1/'"
				+ " xmlns:dbpedia-owl='http://dbpedia.org/ontology/' xmlns:prop='http://de.dbpedia.org/property/'>"
				+ "<rdf:Description rdf:about='http://de.dbpedia.org/resource/Clemens_August_Graf_von_Galen'>"
				+ "<rdfs:label>Clemens August Graf von Galen</rdfs:label>"
				+ "<foaf:givenName>Clemens August</foaf:givenName>"
				+ "<dbpedia-owl:birthDate>1878-03-16</dbpedia-owl:birthDate>"
				+ "<dbpedia-owl:birthPlace rdf:resource='http://de.dbpedia.org/resource/Dinklage'/>"
				+ "<prop:geburtsort>Dinklage</prop:geburtsort>"
				+ "</rdf:Description>"
				+ "<rdf:Description rdf:about='http://de.dbpedia.org/resource/Dinklage'/>"
				+ "</rdf:RDF>";
		RdfMetadata rdf = RdfMetadata.importMetaData(xml.getBytes(StandardCharsets.UTF_8));
		// The second, empty description still counts, giving 2.
		assertEquals(2, rdf.description.size());
		RdfMetadata.RdfDescription person = rdf.description.get(0);
		assertEquals("http://de.dbpedia.org/resource/Clemens_August_Graf_von_Galen", person.about);
		assertEquals("Clemens August Graf von Galen", person.label.value);
		assertEquals("Clemens August", person.givenName.value);
		assertEquals("1878-03-16", person.birthDate.value);
		assertEquals("Dinklage", person.geburtsOrt.value);
		// The element carries only an rdf:resource, yet getEntry gives the resource URI and the
		// name Dinklage in the form [[uri|name]].
		assertEquals("[[http://de.dbpedia.org/resource/Dinklage|Dinklage]]", person.birthPlace.getEntry());
	}
}
