package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.model.info.QfpDeviceInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import java.util.Collection;

import javafx.beans.property.SimpleObjectProperty;

/**
 * View model for a QFP package. It holds the pin counts of each side, the
 * grid size and the package pin models.
 */
public class QfpPackageViewModel extends PackageViewModel
{
    public static final int COLUMN_WIDTH = 26;

    public static final int ROW_HEIGHT = 26;

    private int leftPinCnt;
    private int rightPinCnt;
    private int topPinCnt;
    private int bottomPinCnt;
    private int rows = 0;
    private int columns = 0;

    /**
     * The label property and listener are set up first, the pin models are filled next, and
     * updatePackage runs last on that filled state.
     */
    public QfpPackageViewModel( ModelWrapper modelWrapper )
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
        // Throws ClassCastException if the device info is not a QfpDeviceInfo.
        QfpDeviceInfo dvcInfo = ( QfpDeviceInfo )getDeviceInfo();

        // With no device info, every count stays zero and no pin models are made.
        if ( dvcInfo == null ) {
            return;
        }

        // Set pin count
        leftPinCnt   = dvcInfo.getPinCntLeft();
        rightPinCnt  = dvcInfo.getPinCntRight();
        topPinCnt    = dvcInfo.getPinCntTop();
        bottomPinCnt = dvcInfo.getPinCntBottom();

        // The grid spans the longer of two opposite sides, e.g. top 20 and bottom 18 give 20
        // columns.
        rows    = Math.max(leftPinCnt,    rightPinCnt);
        columns = Math.max(topPinCnt,     bottomPinCnt);

        // A package with pins on only two sides gets a square grid by copying the other dimension;
        // when both are zero, both stay zero.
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
}
