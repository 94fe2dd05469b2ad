/*
 * Draws a grid of round pins with labelled axis bands onto a canvas, and maps mouse positions back
 * to pins, in content units scaled and scrolled by the inherited scale, xOffset and yOffset.
 * setModel reads row names, column names and pins from a PinGridModel and decides once where the
 * logo and device text go. setScale rebuilds the fonts, and draw repaints everything inside the
 * parent size it is given. Each pin takes a 57-unit cell (a 50-unit disc plus a 7-unit gap) inside
 * 25-unit axis bands, and every visibility test clips against the parentWidth and parentHeight
 * saved by the latest draw. setModel and setScale both have to run before draw, because draw reads
 * the model and the cached fonts.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import static java.lang.Math.abs;
import static java.lang.Math.ceil;
import static java.lang.Math.min;

import com.velrator.tools.pinconfigurator.ui.common.JFXImagePool;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javafx.geometry.VPos;
import javafx.scene.image.Image;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

/**
 * Content y runs from 0 through extraHeight, the top band, the grid and the bottom band; content x
 * runs through the left band, the grid and the right band.
 */
public class BgaContent extends AbstractScrollableCanvasContent {

    /**
     * The cell pitch is PIN_DIAMETER + PIN_OFFSET = 57 and the grid starts with one extra
     * PIN_OFFSET, so grid column n spans x from 7 + 57n to 57 + 57n.
     */
    private static final double PIN_DIAMETER       = 50.0 ;
    private static final double AXIS_SIZE          = 25.0 ;
    private static final double PIN_OFFSET         = 7.0  ;
    /**
     * Block of cells, in pins, that must be free for the logo and text: 3 by 5 in the centre
     * search; the strip search uses 5 columns and ceil(3 / 2) = 2 rows.
     */
    private static final int INFO_HEIGHT           = 3    ;
    private static final int INFO_WIDTH            = 5    ;

    /**
     * Where the logo and device names go: above the pins (NO_AREAS), in the empty centre
     * (ONE_AREA) or in two empty areas above and below it (TWO_AREAS).
     */
    private class EmptyAreaType {
        public static final int NO_AREAS   = 0 ;
        public static final int ONE_AREA   = 1 ;
        public static final int TWO_AREAS  = 2 ;
    }

    private int rowsCount          = 0 ;
    private int columnsCount       = 0 ;
    private double parentWidth     = 0.0 ;
    private double parentHeight    = 0.0 ;
    private Font cachedPinFont             ;
    private Font cachedCenterTextFont      ;
    private PinGridModel model             ;
    /**
     * -1 matches no EmptyAreaType case, so drawInfo draws nothing until setModel has chosen a
     * layout.
     */
    private int emptyAreaType      = -1    ;
    /**
     * Content height added above the top axis band; only initializeInfoAbovePinsPosition sets it,
     * and setVerticalOffset also shifts the scroll offset by it.
     */
    private double extraHeight     = 0.0   ;
    private double topInfoHeight   = 0.0   ;
    /**
     * Logo centre and text anchor, in content units that already include the bands; the draw
     * methods scale them and subtract the offsets without adding the bands again.
     */
    private Point2D.Double logoPoint       ;
    private Point2D.Double textPoint       ;
    private Image logo             = JFXImagePool.getImage("resources/ui/VelratorLogo.png", false) ;
    private double logoWidth       = 263.5                                                        ;
    /**
     * Keeps the image's aspect ratio at a fixed 263.5-unit width; an image of 527 by 100 pixels
     * gives a logoHeight of 50.
     */
    private double logoHeight      = logo.getHeight() * logoWidth / logo.getWidth()               ;

    @Override
    public void setScale(double scale) {
        super.setScale(scale) ;
        // Both fonts depend on scale, so they are rebuilt after every scale change; until this
        // runs they stay null.
        cacheScaleDependentData() ;
    }

    @Override
    public void setVerticalOffset(double yOffset) {
        // The stored offset is the scroll position minus the extra band in pixels; extraHeight is
        // 0 unless the above-pins layout was chosen, so the other layouts store the position
        // unchanged.
        this.yOffset = yOffset - extraHeight * scale ;
    }

    @Override
    public double getHeight() {
        // With 10 rows and no extra band: 7 + 57 * 10 + 25 + 0 + 25 = 627 content units.
        return getPinGridHeight() + getTopExtraHeight() + getBottomExtraHeight() ;
    }

    @Override
    public double getTopInforHeight() {
        return topInfoHeight ;
    }

    @Override
    public double getWidth() {
        return getPinGridWidth() + getLeftExtraWidth() + getRightExtraWidth() ;
    }

    @Override
    public double getZoomFitCorrectionHeight() {
        // The above-pins layout reports twice the logo height; the others report one axis band.
        return (emptyAreaType == EmptyAreaType.NO_AREAS) ? logoHeight * 2 : AXIS_SIZE ;
    }

