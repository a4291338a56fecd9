/*
 * Checks ClassMappingSerializer both ways. A class registered with a wire name is written under
 * that name instead of its Java name and is read back equal. An unregistered class still survives
 * a serialize and deserialize round trip.
 */
package de.lanvibex.mybib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import de.lanvibex.mybib.repository.Property;

public class ClassMappingSerializerTest {

	@Test
	public void mappedClassesTravelUnderTheirWireName() throws Exception {
		ClassMappingSerializer.registerData(new ClassMappingSerializer.Entry[] {
				new ClassMappingSerializer.Entry(NodeId.class, "el.commons.util.CNodeId") });

		byte[] data = ClassMappingSerializer.serialize(new NodeId("node-1"));

		// ISO-8859-1 maps each byte to one char, so class names can be searched as text in the
		// binary data.
		String wire = new String(data, StandardCharsets.ISO_8859_1);
		assertTrue(wire.contains("el.commons.util.CNodeId"));
		assertTrue(!wire.contains(NodeId.class.getName()));
		assertEquals(new NodeId("node-1"), ClassMappingSerializer.deserialize(data));
	}

	@Test
	public void unmappedClassesRoundTripToo() throws Exception {
		Property property = new Property("name", "value", String.class.getName());
		Property read = (Property) ClassMappingSerializer.deserialize(ClassMappingSerializer.serialize(property));
		assertEquals("value", read.getValue());
	}
}
