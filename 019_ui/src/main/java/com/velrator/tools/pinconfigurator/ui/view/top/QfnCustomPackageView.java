/*
 * Lays out the top view of a custom QFN package on a GridPane. createPackage sizes the grid from
 * the model's row, column and centre counts, places a pin view for each pin on the left, bottom,
 * right and top edges and in the centre, and binds each view to its pin model. It then sizes the
 * body rectangles, places the marker circle and stacks the part name, device name and logo above
 * the body. Edge pins are walked by consecutive pin number: left and bottom count up from the
 * side's lowest number, right and top count down from its highest. Padding maps from the device
 * info shift later pins to leave gaps. Constraints are appended to the grid, so each call adds a
 * fresh set.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.model.info.QfnCustomDeviceInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumPinLocation;
import com.velrator.tools.pinconfigurator.ui.common.JFXImagePool;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfnCustomPackageViewModel;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.transform.Rotate;

/** Controller for the Package View Scene.
 *
 */
public class QfnCustomPackageView extends PackageViewBase implements Initializable {

    /** The Device Name text. */
    @FXML
    private Label deviceName;

    /** The Device Number text. */
    @FXML
    private Label partName;

    /** The Pin Number text. */
    @FXML
    private Label pinNum;

    /** The Pin Port Name text. */
    @FXML
    private Label pinPort;

    /** The Velrator Logo. */
    @FXML
    private ImageView logoVB;

    /** The main grid pane. */
    @FXML
    private GridPane mainGrid;

    /** The inner rectangle will represent the outline of the package view. */
    @FXML
    private Rectangle innerRect;

    /** The outer rectangle acts as a border around the outline. */
    @FXML
    private Rectangle outRect;

    /** The pin Circle. */
    @FXML
    private Circle pinCircle;

    /** The Anchor Pane in the FXML. */
    @FXML
    private AnchorPane packagePane;

    /**
     * Called to initialize our Controller after its root element has been completely processed.
     */
    @Override
    public void initialize(final URL location, final ResourceBundle resources) {
        // nothing to initialize here
    }