    private double getPinGridHeight() {
        return PIN_OFFSET + ( PIN_DIAMETER + PIN_OFFSET ) * rowsCount ;
    }
    
    private double getPinGridWidth() {
        return PIN_OFFSET + ( PIN_DIAMETER + PIN_OFFSET ) * columnsCount ;
    }

    private double getTopExtraHeight() {
        return AXIS_SIZE + extraHeight ;
    }

    private double getBottomExtraHeight() {
        return AXIS_SIZE ;
    }

    private double getLeftExtraWidth() {
        return AXIS_SIZE ;
    }

    private double getRightExtraWidth() {
        return AXIS_SIZE ;
    }

    public void setModel(PinGridModel model) {
        this.model = model ;

        // The counts are set before initializeInfoPosition because the info positions use getWidth
        // and getHeight, which read them.
        rowsCount    = model.getRowNames().size() ;
        columnsCount = model.getColumnNames().size() ;

        initializeInfoPosition() ;
    }
    
    @Override
    public void draw(double parentWidth, double parentHeight) {
        // The parent size is saved first because every inside-scene test reads it; the whole area
        // is then cleared since all parts are redrawn below.
        this.parentWidth  = parentWidth ;
        this.parentHeight = parentHeight ;

        gc.clearRect(0, 0, this.parentWidth, this.parentHeight) ;

        drawAxises() ;
        drawChipMark() ;
        drawInfo() ;

        // Pins come last; drawPin clears its own cell before painting, which also lets it repaint
        // a single pin outside a full draw.
        for (Pin pin : model.getPins()) {
            drawPin(pin) ;
        }
    }

    /**
     * Paint order inside the cell: clear, optional background square, disc, custom marks, outline,
     * label; each step draws over the earlier ones.
     */
    public void drawPin(Pin pin) {
        int row = pin.getRow() ;
        int column = pin.getColumn() ;

        if (!isPinInsideScene(row, column)) {
            return ;
        }

        int scheme        = pin.getScheme().get() ;
        // A pin counts as custom when its label differs from its name; only custom pins get the
        // scheme's inner disc or cross.
        boolean isCustom  = !pin.getName().equals(pin.getLabel().get()) ;

        // The selection outline reaches 24.5 + 2.5 = 27 units from the centre, 2 beyond the disc,
        // so a 2.1-unit margin (a 54.2-unit square) removes an earlier outline.
        clearRect(row, column, 2.1) ;

        // With a category colour, the pin colour fills the square behind the disc and the disc
        // takes the category colour; without one, only the disc is filled, in the pin colour.
        if (pin.getCategoryColor().get() != null) {
            gc.setFill    (pin.getColor().get()) ;
            drawRect      (row, column, 2.1) ;
        }

        gc.setFill    (pin.getCategoryColor().get() != null ? pin.getCategoryColor().get() : pin.getColor().get()) ;
        drawCircle    (row, column, PIN_DIAMETER) ;
        
        // The scheme is a bit set: CIRCLE adds a 25-unit inner disc, LINES a cross, and both can
        // apply together.
        if (isCustom && (scheme & BgaColorScheme.CIRCLE) != 0) {
            gc.setFill        (BgaColorScheme.LIGHT_GRAY) ;
            drawCircle        (row, column, 25.0) ;
        }

        if (isCustom && (scheme & BgaColorScheme.LINES) != 0) {
            gc.setStroke (BgaColorScheme.LIGHT_GRAY) ;
            gc.setLineWidth(2.5 * scale) ; 
            strokeLine(row, column, 25.0) ;
        }

        if (pin.getSelected().get()) {
            gc.setStroke (UIPreferenceUtil.getColor("highlightedPin")) ;
            gc.setLineWidth(5.0 * scale) ; 
        } else {
            gc.setStroke (BgaColorScheme.SYSTEM) ;
            gc.setLineWidth(1.0 * scale) ; 
        }
        // A 49-unit diameter with a 1-unit line puts the outer edge of the stroke exactly on the
        // 50-unit disc.
        strokeCircle(row, column, PIN_DIAMETER - 1.0) ;

        gc.setFont         (cachedPinFont) ;
        gc.setFill         (BgaColorScheme.BLACK) ;
        gc.setTextAlign    (TextAlignment.CENTER) ;
        gc.setTextBaseline (VPos.CENTER) ;

        String label = pin.getLabel().get() ;
        // Labels longer than six characters keep five and an ellipsis: ABCDEFGH becomes ABCDE...
        if (label.length() > 6) {
            label = String.format("%s...", label.substring(0, 5)) ;
        }
        drawLabel(row, column, label) ;
    }

