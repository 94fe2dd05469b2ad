/*
 * Callback a combo item setting invokes after its pin problems change.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

interface IErrorUpdate {

    void updateError(boolean updateAllError);

}
