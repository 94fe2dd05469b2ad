/*
 * Tests the UM and TN list makers against an in-memory document service. Each test stores rows per
 * document type in ROWS, parsed from JSON the same way the web reply is, and overrides
 * createApiProductDocuments2 so the makers query the stub instead of the network. Results are
 * sorted before they are checked, since the order a maker returns is not what these tests check.
 */
package com.velrator.tools.smartbrowser.docs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments2;
import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments2.ProductDocument2Data;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager.TargetMcuInfo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The document lists of a refresh, made from rows of the document web service (region 0: Americas). */
class DocListMakerTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void downloadArea() {
		System.setProperty("user.home", home.toString()); // the download area of the host stand-in
	}

	/** Rows per requested document type, as the web service's reply is read. */
	private static final Map<String, List<ProductDocument2Data>> ROWS = new HashMap<>();

	private static ProductDocument2Data row(String json) {
		// Uses a plain Gson, so the mapping declared by ProductDocument2Data alone decides how
		// each cell is read.
		return new Gson().fromJson(json, ProductDocument2Data.class);
	}

	private static TargetMcuInfo rx65n() {
		TargetMcuInfo mcu = new TargetMcuInfo();
		mcu.setDeviceName("R5F565NED");
		mcu.setGroupName("RX65N");
		mcu.setFamilyName("RX");
		return mcu;
	}

	private static ApiProductDocuments2 service() {
		// The stub ignores the part number, family and monitor; execute replaces the current
		// result with the rows stored for the document type, or with none, and getCount and
		// getResultData read that result, so they must be called after execute.
		return new ApiProductDocuments2(0) {
			private List<ProductDocument2Data> result = new ArrayList<>();

			@Override
			public void execute(String partNo, String family, String documentType, IProgressMonitor monitor) {
				result = ROWS.getOrDefault(documentType, List.of());
			}

			@Override
			public void execute(String partNo, String family, String documentType) {
				// The form without a monitor runs the same lookup.
				execute(partNo, family, documentType, null);
			}

			@Override
			public int getCount() {
				return result.size();
			}

			@Override
			public ProductDocument2Data getResultData(int index) {
				return result.get(index);
			}
		};
	}

	@Test
	void rowsOfTheReplyAreReadWithNullTextAndListCells() {
		// Traced through the getters: the text "NULL" in cell 5 reads as null, the number 1234 as
		// "1234", JSON null as null, the list in cell 2 as joined text, and the list in cell 16 as
		// a list of strings.
		ProductDocument2Data data = row("{\"1\":\"R5F5\",\"2\":[\"RX\",\"Manual\"],\"5\":\"NULL\",\"10\":1234,\"11\":null,"
				+ "\"13\":[\"RX\"],\"16\":[\"e2 studio\",\"CS+\"]}");
		assertEquals("R5F5", data.getPartNo());
		assertEquals("RX, Manual", data.getTitle());
		assertNull(data.getDocNo());
		assertEquals("1234", data.getSize());
		assertNull(data.getNote());
		assertEquals(List.of("e2 studio", "CS+"), data.getRelatedProduct());
	}

	@Test
	void usersManualsMergeHardwareSoftwareAndToolsOnceEach() throws Exception {
		String hw = "{\"2\":\"HW\",\"5\":\"R01UH0001\",\"6\":\"/hw.pdf\",\"8\":\"2024/04/01\",\"16\":[\"RX65N\"],\"19\":\"2099/12/31\",\"20\":\"NULL\"}";
		String tool = "{\"2\":\"Compiler\",\"5\":\"R01UH0002\",\"6\":\"/tool.pdf\",\"16\":[\"e2 studio\"],\"19\":\"NULL\",\"20\":\"2000/01/01\"}";
		String noUrl = "{\"2\":\"No file\",\"5\":\"R01UH0003\",\"6\":\"NULL\",\"16\":[]}";
		// hw is listed under both Hardware and Development Tools, noUrl has NULL for its file
		// cell, and Software has no rows at all.
		ROWS.put("User's Manual: Hardware", List.of(row(hw), row(noUrl)));
		ROWS.put("User's Manual: Software", List.of());
		ROWS.put("User's Manual: Development Tools", List.of(row(tool), row(hw)));
		UMListMaker maker = new UMListMaker() {
			@Override
			protected ApiProductDocuments2 createApiProductDocuments2(int regionIndex) {
				return service();
			}
		};

		// Copied into a mutable list so it can be sorted by document number.
		List<Document> documents = new ArrayList<>(maker.makeDocumentListData(new Date(), rx65n(), 0, new NullProgressMonitor()));
		documents.sort(Comparator.comparing(Document::getDocumentNo));

		// Four rows holding three distinct document numbers are expected to give two documents.
		assertEquals(2, documents.size());
		assertEquals(Document.DocumentUpdateType.DUTYPE_NEW, documents.get(0).getUpdateType());
		assertEquals(Document.DocumentUpdateType.DUTYPE_NONE, documents.get(1).getUpdateType());
		assertEquals(Document.DocumentType.DTYPE_UM, documents.get(1).getDocumentType());
	}

	@Test
	void toolNewsDropDocumentsOfOtherIdesOnly() throws Exception {
		// A row is expected to stay unless every related product it lists is another IDE, so the
		// mixed row 0001 and the device-only row 0004 stay, while 0002 and 0003 go.
		ROWS.put("Tool News", List.of(
				row("{\"5\":\"R20TS0001\",\"6\":\"/e2.pdf\",\"16\":[\"e2 studio\",\"CS+\"]}"),
				row("{\"5\":\"R20TS0002\",\"6\":\"/cs.pdf\",\"16\":[\"CS+\"]}"),
				row("{\"5\":\"R20TS0003\",\"6\":\"/hew.pdf\",\"16\":[\"High-performance Embedded Workshop\"]}"),
				row("{\"5\":\"R20TS0004\",\"6\":\"/rx.pdf\",\"16\":[\"RX65N\"]}")));
		TNListMaker maker = new TNListMaker() {
			@Override
			protected ApiProductDocuments2 createApiProductDocuments2(int regionIndex) {
				return service();
			}
		};

		// The three-argument form runs without a progress monitor.
		List<Document> documents = maker.makeDocumentListData(new Date(), rx65n(), 0);

		// Sorted, so the check does not depend on the order the maker returns.
		assertEquals(List.of("R20TS0001", "R20TS0004"), documents.stream().map(Document::getDocumentNo).sorted().toList());
	}
}