    /**
     * The cell is found by integer division in grid units, then the point must lie within the
     * scaled radius of that cell's centre. At scale 1 with no offsets, x = 100 gives ((100 - 25) -
     * 7) / 57 = 1.19, column 1, centred at 114, so 14 pixels away, inside the 25-pixel radius.
     */
    public Pin findPinByCoordinates(double mouseX, double mouseY) {
        // Points outside the last drawn parent area are rejected before any grid maths.
        if (!isPointInsideScene(mouseX, mouseY)) {
            return null ;
        }

        int column                = getPinColumn(mouseX) ;
        int row                   = getPinRow(mouseY) ;
        double centerPinX         = getPinCenterX(column) ;
        double centerPinY         = getPinCenterY(row) ;
        boolean isCursorInsidePin =
            (PIN_DIAMETER / 2.0 * scale) >=
                Math.hypot(mouseX - centerPinX, mouseY - centerPinY) ;

        if (!isCursorInsidePin) {
            return null ;
        }

        // The result is whatever the model holds for that cell; initializeInfoPosition treats null
        // from getPin as an empty cell.
        return model.getPin(row, column) ;
    }

    private void drawAxises() {
        double lineWidth = 1.25 * scale ;

        if (PackageViewWrapper.isDarkModeOn()) {
            gc.setStroke (BgaColorScheme.WHITE) ;
        } else {
            gc.setStroke (BgaColorScheme.BLACK) ;
        }
        gc.setLineWidth(lineWidth) ;

        // Outer frame: the content edge below the extra band, pulled in by half the line width so
        // the whole stroke stays inside.
        double strokeLeftX1   = -xOffset + (getLeftExtraWidth()  - AXIS_SIZE) * scale + lineWidth / 2.0 ;
        double strokeTopY1    = -yOffset + (getTopExtraHeight()  - AXIS_SIZE) * scale + lineWidth / 2.0 ;
        double strokeRightX2  = -xOffset + getWidth() * scale                          - lineWidth / 2.0 ;
        double strokeBottomY2 = -yOffset + getHeight() * scale                         - lineWidth / 2.0 ;

        strokeRect(strokeLeftX1, strokeTopY1, strokeRightX2, strokeBottomY2) ;

        // Inner frame: the pin-grid border, pushed out by half the line width so the stroke lies
        // in the axis band and not over the pins.
        double strokeLeftX1_          = getLeftExtraWidth() * scale - xOffset - lineWidth / 2.0 ;
        double strokeTopY1_           = getTopExtraHeight() * scale - yOffset - lineWidth / 2.0 ;
        double strokeRightX2_         = (getWidth()  - AXIS_SIZE) * scale - xOffset + lineWidth / 2.0 ;
        double strokeBottomY2_        = (getHeight() - AXIS_SIZE) * scale - yOffset + lineWidth / 2.0 ;

        strokeRect(strokeLeftX1_, strokeTopY1_, strokeRightX2_, strokeBottomY2_) ;

        gc.setFont (cachedPinFont) ;
        if (PackageViewWrapper.isDarkModeOn()) {
            gc.setFill (BgaColorScheme.WHITE) ;
        } else {
            gc.setFill (BgaColorScheme.BLACK) ;
        }
        gc.setTextAlign    (TextAlignment.CENTER) ;
        gc.setTextBaseline (VPos.CENTER) ;

        // The frame coordinates are passed only for the visibility tests; the names are centred
        // between the two frames.
        drawRowNames(strokeLeftX1, strokeRightX2, strokeLeftX1_, strokeRightX2_) ;
        drawColumnNames(strokeTopY1, strokeBottomY2, strokeTopY1_, strokeBottomY2_) ;
    }

    private void drawRowNames(double strokeLeftX1, double strokeRightX2, double strokeLeftX1_, double strokeRightX2_) {
        int row = 0 ;
        // Text sits halfway across each side band, 12.5 units in from the left edge and 12.5 units
        // before the right edge.
        double textLeftX  = (getLeftExtraWidth()  - AXIS_SIZE / 2.0) * scale - xOffset ;
        double textRightX = (getWidth() - AXIS_SIZE / 2.0) * scale - xOffset ;

        // The nth name is drawn beside grid row n, at that row's pin-centre height.
        for (String rowName : model.getRowNames()) {
            double y = getPinCenterY(row) ;

            if (isRectInsideScene(strokeLeftX1, y, strokeLeftX1_, y)) {
                gc.fillText (rowName, textLeftX, y) ;
            }
            if (isRectInsideScene(strokeRightX2, y, strokeRightX2_, y)) {
                gc.fillText (rowName, textRightX, y) ;
            }
            row++ ;
        }
    }

