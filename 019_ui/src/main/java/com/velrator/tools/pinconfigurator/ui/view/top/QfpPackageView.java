/*
 * Draws a QFP chip package as a JavaFX GridPane from a QFP view model. The grid has a wide margin
 * track at each end and one uniform track per pin row or column between them. Pin views go on all
 * four sides and are each bound to the pin model looked up by its number string. The body
 * rectangles, the marker circle, the two labels and the logo are then sized and placed relative to
 * the grid. Left and bottom pins count up from that side's lowest pin number, while right and top
 * pins count down from its highest.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.model.info.QfpDeviceInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumPinLocation;
import com.velrator.tools.pinconfigurator.ui.common.JFXImagePool;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfpPackageViewModel;

import java.net.URL;
import java.util.Collections;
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

public class QfpPackageView extends PackageViewBase implements Initializable  {
    /**
     * Nodes injected from FXML; createPackage sizes and positions them, mostly through GridPane
     * constraints, so injection must finish before it is called.
     */
    @FXML private Label deviceName;
    @FXML private Label partName;
    @FXML private Label pinNum;
    @FXML private Label pinPort;
    @FXML private ImageView logoVB;
    @FXML private GridPane mainGrid;
    @FXML private Rectangle innerRect;
    @FXML private Rectangle outRect;
    @FXML private Circle pinCircle;
    
    @FXML private AnchorPane packagePane;
    
    /**
     * Nothing is set up at load time; all layout waits for createPackage, which needs the view
     * model.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
    }
    
    /**
     * Runs the base setup first, then does the QFP layout only when the model is a
     * QfpPackageViewModel; any other model gets the base setup alone. Constraints are appended
     * rather than replaced, so calling this twice on the same grid would add a second set of
     * tracks.
     */
    @Override
	public void createPackage(PackageViewModel viewModel) {
    	super.createPackage(viewModel);
		if (viewModel instanceof QfpPackageViewModel qfpModel) {
			mainGrid.setGridLinesVisible(false);

			//determine the max value between packages pins in horizontal or Vertical view
			int maxHVpinCnt=Math.max(qfpModel.getRows(), qfpModel.getColumns());
			//Grid column setup
			int colWeight=QfpPackageViewModel.COLUMN_WIDTH;
			int rowWeight = QfpPackageViewModel.ROW_HEIGHT;
			// Column 0 is a wide margin. Together with column 1 it holds the left pin views, which
			// span two columns.
			mainGrid.getColumnConstraints().add(new ColumnConstraints(colWeight*9.7));

			// Tracks 1 to columns+2 are uniform: one per pin plus one lead track on each side. For
			// 12 columns that gives tracks 1 to 14, with pins in 2 to 13.
			for(int i=0; i< qfpModel.getColumns()+2;i++) {
				mainGrid.getColumnConstraints().add(new ColumnConstraints(colWeight));

			}
			mainGrid.getColumnConstraints().add(new ColumnConstraints(colWeight*8.7));
			//Grid row setup
			//row extend for QFP package due to non-uniform
			mainGrid.getRowConstraints().add(new RowConstraints(rowWeight*8.1));
			for(int i=0; i< qfpModel.getRows()+2;i++) {         
				mainGrid.getRowConstraints().add(new RowConstraints(rowWeight));
			}
				// Closing margin row at index rows+3; bottom pin views span it together with row
				// rows+2.
				mainGrid.getRowConstraints().add(new RowConstraints(rowWeight*8.1));
			//Grid gap setup
			int hvgap=1;
			// This one-pixel gap also goes into the pin offsets and the rectangle sizes below, so
			// changing it moves everything drawn.
			mainGrid.setHgap(hvgap);
			mainGrid.setVgap(hvgap);
			//left view pin start
			Set<String> leftPins =QfpDeviceInfo.class.cast(qfpModel.getDeviceInfo()).pinsByLocation().getOrDefault(EnumPinLocation.L, Collections.emptySet());
			// For an empty side the minimum falls back to 0, but no pin is placed because the set
			// is empty. A pin name that is not numeric makes Integer.parseInt throw a
			// NumberFormatException.
			int pinIndex = getMinPinNumber(EnumPinLocation.L, qfpModel);  
			// Rows 2 to rows+1 take pins top to bottom, so with left pins 1 to 12 row 2 gets pin 1
			// and row 13 gets pin 12.
			for(int row=2; row<=qfpModel.getRows()+1; row++) {        				
				String pinNumber = String.valueOf(pinIndex++);
				// A missing number leaves its row empty but still uses up an index, so the pins
				// after it keep their rows.
				if (leftPins.contains(pinNumber)) {
					QfpLeftPinView qfpLeftPinView=new QfpLeftPinView(this);

					AnchorPane leftPinAnchorPane=qfpLeftPinView.createLeftPinViewContent(); 
					leftPinAnchorPane.setTranslateY(rowWeight-(hvgap*6));
					mainGrid.add(leftPinAnchorPane,0,row);
					GridPane.setRowSpan(leftPinAnchorPane, 1);
					GridPane.setColumnSpan(leftPinAnchorPane, 2);
					// The cast requires every QFP pin model to be a QfpPinModel, otherwise a
					// ClassCastException is thrown.
					QfpPinModel pinModel=(QfpPinModel) viewModel.getPinModel(pinNumber);
					qfpLeftPinView.createBinding(pinModel);
				}

			}
			//bottom view pin start
			Set<String> bottomPins =QfpDeviceInfo.class.cast(qfpModel.getDeviceInfo()).pinsByLocation().getOrDefault(EnumPinLocation.B, Collections.emptySet());
			pinIndex = getMinPinNumber(EnumPinLocation.B, qfpModel); 
			for(int column=2; column<=qfpModel.getColumns()+1; column++) {
				String pinNumber = String.valueOf(pinIndex++);
				if (bottomPins.contains(pinNumber)) {
					QfpLeftPinView qfpLeftPinView=new QfpLeftPinView(this);                        
					AnchorPane leftPinAnchorPane=qfpLeftPinView.createLeftPinViewContent();
					// The left-pin view is reused for the bottom side, rotated -90 degrees and
					// shifted, and it spans rows rows+2 and rows+3 below the body.
					leftPinAnchorPane.setTranslateY(rowWeight-11*hvgap);
					leftPinAnchorPane.setTranslateX(-rowWeight);//pin shifting 
					leftPinAnchorPane.setRotate(-90);
					mainGrid.add(leftPinAnchorPane,column,qfpModel.getRows()+2);
					GridPane.setRowSpan(leftPinAnchorPane, 2);
					GridPane.setColumnSpan(leftPinAnchorPane, 1);
					GridPane.setValignment(leftPinAnchorPane, VPos.CENTER);
					QfpPinModel pinModel=(QfpPinModel) viewModel.getPinModel(pinNumber);
					qfpLeftPinView.createBinding(pinModel);
				}

			}
			//right view pin start
			Set<String> rightPins =QfpDeviceInfo.class.cast(qfpModel.getDeviceInfo()).pinsByLocation().getOrDefault(EnumPinLocation.R, Collections.emptySet());
			// Right pins run bottom to top, so the top row gets the highest number: with right
			// pins 25 to 36, row 2 gets 36 and row 13 gets 25.
			pinIndex = getMaxPinNumber(EnumPinLocation.R, qfpModel); 
			for(int row=2; row<=qfpModel.getRows()+1; row++) {
				String pinNumber = String.valueOf(pinIndex--);
				if (rightPins.contains(pinNumber)) {
					QfpRightPinView qfpRightPinView=new QfpRightPinView(this);                        
					AnchorPane rightPinAnchorPane=qfpRightPinView.createRightPinViewContent();
					rightPinAnchorPane.setTranslateY(rowWeight-(hvgap*6));
					rightPinAnchorPane.setTranslateX(rowWeight);

					// Column columns+2 plus the margin column after it, aligned right, so the lead
					// points outward.
					mainGrid.add(rightPinAnchorPane,qfpModel.getColumns()+2,row);
					GridPane.setRowSpan(rightPinAnchorPane, 1);
					GridPane.setColumnSpan(rightPinAnchorPane, 2);
					GridPane.setHalignment(rightPinAnchorPane, HPos.RIGHT);
					QfpPinModel pinModel=(QfpPinModel) viewModel.getPinModel(pinNumber);
					qfpRightPinView.createBinding(pinModel);
				}
			}

			//top view pin start
			Set<String> topPins =QfpDeviceInfo.class.cast(qfpModel.getDeviceInfo()).pinsByLocation().getOrDefault(EnumPinLocation.T, Collections.emptySet());
			// Top pins run from right to left: column 2 gets the side's highest number and the
			// counter goes down toward the right edge.
			pinIndex = getMaxPinNumber(EnumPinLocation.T, qfpModel); 
			for(int column=2; column<=qfpModel.getColumns()+1; column++) {
				String pinNumber = String.valueOf(pinIndex--);
				if (topPins.contains(pinNumber)) {
					QfpRightPinView qfpRightPinView=new QfpRightPinView(this);                        
					AnchorPane rightPinAnchorPane=qfpRightPinView.createRightPinViewContent();                      
					rightPinAnchorPane.setTranslateX(-rowWeight);
					// rowWeight/2 is integer division before the half-pixel gap adjustment; a row
					// height of 15 gives -7.5.
					rightPinAnchorPane.setTranslateY(-rowWeight/2  +(-hvgap*0.5));
					rightPinAnchorPane.setRotate(-90);

					mainGrid.add(rightPinAnchorPane,column,0);
					GridPane.setRowSpan(rightPinAnchorPane, 2);
					GridPane.setColumnSpan(rightPinAnchorPane, 1);
					GridPane.setValignment(rightPinAnchorPane, VPos.CENTER);
					QfpPinModel pinModel=(QfpPinModel) viewModel.getPinModel(pinNumber);
					qfpRightPinView.createBinding(pinModel);
				}
			}
			innerRect.setX(qfpModel.getColumns() * colWeight);
			// The width counts the gaps between pin tracks: 12 columns give 12 column widths plus
			// 11 pixels.
			innerRect.setWidth(qfpModel.getColumns() * colWeight + (hvgap * (qfpModel.getColumns()-1)));
			innerRect.setY(qfpModel.getRows() * colWeight);
			innerRect.setHeight(qfpModel.getRows() * colWeight + (hvgap * (qfpModel.getRows()-1)));
			GridPane.setRowIndex(innerRect, 2);
			GridPane.setColumnIndex(innerRect, 2);
			GridPane.setRowSpan(innerRect, qfpModel.getRows());
			GridPane.setColumnSpan(innerRect, qfpModel.getColumns());
			// The outer body also covers the two lead tracks, starting at cell (1,1) and spanning
			// columns+2 by rows+2.
			outRect.setX((qfpModel.getColumns()+2) * colWeight);
			outRect.setWidth((qfpModel.getColumns()+2) * colWeight + (hvgap * (qfpModel.getColumns()+1)));
			outRect.setY((qfpModel.getRows()+2) * rowWeight);
			outRect.setHeight((qfpModel.getRows()+2) * rowWeight + (hvgap * qfpModel.getRows()));
			GridPane.setRowIndex(outRect, 1);
			GridPane.setColumnIndex(outRect, 1);
			GridPane.setRowSpan(outRect, qfpModel.getRows()+2);
			GridPane.setColumnSpan(outRect, qfpModel.getColumns()+2);

			// The radius starts at inner width divided by columns, which is about one column.
			// Smaller bands subtract columns/2 (integer division, so 17 gives 8) or the full
			// column count.
			if(maxHVpinCnt>=20 ) {
				pinCircle.setRadius(innerRect.getWidth()/qfpModel.getColumns());
			}else if(maxHVpinCnt<20 && maxHVpinCnt>15) {
				pinCircle.setRadius(innerRect.getWidth()/qfpModel.getColumns() - qfpModel.getColumns()/2);
			}else if(maxHVpinCnt<=15) {
				pinCircle.setRadius(innerRect.getWidth()/qfpModel.getColumns() - qfpModel.getColumns());
			}
			GridPane.setColumnSpan(pinCircle, qfpModel.getColumns());
			GridPane.setRowSpan(pinCircle, qfpModel.getRows());
			// The marker goes in a corner of the body. The bottom and right cases add fixed pixel
			// offsets, picked by the size bands under 26, under 38 and 38 or more. Any layout not
			// listed falls to the top-right handling in default.
			switch(qfpModel.getMarkerLayout()) {
			case TOP_LEFT:
				GridPane.setRowIndex(pinCircle, 2);
				GridPane.setColumnIndex(pinCircle, 2);
				GridPane.setHalignment(pinCircle,HPos.LEFT);
				GridPane.setValignment(pinCircle, VPos.TOP);
				break;
			case BOTTOM_LEFT:
				GridPane.setRowIndex(pinCircle, qfpModel.getRows() - 3);
				GridPane.setColumnIndex(pinCircle, 2);

				if (maxHVpinCnt < 26) {
				    pinCircle.setTranslateY(-rowWeight * 2 - 208);
				} else if (maxHVpinCnt < 38) {
				    pinCircle.setTranslateY(-rowWeight * 2 - 215.8);
				} else {
				    pinCircle.setTranslateY(-rowWeight * 2 - 224.9);
				}

				GridPane.setHalignment(pinCircle, HPos.LEFT);
				GridPane.setValignment(pinCircle, VPos.BOTTOM);
				break;
			case BOTTOM_RIGHT:
				GridPane.setRowIndex(pinCircle, qfpModel.getRows() - 3);
				// Column columns+3 is the right margin track, so the large negative X offset pulls
				// the circle back over the body.
				GridPane.setColumnIndex(pinCircle, qfpModel.getColumns() + 3);

				if (maxHVpinCnt < 26) {
				    pinCircle.setTranslateY(-rowWeight * 2 - 208);
				    pinCircle.setTranslateX(-rowWeight * 2.83 - 208);
				} else if (maxHVpinCnt < 38) {
				    pinCircle.setTranslateY(-rowWeight * 2 - 215.8);
				    pinCircle.setTranslateX(-rowWeight * 3.25 - 208);
				} else {
				    pinCircle.setTranslateY(-rowWeight * 2 - 224.9);
				    pinCircle.setTranslateX(-rowWeight * 3.5 - 208);
				}

				GridPane.setHalignment(pinCircle, HPos.RIGHT);
				GridPane.setValignment(pinCircle, VPos.BOTTOM);
				break;
			default:
				GridPane.setRowIndex(pinCircle, 2);
				GridPane.setColumnIndex(pinCircle, qfpModel.getColumns() - 2);

				if (maxHVpinCnt < 26) {
				    pinCircle.setTranslateX(-rowWeight * 2.63 - 208);
				} else if (maxHVpinCnt < 38) {
				    pinCircle.setTranslateX(-rowWeight * 3 - 208);
				} else {
				    pinCircle.setTranslateX(-rowWeight * 3.3 - 208);
				}

				GridPane.setHalignment(pinCircle, HPos.RIGHT);
				GridPane.setValignment(pinCircle, VPos.TOP);
				break;

			}	
			deviceName.setText(viewModel.getDeviceInfo().getDevName());
			deviceName.textFillProperty().bind(viewModel.deviceNumberColorProperty());
			// Font size is 4% of the inner body width, so the text scales with pin count.
			deviceName.setFont(Font.font(null, FontWeight.BOLD, innerRect.getWidth()*0.04f));
			// With 12 rows the name covers rows 6 to 11, centered, and for 13 to 35 pins per side
			// it is pushed down one more row.
			GridPane.setRowIndex(deviceName,qfpModel.getRows()/2);         
			GridPane.setRowSpan(deviceName, qfpModel.getRows()/2);
			GridPane.setValignment(deviceName, VPos.CENTER);
			GridPane.setColumnIndex(deviceName,2);
			GridPane.setColumnSpan(deviceName,qfpModel.getColumns());
			GridPane.setHalignment(deviceName, HPos.CENTER);
			
			//to fix label position
			if(maxHVpinCnt>12 && maxHVpinCnt<=35) {
				deviceName.setTranslateY(rowWeight);
			}
			partName.setText(viewModel.getDeviceInfo().getDevPartNum());
			partName.textFillProperty().bind(viewModel.partNumberColorProperty());
			partName.setFont(Font.font(null, FontWeight.BOLD, innerRect.getWidth()*0.04f));
			// The cast to double keeps rows/2 from being truncated; with 40 rows the part number
			// moves down 5 row heights.
			if(maxHVpinCnt>35) {
				partName.setTranslateY((double)rowWeight*qfpModel.getRows()/2.0*0.25);
			} else if(maxHVpinCnt>12) {
				partName.setTranslateY(rowWeight*3);
			}else {
				partName.setTranslateY(rowWeight*1);
			}
			GridPane.setRowIndex(partName,qfpModel.getRows()/2);
			GridPane.setRowSpan(partName, qfpModel.getRows()/2);
			GridPane.setColumnIndex(partName, 2);
			GridPane.setColumnSpan(partName,qfpModel.getColumns());
			GridPane.setHalignment(partName, HPos.CENTER);
			logoVB.setImage(JFXImagePool.getImage("resources/ui/VelratorLogo.png"));
			// The logo is fitted to 60% of the inner body in each direction.
			logoVB.setFitHeight(innerRect.getHeight() * 0.6f);
			logoVB.setFitWidth(innerRect.getWidth() * 0.6f);
			// Above 35 pins per side the row is (int)(rows/2 - rows/4), so 40 rows gives row 10;
			// otherwise it is rows/2-2, so 12 rows gives row 4.
			if(maxHVpinCnt>35) {
				GridPane.setRowIndex(logoVB, (int)((qfpModel.getRows()/2.0)-(qfpModel.getRows()/2.0*0.5)));
			} else if(maxHVpinCnt>12) {
				GridPane.setRowIndex(logoVB, qfpModel.getRows()/2-2);
			}else {
				GridPane.setRowIndex(logoVB, qfpModel.getRows()/2-2);
			}
			GridPane.setColumnIndex(logoVB, 2);
			GridPane.setRowSpan(logoVB, qfpModel.getRows()/2);
			GridPane.setColumnSpan(logoVB, qfpModel.getColumns());
			GridPane.setHalignment(logoVB, HPos.CENTER);
		}
    }
    
    /**
     * Returns the lowest numeric pin name on one side, or 0 when that side has no pins; it is the
     * starting index for the upward-counting left and bottom loops.
     */
    private int getMinPinNumber(EnumPinLocation loc, QfpPackageViewModel qfpModel) {
        return QfpDeviceInfo.class.cast(qfpModel.getDeviceInfo())
            .pinsByLocation()
            .getOrDefault(loc, Collections.emptySet())
            .stream()
            .mapToInt(Integer::parseInt)
            .min()
            .orElse(0);
    }
    
    /**
     * Returns the highest numeric pin name on one side, or 0 when that side is empty; it is the
     * starting index for the downward-counting right and top loops.
     */
    private int getMaxPinNumber(EnumPinLocation loc, QfpPackageViewModel qfpModel) {
        return QfpDeviceInfo.class.cast(qfpModel.getDeviceInfo())
                .pinsByLocation()
                .getOrDefault(loc, Collections.emptySet())
                .stream()
                .mapToInt(Integer::parseInt)
                .max()
                .orElse(0);
    }

}
