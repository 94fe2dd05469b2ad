/*
 * Builds the HTML wrapper placed around manual content. The header fills a format string with a
 * UTF-8 meta tag, an empty title and a stylesheet; the footer closes body and html. A caller can
 * pass its own CSS, or fall back to a built-in stylesheet made by joining the style constants in a
 * fixed order. Content is meant to go between getHtmlHeaderText and getHtmlFooterText.
 */
package com.velrator.tools.smartmanual.ui.views;

public class HtmlDataMaker {

	// DEFINE HTML FORMAT
	private static final String STRING_FORMAT_HTMLHEADER = "<html><head>%s<title>%s</title><style>%s</style></head><body>";
	/**
	 * Closes only body and html; head is already closed by the header.
	 */
	private static final String STRING_FORMAT_HTMLFOOTER = "</body></html>";

	// OTHER HTML HEADER
	private static final String STRING_HEAD_META = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";

	// OTHER HTML DATA (STYLE)
	private static final String STRING_HEAD_STYLE_BODY = "body {" + "\tfont-size:11px;"
			+ "\tfont-family: \"Trebuchet MS\", \"Arial\", \"Helvetica\", \"Verdana\", \"sans-serif\";}";

	/**
	 * Each constant is one complete rule ending in a closing brace, so joining them with no
	 * separator still gives valid CSS. The tabs inside the strings are only whitespace within a
	 * rule.
	 */
	private static final String STRING_HEAD_STYLE_TABLE_TH_TD = "table, th, td {" + "\tborder: 1px #333333 solid;"
			+ "\tmargin:2px;" + "\tpadding:2px;}";

	/**
	 * Appended after the table, th, td rule, so for table elements its gray border-color wins over
	 * the #333333 set there, because both selectors have the same weight and the later one
	 * applies.
	 */
	private static final String STRING_HEAD_STYLE_TABLE = "table {" + "\tfont-size: 1em;"
			+ "\tborder-collapse: collapse;" + "\tborder-spacing: 0;" + "\tborder-color: gray;}";

	private static final String STRING_HEAD_STYLE_TH = "th {" + "\ttext-align:center;"
			+ "\tfont-weight:900;" + "\tbackground-color:#3377ff;"
			+ "\tcolor:White;}";

	/**
	 * Repeats the 2px padding already set for td; removing the combined rule would leave td
	 * padding unchanged.
	 */
	private static final String STRING_HEAD_STYLE_TD = "td { padding:2px; }";

	private static final String STRING_HEAD_STYLE_H1 = "h1 { font-size:120%; font-weight:900; }";
	private static final String STRING_HEAD_STYLE_H2 = "h2 { font-size:120%; font-weight:900; }";

	private static final String STRING_HEAD_STYLEDOT_TABLE_TEXT = ".table_text table { width:600px; }";

	private static final String STRING_HEAD_STYLEDOT_BIT = ".bit { width:60px; }";
	private static final String STRING_HEAD_STYLEDOT_BIT_SYMBOL = ".bit_symbol { width:80px; }";
	private static final String STRING_HEAD_STYLEDOT_BIT_NAME = ".bit_name { width:120px; }";
	private static final String STRING_HEAD_STYLEDOT_FUNCTION = ".function { width:300px; }";
	private static final String STRING_HEAD_STYLEDOT_RW = ".rw { width:40px; }";

	private static final String STRING_HEAD_STYLE_CAPTION = "caption { text-align: left; }";

	private static final String STRING_HEAD_STYLE_TH_P = "th p { margin:0;}";
	private static final String STRING_HEAD_STYLE_TD_P = "td p { margin:0;}";

	/**
	 * Bit_Map tables drop the outer borders. The CELLx, CELLxx and CELLa classes clear cell
	 * borders, and CELLl and CELLr add back only a top border plus a left or right one.
	 */
	private static final String STRING_HEAD_STYLEDOT_BIT_MAP = ".Bit_Map { border: none; border-collapse: collapse; }";

	/**
	 * break-all lets long text wrap at any character inside a 65px cell; the td.CELLa, td.CELLx
	 * and td.CELLxx paragraph rules below switch back to normal breaking with nowrap.
	 */
	private static final String STRING_HEAD_STYLEDOT_BIT_MAP_TD = ".Bit_Map td { width: 65px; word-break: break-all; text-align: center; }";