    private void drawColumnNames(double strokeTopY1, double strokeBottomY2, double strokeTopY1_, double strokeBottomY2_) {
        int column = 0 ;
        // Column names are centred in the top and bottom bands, 12.5 units from the outer edge.
        double textTopY     = (getTopExtraHeight() - AXIS_SIZE / 2.0) * scale - yOffset ;
        double textBottomY  = (getHeight() - AXIS_SIZE / 2.0) * scale - yOffset ;

        for (String columnName : model.getColumnNames()) {
            double x = getPinCenterX(column) ;
            
            if (isRectInsideScene(x, strokeTopY1, x, strokeTopY1_)) {
                gc.fillText(columnName, x, textTopY) ;
            }
            if (isRectInsideScene(x, strokeBottomY2, x, strokeBottomY2_)) {
                gc.fillText(columnName, x, textBottomY) ;
            }
            column++ ;
        }
    }
    
    private void drawChipMark() {
        double markerX ;
        double markerY ;

        // The marker is a 20-unit disc in the corner square where two bands meet: for TOP_LEFT it
        // starts 25 - 21.25 = 3.75 units in, and on a right or bottom side 23.75 units before the
        // edge, so it ends 3.75 units from that edge.
        switch (model.getBgaModel().getMarkerLayout()) {
            case BOTTOM_LEFT: {
                markerX     = (getLeftExtraWidth() - AXIS_SIZE * 0.85) * scale - xOffset ;
                markerY     = (getHeight() - AXIS_SIZE * 0.95) * scale - yOffset ;
                break ;
            }
            case TOP_RIGHT: {
                markerX     = (getWidth() - AXIS_SIZE * 0.95) * scale - xOffset ;
                markerY     = (getTopExtraHeight() - AXIS_SIZE * 0.85) * scale - yOffset ;
                break ;
            }
            case BOTTOM_RIGHT: {
                markerX     = (getWidth() - AXIS_SIZE * 0.95) * scale - xOffset ;
                markerY     = (getHeight() - AXIS_SIZE * 0.95) * scale - yOffset ;
                break ;
            }
            // Any other layout value falls back to the top-left corner.
            case TOP_LEFT: default: {
                markerX     = (getLeftExtraWidth() - AXIS_SIZE * 0.85) * scale - xOffset ;
                markerY     = (getTopExtraHeight() - AXIS_SIZE * 0.85) * scale - yOffset ;
                break ;
            }
        }

        double mark2RightX = markerX + 20.0 * scale ;
        double mark2LeftX  = markerY + 20.0 * scale ;

        // The tested box is the marker's bounding square.
        if (isRectInsideScene(markerX, markerY, mark2RightX, mark2LeftX)) {
            gc.setFill(BgaColorScheme.GRAY) ;
            gc.fillOval(markerX, markerY, 20.0 * scale, 20.0 * scale) ;
        }
    }

    private void drawInfo() {
        // ONE_AREA and TWO_AREAS share one drawing path; they differ only in where
        // initializeInfoPosition put logoPoint and textPoint.
        switch (emptyAreaType) {
            case EmptyAreaType.NO_AREAS: {
                drawInfoAbovePins() ;
                break ;
            }
            case EmptyAreaType.ONE_AREA:
            case EmptyAreaType.TWO_AREAS: {
                drawInfoInArea() ;
                break ;
            }
        }
    }

    private void drawInfoAbovePins() {
        double logoWidthScaled   = logoWidth * scale ;
        double logoHeightScaled  = logoHeight * scale ;
        // The logo is centred on logoPoint, and the text is centred on textPoint by the alignment
        // set below.
        double logoX             = logoPoint.x * scale - xOffset - logoWidthScaled / 2.0 ;
        double logoY             = logoPoint.y * scale - yOffset - logoHeightScaled / 2.0 ;
        double textX             = textPoint.x * scale - xOffset ;
        double textY             = textPoint.y * scale - yOffset ;

        if (!isRectInsideScene(logoX, Math.min(logoY, textY), textX, logoY + extraHeight)) {
            return ;
        }

        // Here group and name share one line as "group (name)", while the in-area layout uses two
        // lines.
        String deviceInfoWithGroup = String.format("%s (%s)", model.getDeviceGroup(), model.getDeviceName()) ;

        gc.setFont         (cachedCenterTextFont) ;
        gc.setFill         (BgaColorScheme.GRAY) ;
        gc.setTextAlign    (TextAlignment.CENTER) ;
        gc.setTextBaseline (VPos.CENTER) ;

        gc.drawImage(logo, logoX, logoY, logoWidthScaled,logoHeightScaled) ;
        gc.fillText(deviceInfoWithGroup, textX, textY) ;
    }

