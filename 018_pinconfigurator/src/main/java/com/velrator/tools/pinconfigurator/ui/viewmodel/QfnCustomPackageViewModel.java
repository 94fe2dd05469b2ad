package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.model.info.QfnCustomDeviceInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import java.util.Collection;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Grid layout for QFN packages with custom centre pins; side counts include pads.
 */
public class QfnCustomPackageViewModel extends PackageViewModel {
  /** The Constant COLUMN_WIDTH. */
  public static final int COLUMN_WIDTH = 26;

  /** The Constant ROW_HEIGHT. */
  public static final int ROW_HEIGHT = 26;

  /** Left-side Pin Count */
  private int leftPinCnt;

  /** Right-side Pin Count */
  private int rightPinCnt;

  /** Top-side Pin Count */
  private int topPinCnt;

  /** Bottom-side Pin Count */
  private int bottomPinCnt;

  /** Row count of the entire grid */
  private int rows = 0;

  /** Column count of the entire grid */
  private int columns = 0;
  
  /** Row count of the center grid */
  private int centerRows = 0;
  
  /** Column count of the center grid */
  private int centerCols = 0;

  public QfnCustomPackageViewModel(final ModelWrapper modelWrapper) {
    super(modelWrapper);
    // Order matters: the label view is replaced before pin models exist, and updatePackage runs
    // last.
    setDefaultView();
    createViewModel();
    updatePackage();
  }

  private void setDefaultView() {
    // Replaces the base property with ASSIGNED_FUNCTION as default; listeners added to the base
    // property are lost, so this one is re-registered.
    this.activePinLabelView = new SimpleObjectProperty<PinLabelView>(PinLabelView.ASSIGNED_FUNCTION);
    this.activePinLabelView.addListener((observable, oldVal, newVal) -> {
      pkgPinModels.values().forEach(pinModel -> pinModel.pinLabelViewProperty().set(newVal));
    });
  }

  private void createViewModel() {

    final QfnCustomDeviceInfo dvcInfo = (QfnCustomDeviceInfo) getDeviceInfo();

    // Without device info, all counts stay 0 and no pin models are created.
    if(dvcInfo == null) {
      return;
    }

    // Get pins count for each side
    this.leftPinCnt = dvcInfo.getPinWithPadCntLeft();
    this.rightPinCnt = dvcInfo.getPinWithPadCntRight();
    this.topPinCnt = dvcInfo.getPinWithPadCntTop();
    this.bottomPinCnt = dvcInfo.getPinWithPadCntBottom();

    // The grid is as tall as the longer side, e.g. left 12 and right 10 give 12 rows.
    this.rows = Math.max(leftPinCnt, rightPinCnt);
    this.columns = Math.max(topPinCnt, bottomPinCnt);
    
    // Centre grid size is the largest row and column index among centre pins; an empty centre map
    // throws NoSuchElementException.
    this.centerRows = dvcInfo.getCenterPins().values().stream().mapToInt(v -> v.getRow()).max().getAsInt();
    this.centerCols = dvcInfo.getCenterPins().values().stream().mapToInt(v -> v.getCol()).max().getAsInt();

    // Pins on only two sides give a square grid, e.g. top and bottom 0 with 8 rows gives 8
    // columns; both 0 stays 0.
    if (this.columns == 0) {
      this.columns = this.rows;
    } else if (this.rows == 0) {
      this.rows = this.columns;
    }

    // One model per pin number across all locations; a repeated pin number keeps the last model.
    dvcInfo.pinsByLocation().values().stream()
      .flatMap(Collection::stream)
      .forEach(pinNum -> {
        final AbstractPackagePinModel pinModel = new QfpPinModel(allocator, pinNum, pinNum, categoryViews.getDefaultView());
        pkgPinModels.put(pinNum, pinModel);
      });
  }

  /**
   * Get the left pin count.
   *
   * @return The left pin count.
   */
  public int getLeftPinCnt() {
    return leftPinCnt;
  }

  /**
   * Get the right pin count.
   *
   * @return The right pin count.
   */
  public int getRightPinCnt() {
    return rightPinCnt;
  }

  /**
   * Get the top pin count.
   *
   * @return The top pin count.
   */
  public int getTopPinCnt() {
    return topPinCnt;
  }

  /**
   * Get the bottom pin count.
   *
   * @return The bottom pin count.
   */
  public int getBottomPinCnt() {
    return bottomPinCnt;
  }

  /**
   * Get the row count of the entire grid.
   *
   * @return the row count
   */
  public int getRows() {
    return rows;
  }

  /**
   * Get the column count of the entire grid.
   *
   * @return the column count
   */
  public int getColumns() {
    return columns;
  }
  
  /**
   * Get the row count of the center grid.
   *
   * @return the center row count
   */
  public int getCenterRows() {
    return centerRows;
  }

  /**
   * Get the column count of the center grid.
   *
   * @return the center column count
   */
  public int getCenterColumns() {
    return centerCols;
  }
}
