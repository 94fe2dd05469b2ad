/*
 * Wraps hover HTML in a page header and footer. addHeaders reads the device group's CSS and fills
 * a body style from the popup's colour and font. It puts that style in place of the header's
 * closing head tag. addFooters is called once the content has been appended.
 */
package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.tools.smartmanual.localDBManager.SearchManual;
import com.velrator.tools.smartmanual.ui.views.HtmlDataMaker;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Frames hover content as an HTML page: the Smart Manual page header (the device group's database
 * CSS, else the built-in style) with the popup's background colour and font, then the footer.
 */
public class HtmlFormatter {

    /**
     * The arguments are red, green, blue, font name, height in points and one extra rule. The
     * string ends with "</head>" because it replaces the header's own closing tag.
     */
    private static final String BODY_STYLE = "<style>body { background-color: rgb(%d,%d,%d); font-family: '%s'; font-size: %dpt; %s}</style></head>"; //$NON-NLS-1$

    private final boolean hideScrollBars;

    private final HtmlDataMaker htmlDataMaker = new HtmlDataMaker();

    /**
     * @param hideScrollBars true for a popup that cannot be resized, whose page shows no scroll bars
     */
    public HtmlFormatter(boolean hideScrollBars) {
        this.hideScrollBars = hideScrollBars;
    }

    public void addHeaders(StringBuilder buffer, Color background, Font font, String deviceGroup) {
        String css = ""; //$NON-NLS-1$
        if (deviceGroup != null && !deviceGroup.isEmpty()) {
            SearchManual searchManual = new SearchManual();
            // Database names use underscores, so a group "A/B" is read as "A_B".
            css = searchManual.getCSSFromDatabase(deviceGroup.replace('/', '_'));
            searchManual.close();
        }
        // Only the first FontData of the font sets the family and size.
        FontData fontData = font.getFontData()[0];
        String bodyStyle = String.format(BODY_STYLE, background.getRed(), background.getGreen(), background.getBlue(),
                fontData.getName(), fontData.getHeight(), hideScrollBars ? "overflow: hidden; " : ""); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append(htmlDataMaker.getHtmlHeaderText(css).replace("</head>", bodyStyle)); //$NON-NLS-1$
    }

    public void addFooters(StringBuilder buffer) {
        buffer.append(htmlDataMaker.getHtmlFooterText());
    }
}