    private void drawInfoInArea() {
        double logoWidthScaled         = logoWidth * scale ;
        double logoHeightScaled        = logoHeight * scale ;
        double logoX                   = logoPoint.x * scale - xOffset - logoWidthScaled / 2.0 ;
        double logoY                   = logoPoint.y * scale - yOffset - logoHeightScaled / 2.0 ;
        double deviceGroupX            = textPoint.x * scale - xOffset ;
        double deviceGroupY            = textPoint.y * scale - yOffset ;

        // The logo and the text are tested and drawn separately, so either one can show while the
        // other is scrolled away.
        if (isRectInsideScene(logoX, logoY, logoX + logoWidthScaled, logoY + logoHeightScaled)) {
            gc.drawImage(logo, logoX, logoY, logoWidthScaled,logoHeightScaled) ;
        }

        // The text box spans one logo width and height either side of textPoint, enough for both
        // lines, which sit half a logo height above and below it.
        double leftTopX       = deviceGroupX - logoWidthScaled ;
        double leftTopY       = deviceGroupY - logoHeightScaled ;
        double rightBottomX   = deviceGroupX + logoWidthScaled ;
        double rightBottomY   = deviceGroupY + logoHeightScaled ;

        if (isRectInsideScene(leftTopX, leftTopY, rightBottomX, rightBottomY)) {
            gc.setFont         (cachedCenterTextFont) ;
            gc.setFill         (BgaColorScheme.GRAY) ;
            gc.setTextAlign    (TextAlignment.CENTER) ;
            gc.setTextBaseline (VPos.CENTER) ;

            gc.fillText(model.getDeviceGroup(), deviceGroupX, deviceGroupY - logoHeightScaled / 2.0) ;
            gc.fillText(model.getDeviceName(), deviceGroupX, deviceGroupY + logoHeightScaled / 2.0) ;
        }
    }
    private void clearRect(int row, int column, double indent) {
        // Same cell geometry as the pin, grown by indent on every side: with indent 2.1 in column
        // 0 the square starts at 4.9 units and is 54.2 units wide.
        double clearX = PIN_OFFSET - indent + (PIN_DIAMETER + PIN_OFFSET) * column ;
        double clearY = PIN_OFFSET - indent + (PIN_DIAMETER + PIN_OFFSET) * row ;
        
        gc.clearRect(
            getScaledX(clearX),
            getScaledY(clearY),
            (PIN_DIAMETER + indent * 2.0) * scale,
            (PIN_DIAMETER + indent * 2.0) * scale
        ) ;
    }

    private void drawRect(int row, int column, double indent) {
        double rectX           = PIN_OFFSET - indent + (PIN_DIAMETER + PIN_OFFSET) * column ;
        double rectY           = PIN_OFFSET - indent + (PIN_DIAMETER + PIN_OFFSET) * row ;
        double rectWidth       = PIN_DIAMETER + indent * 2 ;
        double rectHeight      = PIN_DIAMETER + indent * 2 ;
        double scaledRectX     = getScaledX(rectX) ;
        double scaledRectY     = getScaledY(rectY) ;
        double scaledRectWidth = rectWidth * scale ;
        double scaledRectHeight = rectHeight * scale ;

        gc.fillRect(scaledRectX, scaledRectY, scaledRectWidth, scaledRectHeight) ;
    }

    /**
     * Takes corner coordinates, not a size, and draws each side only when its fixed coordinate
     * lies within the parent area; a drawn side still spans its full length.
     */
    private void strokeRect(double leftX, double topY, double rightX, double bottomY) {
        if (leftX >= 0 && leftX <= parentWidth) {
            gc.strokeLine(leftX, topY, leftX, bottomY) ;
        }
        if (topY >= 0 && topY <= parentHeight) {
            gc.strokeLine(leftX, topY, rightX, topY) ;
        }
        if (rightX >= 0 && rightX <= parentWidth) {
            gc.strokeLine(rightX, topY, rightX, bottomY) ;
        }
        if (bottomY >= 0 && bottomY <= parentHeight) {
            gc.strokeLine(leftX, bottomY, rightX, bottomY) ;
        }
    }

    private void drawCircle(int row, int column, double diameter) {
        // A smaller circle keeps the pin's centre: with diameter 25 the origin offset is 19.5 and
        // the step is 25 + 32 = 57, so column 2 starts at 133.5 and is centred at 146, like the
        // 50-unit pin.
        double pinDiameterDifference = (PIN_DIAMETER - diameter) ;
        double circleOriginOffset    = PIN_OFFSET + pinDiameterDifference / 2.0;
        double circleSpacing         = PIN_OFFSET + pinDiameterDifference;
        double circleX               = getScaledX(circleOriginOffset + (diameter + circleSpacing) * column) ;
        double circleY               = getScaledY(circleOriginOffset + (diameter + circleSpacing) * row) ;

        gc.fillOval(circleX, circleY, diameter * scale, diameter * scale) ;
    }

    private void strokeCircle(int row, int column, double diameter) {
        // Same placement as drawCircle, but stroked for the outline.
        double pinDiameterDifference = (PIN_DIAMETER - diameter) ;
        double circleOriginOffset    = PIN_OFFSET + pinDiameterDifference / 2.0 ;
        double circleSpacing         = PIN_OFFSET + pinDiameterDifference ;
        double circleX               = getScaledX(circleOriginOffset + (diameter + circleSpacing) * column) ;
        double circleY               = getScaledY(circleOriginOffset + (diameter + circleSpacing) * row) ;

        gc.strokeOval(circleX, circleY, diameter * scale, diameter * scale) ;
    }

