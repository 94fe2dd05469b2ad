/*
 * Exercises Smart Manual end to end on manual files copied from the stub server data into a
 * temporary home. It covers the register search and completion workers, the loading of
 * DatabaseManager's PDF index, SearchManual lookups, CSV index parsing by ReadData and QueryData,
 * and the search history of RecordUserData. The home and the system property are set once for the
 * whole class. TargetMcuManager and DatabaseManager are shared instances that keep the selected
 * group between calls, so each test sets the group it relies on before using the workers.
 */
package com.velrator.tools.smartmanual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.control.QueryData;
import com.velrator.tools.smartmanual.control.ReadData;
import com.velrator.tools.smartmanual.localDBManager.RecordUserData;
import com.velrator.tools.smartmanual.localDBManager.SearchManual;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;
import com.velrator.tools.smartmanual.model.ManualInfo;
import com.velrator.tools.smartmanual.ui.views.RegisterCompleteWorker;
import com.velrator.tools.smartmanual.ui.views.RegisterSearchWorker;
import com.velrator.tools.smartmanual.ui.views.TargetMcuManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Smart Manual over the manuals the local server hands out, installed in a download area of a temporary home. */
class SmartManualTest {

	@TempDir
	static Path home;
	static Path manuals;

	@BeforeAll
	static void install() throws Exception {
		// Set before any tested class reads user.home, so they find the download area under the
		// temporary home.
		System.setProperty("user.home", home.toString());
		manuals = home.resolve(".velrator/DownloadArea/smartmanual");
		// Relative to the working directory, the module folder, where the stub server keeps its
		// data per group.
		Path served = Path.of("../stubs/server/data/smartmanual");
		// Only these two groups are installed; RX231 is therefore missing, which the lookup test
		// uses to get an error.
		for (String group : new String[] { "RX65N", "RL78_G13" }) {
			Files.createDirectories(manuals.resolve(group));
			try (Stream<Path> files = Files.list(served.resolve(group))) {
				for (Path f : files.toList()) {
					// Files.copy fails on an existing target; this is harmless here because
					// install runs once into a fresh home.
					Files.copy(f, manuals.resolve(group).resolve(f.getFileName()));
				}
			}
		}
	}

	@Test
	void registerSearchShowsTheRegisterOfTheTargetGroup() throws Exception {
		// The group is set before preprocessing, which reads the target group.
		TargetMcuManager.getInstance().setMCUGroup("RX65N");
		RegisterSearchWorker worker = new RegisterSearchWorker();
		worker.preprocessing();
		// The input is lowercase, yet the result shows the uppercase register, so the search
		// ignores case.
		worker.searchRegister("cmt1.cmcr");
		assertTrue(worker.getRegisterInforation().contains("Compare Match Timer Control Register (CMT1.CMCR)"));
		// CMT1's register refers to CMT0's description
		assertTrue(worker.getHtmlData().contains("<h1>CMCR</h1>"), worker.getHtmlData());
		// The HTML comes with a style, not just the bare manual text.
		assertTrue(worker.getHtmlData().contains("font-family: sans-serif"));
		// an element of a register array is found under its name and index
		worker.searchRegister("port0.pdr[1]");
		// The array element "pdr[1]" is found as the register PDR1.
		assertTrue(worker.getHtmlData().contains("<h1>PDR1</h1>"), worker.getHtmlData());
	}

	@Test
	void nameProposalsComeFromTheDatabaseOrThePdfIndex() throws Exception {
		RegisterCompleteWorker worker = new RegisterCompleteWorker();
		TargetMcuManager.getInstance().setMCUGroup("RX65N");
		worker.preprocessing();
		// Sorting and then reversing gives descending order: "CMCR" sorts after "CMCOR" because
		// 'R' follows 'O' at the fourth character.
		assertEquals(List.of("CMT0.CMCR", "CMT0.CMCOR"), worker.makeCompleteList("cmt0.cm").stream().sorted().toList().reversed());
		// TargetMcuManager takes the group with a slash, while the database is initialised with
		// the underscore folder name.
		TargetMcuManager.getInstance().setMCUGroup("RL78/G13");
		DatabaseManager.controlInitializeSmartManualDatabase("RL78_G13");
		worker.preprocessing();
		// For this group the proposals come from the PDF index as "NAME (MODULE)", and the order
		// is checked too.
		assertEquals(List.of("P0 (LATCH)", "P0 (PORT)", "PM0 (PORT)"), worker.makeCompleteList("p"));
		// No register name parser exists for this group.
		assertNull(TargetMcuManager.getInstance().getRegisterNameParser());
	}