    /**
     * Sets the package view model for the view.
     */
    @Override
    public void createPackage(PackageViewModel pckgViewModel) {

        // The base class handles its part of the setup before the grid is built.
        super.createPackage(pckgViewModel);

        // Only a custom QFN model lays anything out; for any other model the grid is left
        // untouched.
        if (pckgViewModel instanceof QfnCustomPackageViewModel qfnCustomModel) {

            mainGrid.setGridLinesVisible(false);

            // Centre pads take two tracks each, hence the doubling; the extra 8 tracks leave room
            // around the pins for the edge views and outlines. For example, rows 10 and centre
            // rows 3 give max(18, 14) = 18 tracks.
            int qfnCustomRows = Math.max(qfnCustomModel.getRows()+8, qfnCustomModel.getCenterRows()*2+8);
            int qfnCustomColumns = Math.max(qfnCustomModel.getColumns()+8, qfnCustomModel.getCenterColumns()*2+8);

            // A 208 px margin column comes first, so the regular tracks occupy indices 1 to
            // qfnCustomColumns and the closing margin sits at qfnCustomColumns + 1.
            mainGrid.getColumnConstraints().add(new ColumnConstraints(208));
            for (int i = 0; i < qfnCustomColumns; i++) {
                mainGrid.getColumnConstraints().add(new ColumnConstraints(QfnCustomPackageViewModel.COLUMN_WIDTH));
            }
            mainGrid.getColumnConstraints().add(new ColumnConstraints(208));

            mainGrid.getRowConstraints().add(new RowConstraints(208));
            for (int i = 0; i < qfnCustomRows; i++) {
                mainGrid.getRowConstraints().add(new RowConstraints(QfnCustomPackageViewModel.ROW_HEIGHT));
            }
            mainGrid.getRowConstraints().add(new RowConstraints(208));

            // The same gap value feeds the rectangle sizes below, so the outlines stay matched to
            // the grid spacing.
            int hvgap = 1;
            mainGrid.setHgap(hvgap);
            mainGrid.setVgap(hvgap);


        // create left side pins

            QfnCustomDeviceInfo deviceInfo = (QfnCustomDeviceInfo) qfnCustomModel.getDeviceInfo();
            Map<String, Integer> paddingAfterMap = deviceInfo.getPaddingAfterMap();
            Map<String, Integer> paddingBeforeMap = deviceInfo.getPaddingBeforeMap();

            // A side with no pins yields an empty set, and the loop below then places nothing.
            Set<String> leftSet = deviceInfo.pinsByLocation().getOrDefault(EnumPinLocation.L, Collections.emptySet());
            int leftMinPinNumber = getMinPinNumber(EnumPinLocation.L, qfnCustomModel);
            // Starting at 4 makes the bound rows + 4, so i first runs from 5 over rows steps.
            // After each placed pin the whole running padding is added to this value, which raises
            // the bound so that later pin numbers are still reached.
            int currSelectedRow = 4;
            int padding = 0;

            for (int i = 5; i <= qfnCustomModel.getRows() + currSelectedRow; i++) {
                // Pin numbers are tried as consecutive integers. A number missing from this side
                // still uses one step of i, which leaves its row empty.
                String strPinNum = String.valueOf(leftMinPinNumber++);
                if (leftSet.contains(strPinNum)) {
                    // Padding before a pin is added before placement, so it moves this pin itself
                    // down. Example: with pins 1 to 3 and one row before pin 2, the pins land on
                    // rows 5, 7 and 8.
                    if (paddingBeforeMap.get(strPinNum) != null) {
                        padding += paddingBeforeMap.get(strPinNum);
                    }

                    QfnCustomLeftPinView qfnCustomLeftPinView = new QfnCustomLeftPinView(this);
                    AnchorPane anchorPane = qfnCustomLeftPinView.createLeftPinViewContent();

                    // Column 2, spanning two columns, is the left pin lane; the row is the loop
                    // step plus all padding so far.
                    mainGrid.add(anchorPane, 2, i+padding);
                    GridPane.setRowSpan(anchorPane, 1);
                    GridPane.setColumnSpan(anchorPane, 2);

                    QfpPinModel pinModel = (QfpPinModel) pckgViewModel.getPinModel(strPinNum);
                    qfnCustomLeftPinView.createBinding(pinModel);

                    // Padding after a pin is added after placement, so it moves only the pins that
                    // follow.
                    if (paddingAfterMap.get(strPinNum) != null) {
                        padding += paddingAfterMap.get(strPinNum);
                    }

                    currSelectedRow+= padding;
                }
            }

        // create bottom side pins

            Set<String> botSet = deviceInfo.pinsByLocation().getOrDefault(EnumPinLocation.B, Collections.emptySet());
            int botMinPinNumber = getMinPinNumber(EnumPinLocation.B, qfnCustomModel);
            currSelectedRow = 4;
            padding = 0;

            // Bottom pins run along columns, so the columns count bounds this walk in the same way
            // rows bound the left side.
            for (int i = 5; i <= qfnCustomModel.getColumns() + currSelectedRow; i++) {
                String strPinNum = String.valueOf(botMinPinNumber++);
                if (botSet.contains(strPinNum)) {
                    if (paddingBeforeMap.get(strPinNum) != null) {
                        padding += paddingBeforeMap.get(strPinNum);
                    }

                    QfnCustomLeftPinView qfnCustomLeftPinView = new QfnCustomLeftPinView(this);
                    AnchorPane anchorPane = qfnCustomLeftPinView.createLeftPinViewContent();

                    // A -90 degree turn about the pane's origin stands the 293 px wide pin view
                    // upright, so it reads bottom to top along the bottom edge.
                    Rotate pinRotate = new Rotate(-90, 0, 0, 0, Rotate.Z_AXIS);
                    anchorPane.getTransforms().add(pinRotate);

                    // Row index qfnCustomRows is the last regular track; with a row span of 2, the
                    // view reaches into the bottom margin row.
                    mainGrid.add(anchorPane, i+padding, qfnCustomRows);
                    GridPane.setRowSpan(anchorPane, 2);
                    GridPane.setColumnSpan(anchorPane, 1);
                    GridPane.setValignment(anchorPane, VPos.CENTER);

                    QfpPinModel pinModel = (QfpPinModel) pckgViewModel.getPinModel(strPinNum);
                    qfnCustomLeftPinView.createBinding(pinModel);

                    if (paddingAfterMap.get(strPinNum) != null) {
                        padding += paddingAfterMap.get(strPinNum);
                    }

                    currSelectedRow+= padding;
                }
            }

        // create right side pins

            Set<String> rightSet = deviceInfo.pinsByLocation().getOrDefault(EnumPinLocation.R, Collections.emptySet());
            // Counting down from the side's highest number while rows run top to bottom puts the
            // lowest right-side pin at the bottom, continuing the numbering up the right edge.
            int rightMaxPinNumber = getMaxPinNumber(EnumPinLocation.R, qfnCustomModel);
            currSelectedRow = 4;
            padding = 0;

            for (int i = 5; i <= qfnCustomModel.getRows() + currSelectedRow; i++) {
                String strPinNum = String.valueOf(rightMaxPinNumber--);
                if (rightSet.contains(strPinNum)) {
                    // Because this walk runs in descending order, the padding-after value is
                    // applied before the pin and padding-before after it. That keeps each gap on
                    // the same side of the pin in numbering terms.
                    if (paddingAfterMap.get(strPinNum) != null) {
                        padding += paddingAfterMap.get(strPinNum);
                    }

                    QfnCustomRightPinView qfnCustomRightPinView = new QfnCustomRightPinView(this);
                    AnchorPane anchorPane = qfnCustomRightPinView.createRightPinViewContent();

                    // Column qfnCustomColumns - 2 with a span of 2 is the right pin lane,
                    // mirroring column 2 on the left.
                    mainGrid.add(anchorPane, qfnCustomColumns-2, i+padding);
                    GridPane.setRowSpan(anchorPane, 1);
                    GridPane.setColumnSpan(anchorPane, 2);

                    QfpPinModel pinModel = (QfpPinModel) pckgViewModel.getPinModel(strPinNum);
                    qfnCustomRightPinView.createBinding(pinModel);

                    if (paddingBeforeMap.get(strPinNum) != null) {
                        padding += paddingBeforeMap.get(strPinNum);
                    }

                    currSelectedRow+= padding;
                }
            }

        // create top side pins

            Set<String> topSet = deviceInfo.pinsByLocation().getOrDefault(EnumPinLocation.T, Collections.emptySet());
            // The top edge also counts down, so numbers increase from right to left and the
            // sequence closes back toward the left side.
            int topMaxPinNumber = getMaxPinNumber(EnumPinLocation.T, qfnCustomModel);
            currSelectedRow = 4;
            padding = 0;

            for (int i = 5; i <= qfnCustomModel.getColumns() + currSelectedRow; i++) {
                String strPinNum = String.valueOf(topMaxPinNumber--);
                if (topSet.contains(strPinNum)) {
                    if (paddingAfterMap.get(strPinNum) != null) {
                        padding += paddingAfterMap.get(strPinNum);
                    }

                    QfnCustomRightPinView qfnCustomRightPinView = new QfnCustomRightPinView(this);
                    AnchorPane anchorPane = qfnCustomRightPinView.createRightPinViewContent();

                    // Top views are rotated like the bottom ones so they stand vertically in their
                    // column.
                    Rotate pinRotate = new Rotate(-90, 0, 0, 0, Rotate.Z_AXIS);
                    anchorPane.getTransforms().add(pinRotate);

                    // Row 4 with a span of 2 is the top pin lane, just above the first left-side
                    // row at 5.
                    mainGrid.add(anchorPane, i+padding, 4);
                    GridPane.setRowSpan(anchorPane, 2);
                    GridPane.setColumnSpan(anchorPane, 1);

                    QfpPinModel pinModel = (QfpPinModel) pckgViewModel.getPinModel(strPinNum);
                    qfnCustomRightPinView.createBinding(pinModel);

                    if (paddingBeforeMap.get(strPinNum) != null) {
                        padding += paddingBeforeMap.get(strPinNum);
                    }

                    currSelectedRow+= padding;
                }
            }


        // create center pins

            Map<String, QfnCustomDeviceInfo.CenterLocation> centerPinsMap = deviceInfo.getCenterPins();
            int currRow, currCol;

            // If the centre block, at two tracks per pad, fills the side rows, it starts at track
            // 4. Otherwise it is centred. Example: rows 12 and 3 centre rows give 6 - 2 + 3 = 7; 4
            // centre rows give 6 - 4 + 4 = 6.
            if(qfnCustomModel.getRows() <= qfnCustomModel.getCenterRows()*2)
                currRow = 4;
            else {
                int currRowAdd = 0;
                if (qfnCustomModel.getCenterRows()%2 == 0)
                    currRowAdd = 4;
                else
                    currRowAdd = 3;

                currRow = (int) Math.floor(qfnCustomModel.getRows()/2.0) - ((int) Math.floor(qfnCustomModel.getCenterRows()/2.0))*2 + currRowAdd;
            }

            // Columns use the same centring rule. For example, columns 12 and 3 centre columns
            // give a start of 7.
            if(qfnCustomModel.getColumns() <= qfnCustomModel.getCenterColumns()*2)
                currCol = 4;
            else {
                int currColAdd = 0;
                if (qfnCustomModel.getCenterColumns()%2 == 0)
                    currColAdd = 4;
                else
                    currColAdd = 3;

                currCol = (int) Math.floor(qfnCustomModel.getColumns()/2.0) - ((int) Math.floor(qfnCustomModel.getCenterColumns()/2.0))*2 + currColAdd;
            }

            // Each centre pin names its own cell, so map iteration order does not affect
            // placement. Entries with a null location or a row or column below 1 are skipped.
            for(Map.Entry<String, QfnCustomDeviceInfo.CenterLocation> centerPin : centerPinsMap.entrySet()){
                String centerPinNum = centerPin.getKey();
                QfnCustomDeviceInfo.CenterLocation centerLocation = centerPin.getValue();
                if(centerLocation != null && centerLocation.getCol() > 0 && centerLocation.getRow() > 0) {
                    QfnCustomCenterPinView qfnCustomCenterPinView = new QfnCustomCenterPinView(this);
                    AnchorPane anchorPane = qfnCustomCenterPinView.createCenterPinViewContent();

                    // Each pad occupies a 2 by 2 block, so location (1, 1) lands at the offset
                    // plus 1 in both directions and (2, 1) two columns further right.
                    mainGrid.add(anchorPane, currCol + centerLocation.getCol()*2-1, currRow + centerLocation.getRow()*2-1);
                    GridPane.setRowSpan(anchorPane, 2);
                    GridPane.setColumnSpan(anchorPane, 2);

                    QfpPinModel pinModel = (QfpPinModel) pckgViewModel.getPinModel(centerPinNum);
                    qfnCustomCenterPinView.createBinding(pinModel);
                }
            }

            // inner rectangle
            {
                // The body spans tracks 2 to qfnCustomColumns - 1. Its width is those tracks plus
                // the gaps that follow them, so the outline lines up with the grid cells.
                innerRect.setWidth((double)(qfnCustomColumns - 2) * QfnCustomPackageViewModel.COLUMN_WIDTH + hvgap * (qfnCustomColumns - 1));
                innerRect.setHeight((double)(qfnCustomRows - 2) * QfnCustomPackageViewModel.ROW_HEIGHT + hvgap * (qfnCustomRows - 1));
                GridPane.setRowIndex(innerRect, 2);
                GridPane.setColumnIndex(innerRect, 2);
                GridPane.setRowSpan(innerRect, qfnCustomRows - 2);
                GridPane.setColumnSpan(innerRect, qfnCustomColumns - 2);
            }

            // outer Rect
            {
                // The outer border covers every regular track from index 1, plus the gaps around
                // them.
                outRect.setWidth(qfnCustomColumns*QfnCustomPackageViewModel.COLUMN_WIDTH + hvgap*(qfnCustomColumns+1));
                outRect.setHeight(qfnCustomRows*QfnCustomPackageViewModel.ROW_HEIGHT + hvgap*qfnCustomRows);
                GridPane.setRowIndex(outRect, 1);
                GridPane.setColumnIndex(outRect, 1);
                GridPane.setRowSpan(outRect, qfnCustomRows);
                GridPane.setColumnSpan(outRect, qfnCustomColumns);
            }

            // Circle
            {
                // The radius depends on the larger grid dimension. From 16 to 19 tracks, half the
                // column count is subtracted using integer division; at 15 or fewer, the whole
                // count is subtracted. For example, 17 columns subtract 8.
                int maxHVCnt = Math.max(qfnCustomRows, qfnCustomColumns);
                if (maxHVCnt >= 20) {
                    pinCircle.setRadius((innerRect.getWidth() / qfnCustomColumns));
                } else if (maxHVCnt < 20 && maxHVCnt > 15) {
                    pinCircle.setRadius((innerRect.getWidth() / qfnCustomColumns) - qfnCustomColumns/2);
                } else if (maxHVCnt <= 15) {
                    pinCircle.setRadius((innerRect.getWidth() / qfnCustomColumns) - qfnCustomColumns);
                }

                // This picks the body corner that holds the marker. Any layout value other than
                // the three listed falls through to top right.
                switch (qfnCustomModel.getMarkerLayout()) {
                    case TOP_LEFT:
                        GridPane.setRowIndex(pinCircle, 2);
                        GridPane.setColumnIndex(pinCircle, 2);
                        GridPane.setHalignment(pinCircle, HPos.LEFT);
                        GridPane.setValignment(pinCircle, VPos.TOP);
                        break;
                    case BOTTOM_LEFT:
                        GridPane.setRowIndex(pinCircle, qfnCustomRows - 1);
                        GridPane.setColumnIndex(pinCircle, 2);
                        GridPane.setHalignment(pinCircle, HPos.LEFT);
                        GridPane.setValignment(pinCircle, VPos.BOTTOM);
                        break;
                    case BOTTOM_RIGHT:
                        GridPane.setRowIndex(pinCircle, qfnCustomRows - 1);
                        GridPane.setColumnIndex(pinCircle, qfnCustomColumns - 1);
                        GridPane.setHalignment(pinCircle, HPos.RIGHT);
                        GridPane.setValignment(pinCircle, VPos.BOTTOM);
                        break;
                    case TOP_RIGHT:
                    default:
                        GridPane.setRowIndex(pinCircle, 2);
                        GridPane.setColumnIndex(pinCircle, qfnCustomColumns - 1);
                        GridPane.setHalignment(pinCircle, HPos.RIGHT);
                        GridPane.setValignment(pinCircle, VPos.TOP);
                        break;
                }
            }

            // Part Name
            {
                // The font is 4% of the outer border width, so outRect must be sized before this
                // point.
                partName.setText(pckgViewModel.getDeviceInfo().getDevPartNum());
                partName.textFillProperty().bind(pckgViewModel.partNumberColorProperty());
                partName.setFont(Font.font(null, FontWeight.BOLD, outRect.getWidth()*0.04f));
                GridPane.setRowIndex(partName, 0);
                GridPane.setRowSpan(partName, 1);
                GridPane.setColumnIndex(partName, 1);
                GridPane.setColumnSpan(partName, qfnCustomColumns);
                GridPane.setValignment(partName, VPos.BOTTOM);
                GridPane.setHalignment(partName, HPos.CENTER);
            }
            // Device Name
            {
                // Part name, device name and logo all sit in row 0 aligned to the bottom. Shifting
                // each one up by the font sizes below it stacks them without overlap.
                double offSet = -partName.getFont().getSize();
                deviceName.setTranslateY(offSet);

                deviceName.setText(pckgViewModel.getDeviceInfo().getDevName());
                deviceName.textFillProperty().bind(pckgViewModel.deviceNumberColorProperty());
                deviceName.setFont(Font.font(null, FontWeight.BOLD, outRect.getWidth()*0.04f));
                GridPane.setRowIndex(deviceName, 0);
                GridPane.setRowSpan(deviceName, 1);
                GridPane.setColumnIndex(deviceName, 1);
                GridPane.setColumnSpan(deviceName, qfnCustomColumns);
                GridPane.setValignment(deviceName, VPos.BOTTOM);
                GridPane.setHalignment(deviceName, HPos.CENTER);
            }
            // Logo
            {
                double offSet = -partName.getFont().getSize() - deviceName.getFont().getSize();
                logoVB.setTranslateY(offSet);

                logoVB.setImage(JFXImagePool.getImage("resources/ui/VelratorLogo.png"));
                // The logo is scaled to 60% of the outer border in each direction, so it grows
                // with the package.
                logoVB.setFitHeight(outRect.getHeight()*0.6f);
                logoVB.setFitWidth(outRect.getWidth()*0.6f);
                GridPane.setRowIndex(logoVB, 0);
                GridPane.setRowSpan(logoVB, 1);
                GridPane.setColumnIndex(logoVB, 1);
                GridPane.setColumnSpan(logoVB, qfnCustomColumns);
                GridPane.setValignment(logoVB, VPos.BOTTOM);
                GridPane.setHalignment(logoVB, HPos.CENTER);
            }
        }
    }

    /**
     * Each pin name on the side is parsed as an int, so a non-numeric name throws
     * NumberFormatException. An empty side gives 0.
     */
    private int getMinPinNumber(EnumPinLocation pinLocation, QfnCustomPackageViewModel qfnCustomModel) {
        return ((QfnCustomDeviceInfo) qfnCustomModel.getDeviceInfo()).pinsByLocation().getOrDefault(pinLocation, Collections.emptySet())
                .stream().mapToInt(Integer::parseInt).min().orElse(0);
    }

    /**
     * This mirrors the minimum lookup, returning the highest parsed pin number on the side, or 0
     * when the side has no pins.
     */
    private int getMaxPinNumber(EnumPinLocation pinLocation, QfnCustomPackageViewModel qfnCustomModel) {
        return ((QfnCustomDeviceInfo) qfnCustomModel.getDeviceInfo()).pinsByLocation().getOrDefault(pinLocation, Collections.emptySet())
                .stream().mapToInt(Integer::parseInt).max().orElse(0);
    }

}