    private void strokeLine(int row, int column, double diameter) {
        double pinDiameterDifference = (PIN_DIAMETER - diameter) ;
        double lineOriginOffset      = PIN_OFFSET + pinDiameterDifference / 2.0 ;
        double lineSpacing           = PIN_OFFSET + pinDiameterDifference ;
        double lineX                 = lineOriginOffset + (diameter + lineSpacing) * column ;
        double lineY                 = lineOriginOffset + (diameter + lineSpacing) * row ;
        // The cross fills the box of a circle of the given diameter, widened by PIN_DIAMETER / 14
        // (about 3.57 units) on each side; for diameter 25 each stroke spans about 32.1 units
        // across, centred on the pin.
        double strokeX1              = getScaledX(lineX - PIN_DIAMETER / 14.0) ;
        double strokeX2              = getScaledX(lineX + diameter + PIN_DIAMETER / 14.0) ;
        double strokeY1              = getScaledY(lineY - PIN_DIAMETER / 14.0) ;
        double strokeY2              = getScaledY(lineY + diameter + PIN_DIAMETER / 14.0) ;
        // Upper line of \
        gc.strokeLine(strokeX1, strokeY1, strokeX2, strokeY2) ;
        // Bottom line /
        gc.strokeLine(strokeX2, strokeY1, strokeX1, strokeY2) ;
    }

    private void drawLabel(int row, int column, String label) {
        double labelX = getPinCenterX(column) ;
        double labelY = getPinCenterY(row) ;

        gc.fillText(label, labelX, labelY) ;
    }

    private double getPinCenterX(int column) {
        // Column 0's centre is at 7 + 25 = 32 grid units, which is 57 content units once the left
        // band is added.
        double pinStartX = PIN_OFFSET + (PIN_DIAMETER + PIN_OFFSET) * column ;
        double pinCenterX = pinStartX + PIN_DIAMETER/2.0 ;
        return getScaledX(pinCenterX) ;
    }

    private double getPinCenterY(int row) {
        double pinStartY = PIN_OFFSET + (PIN_DIAMETER + PIN_OFFSET) * row ;
        double pinCenterY = pinStartY + PIN_DIAMETER/2.0 ;
        return getScaledY(pinCenterY) ;
    }
    
    private int getPinColumn(double x) {
        // Reverses getScaledX and divides by the pitch; the cast truncates toward zero, so points
        // just left of column 0 also give column 0 and only the radius check rejects them.
        return (int) (((x + xOffset - getLeftExtraWidth() * scale) / scale - PIN_OFFSET) / (PIN_DIAMETER + PIN_OFFSET)) ;
    }

    private int getPinRow(double y) {
        return (int) (((y + yOffset - getTopExtraHeight() * scale) / scale - PIN_OFFSET) / (PIN_DIAMETER + PIN_OFFSET)) ;
    }
    
    private double getScaledX(double xlocation) {
        // Grid units to canvas pixels: scale, subtract the scroll offset, then add the scaled left
        // band so grid x 0 lands on the inner frame.
        return xlocation * scale - xOffset + getLeftExtraWidth() * scale;
    }

    private double getScaledY(double ylocation) {
        // The top band includes extraHeight, so the grid sits below any info band.
        return ylocation * scale - yOffset + getTopExtraHeight() * scale;
    }

    private boolean isPinInsideScene(int row, int column) {
        double pinLeftX     = getScaledX(PIN_OFFSET + (PIN_DIAMETER + PIN_OFFSET) * column) ;
        double pinTopY      = getScaledY(PIN_OFFSET + (PIN_DIAMETER + PIN_OFFSET) * row) ;
        double pinRightX    = pinLeftX + PIN_DIAMETER * scale ;
        double pinBottomY   = pinTopY + PIN_DIAMETER * scale ;

        return isRectInsideScene(pinLeftX, pinTopY, pinRightX, pinBottomY) ;
    }

    private boolean isPointInsideScene(double x, double y) {
        // Inclusive on all four edges of the parent area from the latest draw.
        if (x >= 0 && x <= parentWidth && y >= 0 && y <= parentHeight) {
            return true ;
        }
        return false ;
    }

    private boolean isRectInsideScene(double aX1, double aY1, double aX2, double aY2) {
        // A rectangle counts as visible when any single coordinate is in range on its axis, or
        // when it spans the whole width or height.
        if (isEdgeInsideScene(aX1, aY1, aX2, aY2) ||
            isRectCoverScene(aX1, aY1, aX2, aY2)) {
            return true ;
        }

        return false ;
    }
    
