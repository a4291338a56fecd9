/*
 * Checks that access counts exported from a document store come back into the repository
 * unchanged, once through a CSV file and once through an XLS file. The class setup registers a
 * repository handler that accepts every URI and opens a single proxy. That proxy answers the
 * repository calls from the three static maps. Each test calls resetRepository first, because the
 * maps are static and shared between tests. Only media number M-1 is known to the repository, so
 * of the two exported rows only d1 can be imported.
 */
package de.lanvibex.mybib.accesscounts;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.access.AccessConfig;
import de.lanvibex.mybib.el.access.AccessRepository;
import de.lanvibex.mybib.el.document.Document2;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryManager;

/**
 * The counter tasks' export (from a DocumentStore) and import (into the document repository)
 * of the documents' copy/view/print counts, as CSV and as XLS.
 */
public class AccessCountTransferTest {

	/** the repository's side: access configs and documents by media number */
	private static final Map<String, DocumentId> idsByNumber = new HashMap<String, DocumentId>();
	/**
	 * Filled only by setAccessConfig, keyed by the config's id, so a later save for the same id
	 * replaces the earlier one.
	 */
	private static final Map<DocumentId, AccessConfig> savedConfigs = new LinkedHashMap<DocumentId, AccessConfig>();
	/**
	 * getDocument answers from this map; an id missing here yields null.
	 */
	private static final Map<DocumentId, Document2> documents = new HashMap<DocumentId, Document2>();

	@BeforeClass
	public static void installRepository() {
		// Dispatches on the method name alone, so every overload of a name shares one branch; any
		// method not listed throws UnsupportedOperationException and fails the test.
		final Repository repository = (Repository) Proxy.newProxyInstance(AccessCountTransferTest.class.getClassLoader(),
				new Class<?>[] { DocumentRepository.class, AccessRepository.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDocumentId":
						// A media number missing from idsByNumber throws here, which is what keeps
						// M-2 out of the import.
						DocumentId id = idsByNumber.get(args[0]);
						if (id == null)
							throw new IllegalArgumentException("unknown " + args[0]);
						return id;
					case "getAccessConfig":
						// Hands out a fresh config that carries only the id; nothing saved through
						// setAccessConfig is read back here.
						return new AccessConfig((DocumentId) args[0]);
					case "setAccessConfig":
						savedConfigs.put(((AccessConfig) args[0]).getId(), (AccessConfig) args[0]);
						return null;
					case "getDocument":
						return documents.get(args[0]);
					case "commit":
					case "reset":
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// canOpen below accepts every URI, so whatever address this property names opens the
		// proxy.
		System.setProperty("el.server.repository.document.uri", "http://localhost/engine");
		RepositoryManager.addRepositoryHandler(new RepositoryManager.RepositoryHandler() {
			public boolean canOpen(URI uri) {
				return true;
			}

			public Repository open(URI uri) {
				return repository;
			}
		});
	}

	/**
	 * Builds an info whose identifier is "ident-" plus the id (d2 gives "ident-d2") and whose
	 * extra data holds only the author.
	 */
	private static DocumentData document(String id, String number, String name, String author) {
		DocumentData data = new DocumentData();
		data.setDocumentId(new DocumentId(id));
		data.setMediaNumber(number);
		data.setDocumentName(name);
		data.setIdentifier("ident-" + id);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("author", author);
		data.setExtraData(extra);
		return data;
	}

	private static AccessConfig counts(String id, int copy, int view, int print) {
		AccessConfig config = new AccessConfig(new DocumentId(id));
		config.setCopyCount(copy);
		config.setViewCount(view);
		config.setPrintCount(print);
		return config;
	}

	/** The server's document store holding two documents, one with counts. */
	private static DocumentStore store() {
		// d1's name and author contain commas, double quotes and umlauts, and the round trip has
		// to carry all of them.
		final List<DocumentData> infos = Arrays.asList(
				document("d1", "M-1", "Bäume, Sträucher und \"Hecken\"", "Gärtner, Anna"),
				document("d2", "M-2", "Zweiter Band", "Noname"));
		return (DocumentStore) Proxy.newProxyInstance(AccessCountTransferTest.class.getClassLoader(),
				new Class<?>[] { DocumentStore.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDocumentIds":
						return Arrays.asList(new DocumentId("d1"), new DocumentId("d2"));
					case "getAccessConfigs":
						// Only d1 has counts (copy 3, view 40, print 7); getAccessConfigs returns
						// nothing for d2.
						return Arrays.asList(counts("d1", 3, 40, 7));
					case "getDocumentInfos":
						return infos;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/** The repository the counts are read into; d2 is not there. */
	private static void resetRepository() {
		// Clears state left by the other test, since JUnit does not reset static fields between
		// tests.
		idsByNumber.clear();
		savedConfigs.clear();
		documents.clear();
		idsByNumber.put("M-1", new DocumentId("d1"));
		// d1 starts as an empty Document2, so the author checked later must have been written by
		// the import.
		documents.put(new DocumentId("d1"), new Document2());
	}

	private static void assertImported(List<AccessConfig> imported) {
		// One config, because the row for M-2 cannot be resolved to a document id.
		assertEquals(1, imported.size());
		AccessConfig config = savedConfigs.get(new DocumentId("d1"));
		assertEquals(Arrays.asList(3, 40, 7),
				Arrays.asList(config.getCopyCount(), config.getViewCount(), config.getPrintCount()));
		// The author with its comma and umlaut shows the text fields survived the file, not just
		// the numbers.
		assertEquals("Gärtner, Anna", documents.get(new DocumentId("d1")).getExtraData().get("author"));
	}

	@Test
	public void csvExportThenImportCarriesTheCounts() throws Exception {
		resetRepository();
		File file = File.createTempFile("counts", ".csv");
		file.deleteOnExit();
		// The transfer's log goes into a buffer that nothing reads.
		PrintStream log = new PrintStream(new ByteArrayOutputStream());
		AccessCountTransfer transfer = new AccessCountTransfer();

		transfer.writeCsvTitles(log, store(), file.getAbsolutePath());
		// Read with the platform default charset.
		List<String> lines = Files.readAllLines(file.toPath(), java.nio.charset.Charset.defaultCharset());
		// Three lines: a header line and one row per document.
		assertEquals(3, lines.size());
		// d2 had no counts in the store, yet its row carries 1 in each of the three count columns.
		assertEquals("M-2,1,1,1,ident-d2,Zweiter Band,Noname,M-2", lines.get(2));

		assertImported(transfer.readCsvCounts(log, Files.readAllBytes(file.toPath())));
	}

	@Test
	public void xlsExportThenImportCarriesTheCounts() throws Exception {
		resetRepository();
		File file = File.createTempFile("counts", ".xls");
		file.deleteOnExit();
		PrintStream log = new PrintStream(new ByteArrayOutputStream());
		AccessCountTransfer transfer = new AccessCountTransfer();

		transfer.writeExcelTitles(log, store(), file.getAbsolutePath());

		// The XLS file is checked only through the import; its cells are not compared directly.
		assertImported(transfer.readExcelCounts(log, Files.readAllBytes(file.toPath())));
	}

}
