package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The Class MatrixViewCellImageConfiguration is used to add images 
 * to matrix view cells based on cell labels.
 */
public class MatrixViewCellImageConfiguration extends AbstractRegistryConfiguration {
	
	/** The Constant PENCIL_ICON. */
	private static final String PENCIL_ICON = "resources/ui/doc_co.png";
	
	/** The Constant PENCIL_SECURE_ICON. */
	private static final String PENCIL_SECURE_ICON = "resources/ui/pencil_secure.png";
	
	/** The Constant LOCK_ICON. */
	private static final String LOCK_ICON = "resources/ui/lock.gif";
	
	/** The Constant ERROR_ICON. */
	private static final String ERROR_ICON = "resources/ui/error.png";
	
	/** The Constant WARN_ICON. */
	private static final String WARN_ICON = "resources/ui/warn.png";
	
	/**
	 * Configures {@link IConfigRegistry} with respect to
	 * {@link ICellPainter} based on cell labels
	 *
	 * @param configRegistry the new default cell painter config
	 */
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {

		// Each state label gets its text with an icon at the left edge, registered for NORMAL mode
		// only. When a cell carries several of these labels, the one earlier in its label stack
		// decides. CELL_TZ uses the secure pencil icon.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, getCellPainter(PENCIL_ICON),
				DisplayMode.NORMAL, MatrixView.CELL_EDITABLE);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, getCellPainter(PENCIL_SECURE_ICON),
				DisplayMode.NORMAL, MatrixView.CELL_TZ);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, getCellPainter(LOCK_ICON),
				DisplayMode.NORMAL, MatrixView.CELL_LOCKED);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, getCellPainter(ERROR_ICON),
				DisplayMode.NORMAL, MatrixView.CELL_ERROR);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, getCellPainter(WARN_ICON),
				DisplayMode.NORMAL, MatrixView.CELL_WARN);

	}
	
	/**
	 * returns {@link ICellPainter} for the respective image to be drawn in a
	 * cell of the matrix view.
	 *
	 * @param imagePath the image path
	 * @return the cell painter
	 */
	public ICellPainter getCellPainter(String imagePath) {
		// A new painter is built on every call. The image is loaded by a path relative to the
		// named plugin, so every icon path above must exist in that plugin.
		return new CellPainterDecorator(new TextPainter(), CellEdgeEnum.LEFT, new ImagePainter(
				ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", imagePath)), false);

	}
}