    private boolean isEdgeInsideScene(double aX1, double aY1, double aX2, double aY2) {
        // Each coordinate is checked only against its own axis, so one in-range x or y is enough.
        if ((aX1 >= 0 && aX1 <= parentWidth) ||
            (aY1 >= 0 && aY1 <= parentHeight) ||
            (aX2 >= 0 && aX2 <= parentWidth) ||
            (aY2 >= 0 && aY2 <= parentHeight)) {
            return true ;
        }

        return false ;
    }

    private boolean isRectCoverScene(double aX1, double aY1, double aX2, double aY2) {
        // Catches shapes larger than the view, whose two edges on one axis both lie outside it.
        if ((aX1 < 0  && aX2 > parentWidth ) ||
            (aY1 < 0  && aY2 > parentHeight)) {
            return true;
        }

        return false;
    }

    private void cacheScaleDependentData() {
        // Pin and axis text are 12.5 units high; the centre text is four fifths of the logo
        // height.
        cachedPinFont          = Font.font(12.5                  * scale) ;
        cachedCenterTextFont   = Font.font(logoHeight * 4.0 / 5 * scale) ;
    }

    // Places the logo and device name in an empty center area, in empty areas
    // above and below the center, or otherwise above the pin grid.
    private void initializeInfoPosition() {
        // These locals repeat the field values, so the search reads only the model.
        int rowsCount             = model.getRowNames().size() ;
        int columnsCount          = model.getColumnNames().size() ;
        double halfInfoHeight     = INFO_HEIGHT / 2.0 ;
        double halfInfoWidth      = INFO_WIDTH / 2.0 ;
        // Picks the central block of cells; odd counts give exactly INFO_HEIGHT by INFO_WIDTH,
        // even counts one extra each way. For 11 rows and 11 columns this is rows ceil(3.5) = 4 to
        // ceil(6) = 6 and columns ceil(2.5) = 3 to ceil(7) = 7; for 10 rows it is rows 3 to 6.
        int firstCenterRow        = (int) ceil(rowsCount / 2.0 - halfInfoHeight - 0.5) ;
        int lastCenterRow         = (int) ceil(rowsCount / 2.0 + halfInfoHeight - 1.0) ;
        int firstCenterColumn     = (int) ceil(columnsCount / 2.0 - halfInfoWidth - 0.5) ;
        int lastCenterColumn      = (int) ceil(columnsCount / 2.0 + halfInfoWidth - 1.0) ;

        // The centre is clear only when no cell in the block holds a pin; the outer check ends the
        // search after the first pin.
        boolean isCenterClear = true ;
        for (int row = firstCenterRow; row <= lastCenterRow; row++) {
            if (isCenterClear == false) {
                break ;
            }
            for (int column = firstCenterColumn; column <= lastCenterColumn; column++) {
                if (model.getPin(row, column) != null) {
                    isCenterClear = false ;
                    break ;
                }
            }
        }
        if (isCenterClear) {
            emptyAreaType = EmptyAreaType.ONE_AREA ;
            initializeInfoInCenterPosition() ;
            return ;
        }
 
        // Fallback: find two 5-column strips at least ceil(1.5) = 2 rows tall, one scanning up
        // from the middle, one scanning down. For 10 or 11 rows the upward scan starts at row 5
        // and the downward one at row 6, so they never share a row.
        int width   = INFO_WIDTH ;
        int height  = (int) ceil(halfInfoHeight) ;
        int weight  = 1 ;
        int startTopRow   = (int) ceil(rowsCount / 2.0 - 0.5) ;
        int startTopColumn  = (int) ceil(columnsCount / 2.0 - width / 2.0 - 0.5) ;
        int endTopColumn    = (int) ceil(columnsCount / 2.0 + width / 2.0 - 1.0) ;
        Line2D.Double topEmpty ;
        boolean topStop = false ;
        // -1 marks that no run of empty cells has started, since grid indices are never negative.
        topEmpty = new Line2D.Double(-1.0, -1.0, -1.0, -1.0) ;
        for (int row = startTopRow; row >= 0; row--) {
            topStop = false ;
            for (int column = startTopColumn; column <= endTopColumn; column++) {
                // Each empty cell extends the run: the first one fixes x1 and y1, later ones move
                // x2 and y2.
                if (model.getPin(row, column) == null) {
                    if (topEmpty.x1 <= -1.0 && topEmpty.y1 <= -1.0) {
                        topEmpty.setLine(column, row, column, row) ;
                    } else {
                        topEmpty.x2 = column ;
                        topEmpty.y2 = row ;
                    }
                } else {
                    // At the first pin in a row, the run either already spans enough rows and the
                    // scan stops, or it is dropped and the scan moves one row up.
                    if (abs(topEmpty.y2 - topEmpty.y1) + 1 >= height) {
                        topStop = true ;
                    } else {
                        topEmpty.setLine(-1.0, -1.0, -1.0, -1.0) ;
                    }
                    break ;
                }
            }
            if (topStop) {
                break ;
            }
        }

        int startBottomRow  = (int) ceil(rowsCount / 2.0 + weight - 0.5) ;
        int startBottomColumn  = (int) ceil(columnsCount / 2.0 - width / 2.0 - 0.5) ;
        int endBottomColumn    = (int) ceil(columnsCount / 2.0 + width / 2.0 - 1.0) ;
        Line2D.Double bottomEmpty ;
        boolean bottomStop = false ;
        bottomEmpty = new Line2D.Double(-1.0, -1.0, -1.0, -1.0) ;
        // Same rules as the upward scan, moving down towards the last row.
        for (int row = startBottomRow; row < rowsCount; row++) {
            bottomStop = false ;
            for (int column = startBottomColumn; column <= endBottomColumn; column++) {
                if (model.getPin(row, column) == null) {
                    if (bottomEmpty.x1 <= -1.0 && bottomEmpty.y1 <= -1.0) {
                        bottomEmpty.setLine(column, row, column, row) ;
                    } else {
                        bottomEmpty.x2 = column ;
                        bottomEmpty.y2 = row ;
                    }
                } else {
                    if (Math.abs(bottomEmpty.y2 - bottomEmpty.y1) + 1 >= height) {
                        bottomStop = true ;
                    } else {
                        bottomEmpty.setLine(-1.0, -1.0, -1.0, -1.0) ;
                    }
                    break ;
                }
            }
            if (bottomStop) {
                break ;
            }
        }

        // A strip qualifies only when the run is 5 columns wide and 2 rows tall; an untouched -1
        // run measures 1 by 1 and fails. If a scan reaches the grid edge without meeting a pin,
        // the run kept so far is still tested.
        boolean topHasEmptyArea    = abs(topEmpty.x2 - topEmpty.x1) + 1 >= width
                && abs(topEmpty.y2 - topEmpty.y1) + 1 >= height ;
        boolean bottomHasEmptyArea = abs(bottomEmpty.x2 - bottomEmpty.x1) + 1 >= width
                && abs(bottomEmpty.y2 - bottomEmpty.y1) + 1 >= height ;

        // Both strips must be free; a single free strip falls through to the above-pins layout.
        if (topHasEmptyArea && bottomHasEmptyArea) {
            emptyAreaType = EmptyAreaType.TWO_AREAS ;
            initializeInfoInTwoAreasPosition(topEmpty, bottomEmpty) ;
            return ;
        }

        emptyAreaType = EmptyAreaType.NO_AREAS ;
        initializeInfoAbovePinsPosition() ;
    }

