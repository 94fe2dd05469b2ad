/*
 * Styles the pin matrix column header with a caller-given font, applying it through the default
 * header configuration and again in SELECT mode, so a selected header keeps that font.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Font;

public class StyledColumnHeaderConfiguration extends DefaultColumnHeaderStyleConfiguration {

    public StyledColumnHeaderConfiguration(Font font) {
        super();
        // The font is rebuilt from the given font's data through GUIHelper and stored in the
        // inherited font field that the base configuration also reads.
        this.font = GUIHelper.getFont(font.getFontData());
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        super.configureRegistry(configRegistry);
        addSelectedModeStyling(configRegistry);
    }

    private void addSelectedModeStyling(IConfigRegistry configRegistry) {
        Style cellStyle = new Style();
        cellStyle.setAttributeValue(CellStyleAttributes.FONT, font);

        // The style holds only the font attribute, and it is registered for column header cells in
        // SELECT mode.
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.SELECT, GridRegion.COLUMN_HEADER);
    }
}
