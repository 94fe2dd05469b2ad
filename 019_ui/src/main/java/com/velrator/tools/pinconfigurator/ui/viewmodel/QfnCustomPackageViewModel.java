package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.model.info.QfnCustomDeviceInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import java.util.Collection;

import javafx.beans.property.SimpleObjectProperty;

/**
 * View model for a custom QFN package. It holds the pin counts of each side,
 * the grid size including the center pins, and the package pin models.
 */
public class QfnCustomPackageViewModel extends PackageViewModel
{
    public static final int COLUMN_WIDTH = 26;

    public static final int ROW_HEIGHT = 26;

    private int leftPinCnt;
    private int rightPinCnt;
    private int topPinCnt;
    private int bottomPinCnt;
    private int rows = 0;
    private int columns = 0;
    private int centerRows = 0;
    private int centerCols = 0;

    /**
     * The order matters: setDefaultView installs the label property and its listener,
     * createViewModel reads the device info and fills the pin models, and updatePackage runs last
     * on that filled state.
     */
    public QfnCustomPackageViewModel( ModelWrapper modelWrapper )
    {
        super( modelWrapper );
        setDefaultView();
        createViewModel();
        updatePackage();
    }

    /**
     * Set Pin label view to "ASSIGNED_FUNCTION"
     */
    private void setDefaultView()
    {
        activePinLabelView = new SimpleObjectProperty<PinLabelView>( PinLabelView.ASSIGNED_FUNCTION );
        // The listener pushes a new label view only to pin models present when the value changes;
        // models created later are not given the current value by this listener.
        activePinLabelView.addListener( ( observable, oldValue, newValue ) -> pkgPinModels.values().forEach( pinModel -> pinModel.pinLabelViewProperty()
                                                                                                                                  .set( newValue ) ) );
    }

    private void createViewModel()
    {
        // Throws ClassCastException if the device info is not a QfnCustomDeviceInfo.
        QfnCustomDeviceInfo dvcInfo = ( QfnCustomDeviceInfo )getDeviceInfo();

        // With no device info, every count stays zero and no pin models are made.
        if ( dvcInfo == null ) {
            return;
        }

        // Set pin count
        leftPinCnt   = dvcInfo.getPinWithPadCntLeft();
        rightPinCnt  = dvcInfo.getPinWithPadCntRight();
        topPinCnt    = dvcInfo.getPinWithPadCntTop();
        bottomPinCnt = dvcInfo.getPinWithPadCntBottom();

        // The grid spans the longer of two opposite sides, e.g. left 12 and right 10 give 12 rows.
        rows    = Math.max(leftPinCnt,    rightPinCnt);
        columns = Math.max(topPinCnt,     bottomPinCnt);

        // Needs at least one center pin, since an empty map makes getAsInt throw
        // NoSuchElementException. The result is the largest row value, e.g. center pins in rows 1
        // to 3 give 3.
        centerRows = dvcInfo.getCenterPins().values().stream().mapToInt(v->v.getRow()).max().getAsInt();
        centerCols = dvcInfo.getCenterPins().values().stream().mapToInt(v->v.getCol()).max().getAsInt();
        // A package with pins on only two sides gets a square grid by copying the other dimension;
        // when both are zero, both stay zero. The center values are not affected.
        if ( columns == 0 ) {
            columns = rows;
        } else if ( rows == 0 ) {
            rows = columns;
        }

        // Make package pin models
        dvcInfo.pinsByLocation().values().stream().flatMap(Collection::stream).forEach( pinNum -> {
            AbstractPackagePinModel pinModel = new QfpPinModel( allocator,
                                                                pinNum,
                                                                pinNum,
                                                                categoryViews.getDefaultView() );
            pkgPinModels.put( pinNum, pinModel );
		} );
    }

    /**
     * Get the pin count of left side
     * @return -Pin count of Left side
     */
    public int getLeftPinCnt() {
        return leftPinCnt;
    }

    /**
     * Get the pin count of Right side
     * @return -Pin count of Right side
     */
    public int getRightPinCnt() {
        return rightPinCnt;
    }

    /**
     * Get the pin count of Top side
     * @return -Pin count of Top side
     */
    public int getTopPinCnt() {
        return topPinCnt;
    }

    /**
     * Get the pin count of Bottom side
     * @return -Pin count of Bottom side
     */
    public int getBottomPinCnt() {
        return bottomPinCnt;
    }

    /**
     * Get the number of rows
     * @return number of rows
     */
    public int getRows() {
        return rows;
    }

    /**
     * Get the number of columns
     * @return number of columns
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Get the number of center rows
     * @return number of center rows
     */
    public int getCenterRows() {
        return centerRows;
    }

    /**
     * Get the number of center columns
     * @return number of center columns
     */
    public int getCenterColumns() {
        return centerCols;
    }
}
