package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.model.info.QfpDeviceInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import java.util.Collection;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Grid layout for QFP packages, with pins arranged along the four sides.
 */
public class QfpPackageViewModel extends PackageViewModel {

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

  public QfpPackageViewModel(final ModelWrapper modelWrapper) {
    super(modelWrapper);
    setDefaultView();
    // Order matters: the label view is replaced before the pin models exist, and updatePackage
    // runs last.
    createViewModel();
    updatePackage();
  }

  private void setDefaultView() {
    // Replaces the base property with ASSIGNED_FUNCTION as default, so the pin-model listener is
    // registered again.
    this.activePinLabelView = new SimpleObjectProperty<PinLabelView>(PinLabelView.ASSIGNED_FUNCTION);
    this.activePinLabelView.addListener((observable, oldVal, newVal) -> {
      pkgPinModels.values().forEach(pinModel -> pinModel.pinLabelViewProperty().set(newVal));
    });
  }

  private void createViewModel() {

    final QfpDeviceInfo dvcInfo = (QfpDeviceInfo) getDeviceInfo();

    // Without device info, all counts stay 0 and no pin models are created.
    if(dvcInfo == null) {
      return;
    }

    // Get pins count for each side
    this.leftPinCnt = dvcInfo.getPinCntLeft();
    this.rightPinCnt = dvcInfo.getPinCntRight();
    this.topPinCnt = dvcInfo.getPinCntTop();
    this.bottomPinCnt = dvcInfo.getPinCntBottom();
  
    // The grid is as tall as the longer of left and right, e.g. 16 and 14 give 16 rows.
    this.rows = Math.max(leftPinCnt, rightPinCnt);
    this.columns = Math.max(topPinCnt, bottomPinCnt);

    // A package with pins on only two sides gets a square grid; if both are 0, both stay 0.
    if (this.columns == 0) {
      this.columns = this.rows;
    } else if (this.rows == 0) {
      this.rows = this.columns;
    }

    // One model per pin number from every side; a repeated pin number keeps the last model.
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

}