    private void initializeInfoInCenterPosition() {
        // The logo sits 38 units above the content centre and the text anchor 28.5 units below it.
        logoPoint  = new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0 - 38.0) ;
        textPoint  = new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0 + 28.5) ;
    }

    private void initializeInfoInTwoAreasPosition(Line2D.Double topEmpty, Line2D.Double bottomEmpty) {
        // Fractional middle row of each run: rows 2 to 4 give 3, rows 2 to 3 give 2.5; this is
        // then turned into the y of that row's pin centre.
        double firstTopLabelPinCenter    = min(topEmpty.y1,  topEmpty.y2)    + abs(topEmpty.y2 -    topEmpty.y1) / 2.0 ;
        double secondBottomLabelPinCenter = min(bottomEmpty.y1,  bottomEmpty.y2)    + abs(bottomEmpty.y2 -    bottomEmpty.y1) / 2.0 ;

        // The logo is centred in the top strip and the text anchor in the bottom strip, both
        // horizontally centred on the whole content width.
        logoPoint  = new Point2D.Double(getWidth() / 2.0, getTopExtraHeight() + PIN_OFFSET + (PIN_DIAMETER + PIN_OFFSET) * firstTopLabelPinCenter + PIN_DIAMETER/2.0) ;
        textPoint  = new Point2D.Double(getWidth() / 2.0, getTopExtraHeight() + PIN_OFFSET + (PIN_DIAMETER + PIN_OFFSET) * secondBottomLabelPinCenter + PIN_DIAMETER/2.0) ;
    }

    private void initializeInfoAbovePinsPosition() {
        // Makes room above the top band: with a logoHeight of 60 this adds 40 units, puts the logo
        // centre at 12 - 60 = -48 and the text at 6, and reports a top info height of 74. The
        // negative y is read against the yOffset that setVerticalOffset shifts by extraHeight.
        extraHeight     = logoHeight / 1.5 ;
    
        logoPoint  = new Point2D.Double(getWidth() / 2.0, logoHeight / 5.0 - logoHeight) ;
        textPoint  = new Point2D.Double(getWidth() / 2.0, logoHeight / 10.0) ;
        topInfoHeight = logoHeight + 14.0 ;
    }


}
