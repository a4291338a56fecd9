/*
 * Builds one DataReport covering each nested level: a document with a property and a permission
 * with a constraint, and a user group with one user. It writes the report to an XML string and
 * reads it back, checking a value from each level. The non-ASCII installation name and title also
 * check that the encoding survives.
 */
package de.lanvibex.mybib.el.report2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The data report survives its XML form: write, then read back.
 */
public class DataReportTest {

	/**
	 * Property has only a no-argument constructor, so name and value are set field by field.
	 */
	private static DataReport.Property property(String name, String value) {
		DataReport.Property property = new DataReport.Property();
		property.name = name;
		property.value = value;
		return property;
	}

	@Test
	public void xmlRoundTripKeepsTheReport() throws Exception {
		DataReport report = new DataReport();
		report.installation = "Bibliothek Süd";
		report.host = "host1";
		report.release = "4.2";
		report.generated = "2024-01-02";
		report.date = "2024-01-01";

		DataReport.Document2 document = new DataReport.Document2();
		document.id = "doc1";
		document.medianumber = "M-1";
		document.title = "Über Bäume";
		document.properties.propertys.add(property(DataReport.Document2.PROPERTY_PAGES, "12"));
		DataReport.Permissions permissions = new DataReport.Permissions();
		permissions.principalId = "all";
		permissions.login = "all";
		DataReport.Permission permission = new DataReport.Permission("Read", "repository.document.read", "ALLOW");
		DataReport.Constraint constraint = new DataReport.Constraint();
		constraint.name = "Page Range";
		constraint.type = "pagerange";
		constraint.action = "AND";
		constraint.value = "1-5";
		permission.constraints.constraints.add(constraint);
		// The constraint count is set by hand next to the list it counts.
		permission.constraints.count = 1;
		permissions.permissions.add(permission);
		document.permissions.add(permissions);
		report.documents.document.add(document);
		// The document count is likewise set by hand.
		report.documents.count = 1;

		DataReport.UserGroup group = new DataReport.UserGroup();
		group.id = "g1";
		group.name = "Lesesaal";
		DataReport.UserInfo user = new DataReport.UserInfo();
		user.id = "u1";
		user.login = "leser";
		group.users.add(user);
		report.userGroups.userGroup.add(group);

		// Both directions are exercised in one step, so a field lost on either side fails the
		// checks below.
		DataReport read = DataReport.readFromString(DataReport.writeToString(report));

		assertEquals("Bibliothek Süd", read.installation);
		assertEquals("4.2", read.release);
		assertEquals("2024-01-01", read.date);
		DataReport.Document2 readDocument = read.documents.document.get(0);
		assertEquals("Über Bäume", readDocument.title);
		assertEquals("12", readDocument.properties.propertys.get(0).value);
		DataReport.Permission readPermission = readDocument.permissions.get(0).permissions.get(0);
		assertEquals("repository.document.read", readPermission.type);
		assertEquals("1-5", readPermission.constraints.constraints.get(0).value);
		assertEquals("leser", read.userGroups.userGroup.get(0).users.get(0).login);
	}
}