	private static final String STRING_HEAD_STYLEDOT_CELLX = ".CELLx { border: none; }";

	private static final String STRING_HEAD_STYLEDOT_CELLXX = ".CELLxx { border: none; }";

	private static final String STRING_HEAD_STYLEDOT_CELLA = ".CELLa { border: none; }";

	private static final String STRING_HEAD_STYLEDOT_BIT_MAP_TD_DOT_CELLA_P = ".Bit_Map td.CELLa p { word-break: normal; white-space: nowrap; border: none; text-align: left; }";

	private static final String STRING_HEAD_STYLEDOT_BIT_MAP_TD_DOT_CELLX_P = ".Bit_Map td.CELLx p { word-break: normal; white-space: nowrap; border: none; text-align: center; }";
	/**
	 * The fixed 130px is twice the 65px Bit_Map cell width.
	 */
	private static final String STRING_HEAD_STYLEDOT_BIT_MAP_TD_DOT_CELLXX_P = ".Bit_Map td.CELLxx p { width: 130px; word-break: normal; white-space: nowrap; border: none; text-align: center; }";

	private static final String STRING_HEAD_STYLEDOT_CELLL = ".CELLl { border: none; border-top:1px #333333 solid; border-left:1px #333333 solid; }";
	private static final String STRING_HEAD_STYLEDOT_CELLR = ".CELLr { border: none; border-top:1px #333333 solid; border-right:1px #333333 solid; }";

	/**
	 * constructor of HtmlDataMaker
	 */
	public HtmlDataMaker() {

	}

	/**
	 * An empty css falls back to the built-in stylesheet. A non-empty one is inserted verbatim in
	 * place of it, not added to it. A null css throws on isEmpty.
	 */
	public String getHtmlHeaderText( String css ) {
		if ( css.isEmpty() ) {
			return getHtmlHeaderText();
		}
		// The three %s slots are filled in order with the meta tag, the title and the style text.
		return String.format(STRING_FORMAT_HTMLHEADER, STRING_HEAD_META, getHtmlTitleText(), css);
	}
	
	public String getHtmlHeaderText() {
		return String.format(STRING_FORMAT_HTMLHEADER, STRING_HEAD_META, getHtmlTitleText(), getHtmlStyleText() );
	}

	public String getHtmlFooterText() {
		return STRING_FORMAT_HTMLFOOTER;
	}

	
	/**
	 * Always empty, so every header contains <title></title>.
	 */
	private String getHtmlTitleText() {
		return "";
	}

	/**
	 * Order matters: later rules of equal weight override earlier ones, for example the table
	 * border-color.
	 */
	private String getHtmlStyleText() {
		return STRING_HEAD_STYLE_BODY
			+ STRING_HEAD_STYLE_TABLE_TH_TD
			+ STRING_HEAD_STYLE_TABLE
			+ STRING_HEAD_STYLE_TH
			+ STRING_HEAD_STYLE_TD
			+ STRING_HEAD_STYLE_H1
			+ STRING_HEAD_STYLE_H2
			+ STRING_HEAD_STYLEDOT_TABLE_TEXT
			+ STRING_HEAD_STYLEDOT_BIT
			+ STRING_HEAD_STYLEDOT_BIT_SYMBOL
			+ STRING_HEAD_STYLEDOT_BIT_NAME
			+ STRING_HEAD_STYLEDOT_FUNCTION
			+ STRING_HEAD_STYLEDOT_RW
			+ STRING_HEAD_STYLE_CAPTION
			+ STRING_HEAD_STYLE_TH_P
			+ STRING_HEAD_STYLE_TD_P
			+ STRING_HEAD_STYLEDOT_BIT_MAP
			+ STRING_HEAD_STYLEDOT_BIT_MAP_TD
			+ STRING_HEAD_STYLEDOT_CELLX
			+ STRING_HEAD_STYLEDOT_CELLXX
			+ STRING_HEAD_STYLEDOT_CELLA
			+ STRING_HEAD_STYLEDOT_BIT_MAP_TD_DOT_CELLA_P
			+ STRING_HEAD_STYLEDOT_BIT_MAP_TD_DOT_CELLX_P
			+ STRING_HEAD_STYLEDOT_BIT_MAP_TD_DOT_CELLXX_P
			+ STRING_HEAD_STYLEDOT_CELLL
			+ STRING_HEAD_STYLEDOT_CELLR;
	}
}
