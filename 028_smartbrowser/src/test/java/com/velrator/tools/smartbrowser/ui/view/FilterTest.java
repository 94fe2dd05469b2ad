/*
 * Checks the three ViewerFilters of Filter against three fixed documents: document-number
 * prefixes, a title keyword, and issue-date comparisons. The date cases include a daylight-saving
 * change in the default time zone. The selected helper runs a filter with no viewer and no parent
 * and maps the kept documents to their numbers, in input order.
 */
package com.velrator.tools.smartbrowser.ui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager.ComparisonType;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ViewerFilter;
import org.junit.jupiter.api.Test;

/** The filters of the document tabs. */
class FilterTest {

	/**
	 * Builds a user-manual Document whose URL is derived from its number.
	 */
	private static Document doc(String no, String title, String issueDate) {
		Document doc = new Document(Document.DocumentType.DTYPE_UM);
		doc.setDocumentNo(no);
		doc.setTitle(title);
		doc.setIssueDate(issueDate);
		doc.setDocumentURL("/" + no + ".pdf");
		return doc;
	}

	/**
	 * The issue dates are one month apart, so a comparison date of 2024/05/01 splits them into
	 * earlier, equal and later.
	 */
	private static final List<Document> DOCS = List.of(
			doc("R01UH0001", "RX65N Group Hardware", "2024/04/01"),
			doc("R01AN0002", "Blinking LED", "2024/05/01"),
			doc("TN-RX-A001", "Flash Programming", "2024/06/01"));

	private static List<String> selected(ViewerFilter filter) {
		// The cast of null to Object picks the filter(Viewer, Object, Object[]) overload.
		return Stream.of(filter.filter(null, (Object) null, DOCS.toArray()))
				.map(d -> ((Document) d).getDocumentNo()).toList();
	}

	@Test
	void documentNumbersArePrefixesIgnoringCase() {
		// The pattern is a comma-separated list of prefixes, matched without regard to case:
		// "r01uh" matches R01UH0001 and "tn-" matches TN-RX-A001, while R01AN0002 starts with
		// neither.
		assertEquals(List.of("R01UH0001", "TN-RX-A001"), selected(new Filter.DocumentNoFilter("r01uh,tn-")));
	}

	@Test
	void keywordIsFoundInTitlesIgnoringCase() {
		// "rx65n" occurs only in "RX65N Group Hardware".
		assertEquals(List.of("R01UH0001"), selected(new Filter.TitleKeywordFilter("rx65n")));
	}

	@Test
	void issueDateComparisonsKeepTheDayItself() {
		// LATER keeps 2024/05/01 itself as well as 2024/06/01, so the comparison is inclusive.
		assertEquals(List.of("R01AN0002", "TN-RX-A001"), selected(new Filter.IssueDateFilter("2024/05/01", ComparisonType.CMPTYPE_LATER)));
		assertEquals(List.of("R01AN0002"), selected(new Filter.IssueDateFilter("2024/05/01", ComparisonType.CMPTYPE_EQUAL)));
		// EARLIER is inclusive too: it keeps 2024/04/01 and 2024/05/01.
		assertEquals(List.of("R01UH0001", "R01AN0002"), selected(new Filter.IssueDateFilter("2024/05/01", ComparisonType.CMPTYPE_EARLIER)));
	}

	@Test
	void issueDateEqualKeepsOnlyThatDayAcrossADaylightSavingChange() {
		// The default zone is saved and restored in finally, so later tests don't run in New York
		// time.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // clocks go forward on 2024/03/10
		try {
			Object[] docs = { doc("R01AN0003", "Day before", "2024/03/10"), doc("R01AN0004", "Same day", "2024/03/11") };
			// In this zone 2024/03/10 is only 23 hours long, so the test checks that EQUAL matches
			// calendar days rather than fixed 24-hour spans.
			Object[] kept = new Filter.IssueDateFilter("2024/03/11", ComparisonType.CMPTYPE_EQUAL).filter(null, (Object) null, docs);
			assertEquals(List.of("R01AN0004"), Stream.of(kept).map(d -> ((Document) d).getDocumentNo()).toList());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
