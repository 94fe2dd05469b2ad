/*
 * Callback a combo item setting invokes after its selection is set.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

interface IPinConflictProblemChecking {

    void pinConflictUpdate();

}