	@Test
	void pdfIndexIsLoadedForTheFirstGroupAfterAnEarlyLookup() {
		// Starts from an empty database, so the following calls show whether the index loads for
		// the first group selected.
		DatabaseManager.getInstance().clearDatabase();
		// as the name proposals ask before any PDF-based group was selected
		DatabaseManager.getInstance();
		DatabaseManager.controlInitializeSmartManualDatabase("RL78_G13");
		// The RL78_G13 index holds three entries, loaded even though the instance already existed
		// before the group was initialised.
		assertEquals(3, DatabaseManager.getInstance().getManualInfos().size());
	}

	@Test
	void lookupsResolveReferencesModesAndLanguage() throws Exception {
		SearchManual search = new SearchManual();
		// a register of a mode
		assertEquals("<h1>PDR1</h1><p>Direction of port 0 pins 8 to 15.</p>", search.getRegister("RX65N", "PORT0", "PDR1", "n").getDisplayData());
		// A null mode is accepted when looking up a bit.
		assertEquals("<h2>CKS</h2><p>Clock select bits.</p>", search.getBit("RX65N", "CMT1", "CMCR", "CKS", null).getDisplayData());
		// no Japanese database: the English one
		search.setLanguage("ja");
		assertEquals("Compare Match Timer", search.keywordSearchList("RX65N", "timer", 0, 0).get(0).getTitle());
		// A group that is not installed makes getModule throw a SearchManualException with error
		// code 500.
		assertEquals(500, assertThrows(SearchManualException.class, () -> search.getModule("RX231", "CMT0")).getErrorCode());
		search.close();
	}

	@Test
	void pdfIndexIsReadAndMatched() throws Exception {
		// readDatabase parses the CSV index given by path and fills the manual infos.
		ReadData data = new ReadData(manuals.resolve("RL78_G13/rl78g13.csv").toString());
		data.readDatabase();
		List<ManualInfo> infos = data.getManualInfos();
		// getIndexType is static, so it reflects the last file read, as the end of this test
		// shows.
		assertEquals(ReadData.IndexType.HAS_PAGE_AND_YCOORDINATE, ReadData.getIndexType());
		assertEquals("1.1 Port mode registers (PM0, PM1)", infos.get(0).getBookmark());
		QueryData query = new QueryData();
		// "p0" matches two entries without regard to case.
		assertEquals(2, query.getManualInfos("p0", infos).size());
		// The array index "[3]" is dropped before matching, so the PM0 entry is found.
		assertEquals("PM0", query.getManualInfos("PM0[3]", infos).get(0).getName());
		// Among the P0 entries, getRegisterFromModule picks the one whose module matches "latch"
		// without regard to case.
		assertEquals("LATCH", query.getRegisterFromModule("latch", query.getManualInfos("P0", infos)).getModule());

		// an index without title row has no type, whatever was read before
		Path csv = Files.writeString(home.resolve("plain.csv"), "header\nX,bookmark,caption,5,MOD,X,1,2\n");
		ReadData plain = new ReadData(csv.toString());
		plain.readDatabase();
		// Reading this file resets the static index type to null, although the file read before
		// had set it.
		assertNull(ReadData.getIndexType());
		// The header row is not counted as an entry.
		assertEquals(1, plain.getManualInfos().size());
	}

	@Test
	void searchHistoryIsRecorded() throws Exception {
		RecordUserData record = new RecordUserData();
		// connect must come before setSearchHistory and is paired with the close below.
		record.connect();
		record.setSearchHistory("RX65N", "en", "registerList", "", "CMT0", "CMCR", "", "");
		// An empty table name makes setSearchHistory throw a SearchManualException with error code
		// 503.
		assertEquals(503, assertThrows(SearchManualException.class,
				() -> record.setSearchHistory("RX65N", "en", "", "", "CMT0", "CMCR", "", "")).getErrorCode());
		record.close();
		// The history database lives in the download area as "userDB" and is read directly over
		// SQLite JDBC.
		try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + manuals.resolve("userDB"));
				ResultSet rs = con.createStatement().executeQuery("select register_symbol_name from searchHistory2")) {
			assertTrue(rs.next());
			// Only the first row is checked: it holds the register symbol of the successful call.
			assertEquals("CMCR", rs.getString(1));
		}
	}
}
