package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ScrollableCanvasPane extends BorderPane {

    private Group            group;
    private Canvas           canvas;
    private boolean          initialized               = false;
    private double           scale                     = 1;
    private double           parentWidth               = 0;
    private double           parentHeight              = 0;
    private static final double SCALE_FACTOR = 1.05;
    private double           lastMouseX                = 0;
    private double           lastMouseY                = 0;
    private ScrollBar        hBar;
    private ScrollBar        vBar;
    private static final double SCROLLBAR_WIDTH = 17;
    private static final double SCROLLBAR_INCREMENT = 0.1;
    private AbstractScrollableCanvasContent content;
    private boolean isZoomFit = false;

    public ScrollableCanvasPane() {
        group = new Group();
        this.getChildren().add(group);
        canvas = new Canvas();
        group.getChildren().add(canvas);
        // Lets this pane take extra vertical space when its parent is a VBox.
        VBox.setVgrow(this, Priority.ALWAYS);
        addListeners();
    }

    public AbstractScrollableCanvasContent getContent() {
        return content;
    }

    public void setContent(AbstractScrollableCanvasContent content) {
        this.content = content;
        this.content.initialize(canvas);
    }

    private void addListeners() {

        heightProperty().addListener((ov, oldVal, newVal) -> {
            parentHeight = newVal.doubleValue();

            // Nothing is laid out until both dimensions are positive. The first such event runs
            // init once, and later events only relayout.
            if (parentWidth <= 0 || parentHeight <= 0)
                return;
            if (!initialized)
                init();
            else
                fireParentBoundsChanged();
        });

        widthProperty().addListener((ov, oldVal, newVal) -> {
            parentWidth = newVal.doubleValue();

            if (parentWidth <= 0 || parentHeight <= 0)
                return;
            if (!initialized)
                init();
            else
                fireParentBoundsChanged();
        });

        canvas.setOnMousePressed(event -> {
            lastMouseX = event.getX();
            lastMouseY = event.getY();
        });

        canvas.setOnMouseReleased(event -> {
            // Reset after a drag. A later drag without a press would measure its first step from
            // 0,0.
            lastMouseX = 0;
            lastMouseY = 0;
        });

        canvas.setOnMouseDragged(event -> moveTo( event.getX(),  event.getY()));

        canvas.setOnScroll(event ->{
            // Only a positive deltaY zooms in; zero or a negative delta zooms out.
            if ( event.getDeltaY() > 0)
                zoomIn( event.getX(), event.getY());
            else
                zoomOut( event.getX(),  event.getY());
        });
    }

    /**
     * Scroll bars are created first because getCanvasWidth and getCanvasHeight read their
     * visibility. zoomFit runs last to refit with the bar visibility now known and to turn on fit
     * mode, so later resizes refit.
     */
    private void init() {
        initialized = true;
        initializeScrollBars();
        calculateInitScale();
        recalculateOffsets();
        layoutCanvas();
        drawContent();
        zoomFit();
    }

    /**
     * Calculate initial scale so that image will fit into parent bounds.
     * Set scale that has no differences from existed. Set {@link #scale}
     */
    private void calculateInitScale() {
        // Dereferences content, so setContent must be called before the pane first gets a positive
        // width and height.
        double scaleForX = parentWidth / content.getWidth();
        // The fit height uses the zoom-fit correction height, not the top-information height that
        // getContentVirtualHeight adds.
        double scaleForY = parentHeight / (content.getHeight() + content.getZoomFitCorrectionHeight());
        double approxScale = Math.min(scaleForX, scaleForY);
        double approxPower = Math.log(approxScale) / Math.log(SCALE_FACTOR);
        // Rounds the exponent down so the scale lands exactly on a power of
        // SCALE_FACTOR, the same steps that zoomIn and zoomOut use. Example: a fit of 0.5 gives
        // ln0.5/ln1.05 ≈ -14.2, floored to -15, so the scale is 1.05^-15 ≈ 0.481.
        double power = Math.floor(approxPower);
        scale = Math.pow(SCALE_FACTOR, power);
        content.setScale(scale);
    }

    /**
     * Move the image to passed coordinates of mouse cursor. Set new value of
     * scrollbars. Set new position of scrollbars thumb.
     *
     * @param mouseX
     *            the x coordinate of mouse cursor
     * @param mouseY
     *            the y coordinate of mouse cursor
     */
    private void moveTo(double mouseX, double mouseY) {
        final double diffX = mouseX - lastMouseX;
        moveXPoint(diffX);
        lastMouseX = mouseX;
        final double diffY = mouseY - lastMouseY;
        moveYPoint( diffY);
        lastMouseY = mouseY;
    }

    /**
     * Move X point of current center point on passed diff
     *
     * @param diff
     *            the horizontal distance to move
     */
    private void moveXPoint(double diff) {
        final double width = getCanvasWidth();
        final double virtualWidth = getContentVirtualWidth();
        // The bar value in 0..1 maps to the view center as value*(virtual-width)+width/2. Example:
        // virtual 1000, width 400, value 0.5 gives center 500. Dragging by 30 moves the center to
        // 470, giving the value (470-200)/600 = 0.45. The result is clamped to 0..1.
        final double oldXCenter = hBar.getValue() * (virtualWidth - width) + width / 2.0;
        final double newXCenter = oldXCenter - diff;
        final double newHvalue = (newXCenter - width / 2.0) / (virtualWidth - width);
        if (newHvalue <= 0)
            hBar.setValue(0);
        else if (newHvalue <= 1)
            hBar.setValue(newHvalue);
        else
            hBar.setValue(1);
    }

    /**
     * Move Y point of current center point on passed diff
     *
     * @param diff
     *            the vertical distance to move
     */
    private void moveYPoint(double diff) {
        final double height = getCanvasHeight();
        final double virtualHeight = getContentVirtualHeight();
        final double oldYCenter = vBar.getValue() * (virtualHeight - height) + height / 2.0;
        final double newYCenter = oldYCenter - diff;
        final double newVvalue = (newYCenter - height / 2.0) / (virtualHeight - height);
        if (newVvalue <= 0)
            vBar.setValue(0);
        else if (newVvalue <= 1)
            vBar.setValue(newVvalue);
        else
            vBar.setValue(1);
    }

    /**
     * Public zoom methods use the bars and content, so they work only after init has run. They
     * zoom about the canvas center.
     */
    public void zoomIn() {
        double hCenter = getCanvasWidth() / 2.0;
        double vCenter = getCanvasHeight() / 2.0;
        zoomIn(hCenter, vCenter);
    }
    public void zoomOut() {
        double hCenter = getCanvasWidth() / 2.0;
        double vCenter = getCanvasHeight() / 2.0;
        zoomOut(hCenter, vCenter);
    }

    /**
     * Sets the scale to 1 while keeping the point at the canvas center, and leaves fit mode so
     * resizes keep this scale.
     */
    public void zoomOriginal() {
        //save current point
        double hCenter = getCanvasWidth() / 2.0;
        double vCenter = getCanvasHeight() / 2.0;
        double oldHeight = getContentVirtualHeight();
        double oldWidth = getContentVirtualWidth();
        scale = 1;
        content.setScale(scale);
        isZoomFit = false;
        //restore current point
        zoom(oldHeight, oldWidth, hCenter, vCenter);
    }

    public void zoomFit() {
        double hCenter = getCanvasWidth() / 2.0;
        double vCenter = getCanvasHeight() / 2.0;
        double oldHeight = getContentVirtualHeight();
        double oldWidth = getContentVirtualWidth();
        calculateInitScale();
        isZoomFit = true;
        //restore current point
        zoom(oldHeight, oldWidth, hCenter, vCenter);
    }

    /**
     * Zoom in operation. Zooming around the passed point
     *
     * @param mouseX
     *            the X coordinate of mouse cursor
     * @param mouseY
     *            the Y coordinate of mouse cursor
     */
    private void zoomIn(double mouseX, double mouseY) {
        //save current point
        double oldHeight = getContentVirtualHeight();
        double oldWidth = getContentVirtualWidth();
        scale *= SCALE_FACTOR;
        content.setScale(scale);
        isZoomFit = false;
        //restore current point
        zoom(oldHeight, oldWidth, mouseX, mouseY);
    }

    /**
     * Zoom out operation. Zooming around the passed point
     *
     * @param mouseX
     *            the X coordinate of mouse cursor
     * @param mouseY
     *            the Y coordinate of mouse cursor
     */
    private void zoomOut(double mouseX, double mouseY) {
        //save current point
        double oldHeight = getContentVirtualHeight();
        double oldWidth = getContentVirtualWidth();
        scale /= SCALE_FACTOR;
        content.setScale(scale);
        isZoomFit = false;
        //restore current point
        zoom(oldHeight, oldWidth, mouseX, mouseY);
    }
    private void zoom (double oldHeight, double oldWidth, double mouseX, double mouseY)
    {
        // Apply new offsets to the image
        if (hBar.isVisible() && isValidPoint(mouseX, mouseY))
            saveXPoint(oldWidth, mouseX);
        else
            hBar.setValue(0.5);
        if (vBar.isVisible() && isValidPoint(mouseX, mouseY))
            saveYPoint(oldHeight, mouseY);
        else
            vBar.setValue(0.5);

        recalculateOffsets();
        layoutCanvas();
        drawContent();
    }

    /**
     * Save current X point on image on the place of passed mouse cursor point.
     * Add difference between visible pictures width for old and new scale.
     *
     * @param oldWidth
     *            the old image width
     * @param mouseCoord
     *            the X coordinate of mouse cursor
     */
    private void saveXPoint(double oldWidth, double mouseCoord) {
        final double width = getCanvasWidth();
        final double newWidth = getContentVirtualWidth();
        // Keeps the content point under the cursor fixed while the scale changes. Example:
        // oldWidth 1000, width 400, value 0.5 and mouse 100 give oldPoint 400. At newWidth 1050,
        // newPoint is 420 and the value becomes (520-200)/650 ≈ 0.492, so 320+100 = 420 stays
        // under the cursor.
        final double oldPoint = hBar.getValue() * (oldWidth - width) + mouseCoord;
        final double oldCenter = hBar.getValue() * (oldWidth - width) + width / 2.0;
        final double newPoint = oldPoint * newWidth / oldWidth;
        final double newCenter = oldCenter - oldPoint + newPoint;
        final double newHvalue = (newCenter - width / 2.0) / (newWidth - width);
        if (newHvalue <= 0)
            hBar.setValue(0);
        else if (newHvalue <= 1)
            hBar.setValue(newHvalue);
        else
            hBar.setValue(1);
    }

    /**
     * Save current Y point on image on the place of passed mouse cursor point.
     * Add difference between visible pictures height for old and new scale.
     *
     * @param oldHeight
     *            the old image height
     * @param mouseCoord
     *            the Y coordinate of mouse cursor
     */
    private void saveYPoint(double oldHeight, double mouseCoord) {
        final double height = getCanvasHeight();
        final double newHeight = getContentVirtualHeight();
        final double oldPoint = vBar.getValue() * (oldHeight - height) + mouseCoord;
        final double oldCenter = vBar.getValue() * (oldHeight - height) + height / 2.0;
        final double newPoint = oldPoint * newHeight / oldHeight;
        final double newCenter = oldCenter - oldPoint + newPoint;
        final double newVvalue = (newCenter - height / 2.0) / (newHeight - height);
        if (newVvalue <= 0)
            vBar.setValue(0);
        else if (newVvalue <= 1)
            vBar.setValue(newVvalue);
        else
            vBar.setValue(1);
    }

    /**
     * Returns canvas width, according to current vbar visibility state.
     *
     * @return canvas with
     */
    private double getCanvasWidth() {
        return parentWidth - (vBar.isVisible() ? SCROLLBAR_WIDTH : 0);
    }

    /**
     * Returns canvas height, according to current hbar visibility state.
     *
     * @return canvas height
     */
    private double getCanvasHeight() {
        return parentHeight - (hBar.isVisible() ? SCROLLBAR_WIDTH : 0);
    }

    /**
     * Virtual picture height on current scale.
     *
     * @return picture height with scale
     */
    private double getContentVirtualHeight() {
        return (content.getHeight() + content.getTopInforHeight()) * scale;
    }


    /**
     * Virtual top information height on current scale.
     *
     * @return top information height with scale
     */
    private double getTopInforVirtualHeight() {
        return content.getTopInforHeight() * scale;
    }

    /**
     * Virtual picture width in current scale.
     *
     * @return picture width with
     */
    private double getContentVirtualWidth() {
        return content.getWidth() * scale;
    }

    /**
     * Setup width, height, position for canvas.
     */
    private void layoutCanvas() {
        final double width = getCanvasWidth();
        final double height = getCanvasHeight();

        // Set canvas bounds
        canvas.setWidth(width);
        canvas.setHeight(height);

        // Set new properties of ScrollBars
        hBar.setPrefWidth(width);
        hBar.setLayoutY(parentHeight - SCROLLBAR_WIDTH);
        // The thumb size is the visible fraction of the 0..1 range. Example: canvas 400 over
        // virtual width 1000 gives 0.4.
        hBar.setVisibleAmount(width / getContentVirtualWidth());
        vBar.setPrefHeight(height);
        vBar.setLayoutX(parentWidth - SCROLLBAR_WIDTH);
        vBar.setVisibleAmount(height / getContentVirtualHeight());
    }

    /**
     * Call draw scrollable content to update visible area
     */
    public void drawContent() {
        // Passes the full pane size, not the canvas size that excludes the bars.
        content.draw(parentWidth, parentHeight);
    }

    /**
     * The event that happens when pane dimensions are changed.
     */
    private void fireParentBoundsChanged() {
        // In fit mode a resize recomputes the scale. Otherwise the scale is kept and only offsets
        // and layout follow the new size.
        if (isZoomFit)
            zoomFit();
        else
        {
            recalculateOffsets();
            layoutCanvas();
            drawContent();
        }
    }

    /**
     * Recalculate image offsets. May change visibility state for ScrollBars.
     * Call recalculateXOffset and recalculateYOffset for each coordinate
     * separately
     */
    private void recalculateOffsets() {
        // Y is recalculated between two X passes because each pass can show or hide a bar, which
        // changes the other axis's canvas size. Showing vBar takes 17 from the width, so the first
        // X result may be stale and X must run again.
        recalculateXOffset(hBar.getValue());
        recalculateYOffset(vBar.getValue());
        recalculateXOffset(hBar.getValue());
    }

    /**
     * Recalculate image horizontally offset. If can fit into view, then the
     * picture should be horizontally centered.
     * Else, the picture and top information should be moved related to
     * hBar value
     *
     * @param hBarPosition
     *            the value of position for the horizontal bar (hbar)
     */
    private void recalculateXOffset(double hBarPosition) {
        double undrawnPartX = getContentVirtualWidth() - getCanvasWidth();
        double xOffset;
        if (undrawnPartX <= 0) {
            hBar.setVisible(false);
            // If the content fits, the bar is hidden and the offset is half the free space, a
            // negative number. Example: virtual 300 in a canvas of 500 gives -100.
            xOffset = undrawnPartX / 2.0;
        } else {
            hBar.setVisible(true);
            xOffset = undrawnPartX * hBarPosition;
        }
        content.setHorizontalOffset(xOffset);
    }

    /**
     * Recalculate image vertically offset. If can fit into view, then the
     * picture and top information should be vertically centered.
     * Else, the picture and top information should be moved related to
     * vBar value
     *
     * @param vBarPosition
     *            the value of position for the vertical bar (vbar)
     */
    private void recalculateYOffset(double vBarPosition) {
        double undrawnPartY = getContentVirtualHeight() - getCanvasHeight();
        double yOffset;
        if (undrawnPartY <= 0) {
            vBar.setVisible(false);
            // Half the scaled top-information height is taken off in both branches. The virtual
            // height already includes that height.
            yOffset = (undrawnPartY - getTopInforVirtualHeight()) / 2.0;
        } else {
            vBar.setVisible(true);
            yOffset = undrawnPartY * vBarPosition - getTopInforVirtualHeight() / 2.0;
        }
        content.setVerticalOffset(yOffset);
    }

    /**
     * Initialize ScrollBars and associated listeners.
     */
    private void initializeScrollBars() {
        hBar = createScrollBar();
        hBar.setId("hBarBGA");
        hBar.setOrientation(Orientation.HORIZONTAL);
        // Add listener thats change image offset for ScrollBar position change
        // event,
        hBar.valueProperty().addListener((ov, oldVal, newVal) -> {
            // A hidden bar only holds a placeholder value, such as the 0.5 set by zoom, so it must
            // not move the content. recalculateOffsets picks the value up later.
            if (!hBar.isVisible())
                return; // Ignore event if change value to 0 for disable state
            final double position = newVal.doubleValue();
            recalculateXOffset(position);
            layoutCanvas();
            drawContent();
        });
        vBar = createScrollBar();
        vBar.setId("vBarBGA");
        vBar.setOrientation(Orientation.VERTICAL);
        vBar.valueProperty().addListener((ov, oldVal, newVal) -> {
            if (!vBar.isVisible())
                return; // Ignore event if change value to 0 for disable state
            final double position = newVal.doubleValue();
            recalculateYOffset(position);
            layoutCanvas();
            drawContent();
        });
        group.getChildren().add(hBar);
        group.getChildren().add(vBar);
    }

    /**
     * Create and initialized new instance of ScrollBar.
     *
     * @return initialized ScrollBar
     */
    private ScrollBar createScrollBar() {
        ScrollBar bar = new ScrollBar();
        // The value range is 0..1, so the value is a fraction of the scrollable extent and each
        // increment moves 10% of it.
        bar.setMin(0);
        bar.setMax(1);
        bar.setVisible(false);
        bar.setPrefWidth(SCROLLBAR_WIDTH);
        bar.setBlockIncrement(SCROLLBAR_INCREMENT);
        bar.setUnitIncrement(SCROLLBAR_INCREMENT);
        return bar;
    }

    private boolean isValidPoint(double x, double y) {
        // Bounds are inclusive: a point on the canvas edge counts as inside.
        if (x < 0)
            return false;
        if (y < 0)
            return false;
        if (x > getCanvasWidth())
            return false;
        if (y > getCanvasHeight())
            return false;
        return true;
    }
}
