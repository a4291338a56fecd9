/*
 * Checks that an EntityContainer holding one Entity2 (with one identifier field and one metadata
 * field) and an EntityLinkContainer holding one EntityLink come back unchanged after export and
 * re-import. Each container is written by its static exportData into an in-memory
 * ByteArrayOutputStream. It is then read back by importData from a ByteArrayInputStream over those
 * bytes, and the values are compared field by field.
 */
package de.lanvibex.mybib.xmlmodel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class EntityContainerTest {

	@Test
	public void exportedEntitiesAndLinksImportAgain() throws Exception {
		Entity2 entity = new Entity2();
		entity.label = "Galen, Clemens August";
		entity.type = "entity.person.kfzg.vertriebenepriester";
		entity.uri = "http://example.org/kfzg/galen";
		// 1350000000000 ms is a whole number of seconds (1350000000 s), so the equality check on
		// updated passes even if the exported form drops milliseconds.
		entity.updated = new Date(1350000000000L);
		entity.identifier.field.add(new Entity2.Field("pnd", "118537229"));
		entity.metadata.field.add(new Entity2.Field("entity.person#birthdate", "16.03.1878"));
		EntityContainer container = new EntityContainer();
		container.entity.add(entity);
		container.count = 1;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EntityContainer.exportData(container, out, true);
		EntityContainer read = EntityContainer.importData(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(1, read.count);
		Entity2 entity2 = read.entity.get(0);
		assertEquals(entity.label, entity2.label);
		assertEquals(entity.type, entity2.type);
		assertEquals(entity.uri, entity2.uri);
		assertEquals(entity.updated, entity2.updated);
		assertEquals("118537229", Entity2.getField(entity2.identifier.field, "pnd").value);
		assertEquals("16.03.1878", Entity2.getField(entity2.metadata.field, "entity.person#birthdate").value);

		EntityLink link = new EntityLink();
		link.linkType = "sameas";
		link.source.dataset = "KFZG - Vertriebene Priester";
		link.source.uri = entity.uri;
		link.target.dataset = "Dbpedia";
		link.target.uri = "http://de.dbpedia.org/resource/Clemens_August_Graf_von_Galen";
		link.description = "same PND";
		EntityLinkContainer links = new EntityLinkContainer();
		links.entityLinks.add(link);
		links.count = 1;
		// A fresh stream is needed so that the link container's bytes are not appended after the
		// entity container's bytes already in out.
		out = new ByteArrayOutputStream();
		EntityLinkContainer.exportData(links, out, false);
		EntityLink link2 = EntityLinkContainer.importData(new ByteArrayInputStream(out.toByteArray())).entityLinks.get(0);
		assertEquals("sameas", link2.linkType);
		assertEquals("KFZG - Vertriebene Priester", link2.source.dataset);
		assertEquals("Dbpedia", link2.target.dataset);
		assertEquals(link.target.uri, link2.target.uri);
		assertEquals("same PND", link2.description);
	}
}
