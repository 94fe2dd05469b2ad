/*
 * Tracks the selection and pin problems of one combo item, identified by id. Setting the selection
 * notifies the pin conflict checker if one was given. Every change to the problem set goes through
 * the ProblemContainer and then calls the error updater, asking for a full update when a REF_PIN
 * problem is involved. getHighestSeverity reduces the current problems to one number.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

import com.velrator.tools.pinconfigurator.pinfunc.problem.ProblemContainer;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

import java.util.Set;

public class FuncComboItemSetting {

    private String id;
    private boolean isSelected;
    private ProblemContainer problemContainer;
    /**
     * May be null; setSelected then skips the notification.
     */
    private IPinConflictProblemChecking pinConflictChecker;
    private IErrorUpdate errorUpdater;
    /**
     * Starting value for getHighestSeverity, returned when no problem has a higher severity.
     */
    public static final int NO_PROBLEM = -2;

    public FuncComboItemSetting(String id, IPinConflictProblemChecking pinConflictChecker, IErrorUpdate errorUpdater) {
        this.id = id;
        this.problemContainer = new ProblemContainer();
        this.pinConflictChecker = pinConflictChecker;
        this.errorUpdater = errorUpdater;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The checker runs after the field is set, so it sees the new state; it also runs when the
     * value does not change.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (pinConflictChecker != null) {
            pinConflictChecker.pinConflictUpdate();
        }
    }

    public ProblemContainer getProblemContainer() {
        return problemContainer;
    }

    public boolean isError() {
        return problemContainer.isError();
    }

    public Set<EnumErrorType> getPinProblems() {
        return problemContainer.getPinProblems();
    }

    public void addPinProblem(EnumErrorType errorType) {
        // A REF_PIN problem asks the updater to refresh all errors; any other type passes false.
        boolean updateAllError = errorType.equals(EnumErrorType.REF_PIN) ? true : false;
        problemContainer.addPinProblem(errorType);
        errorUpdater.updateError(updateAllError);
    }

    public void addAllPinProblem(Set<EnumErrorType> pinProblems) {
        boolean updateAllError = pinProblems.contains(EnumErrorType.REF_PIN) ? true : false;
        problemContainer.addAllPinProblem(pinProblems);
        errorUpdater.updateError(updateAllError);
    }

    public void removePinProblem(EnumErrorType errorType) {
        boolean updateAllError = errorType.equals(EnumErrorType.REF_PIN) ? true : false;
        problemContainer.removePinProblem(errorType);
        errorUpdater.updateError(updateAllError);
    }

    public void removeAllPinProblem(Set<EnumErrorType> pinProblems) {
        boolean updateAllError = pinProblems.contains(EnumErrorType.REF_PIN) ? true : false;
        problemContainer.removeAllPinProblem(pinProblems);
        errorUpdater.updateError(updateAllError);
    }

    public void clearPinProblems() {
        // The flag is read before clearing, since afterwards the set can no longer show whether
        // REF_PIN was present.
        boolean updateAllError = problemContainer.getPinProblems().contains(EnumErrorType.REF_PIN) ? true : false;
        problemContainer.clearPinProblems();
        errorUpdater.updateError(updateAllError);
    }

    /**
     * Example: problems with severities 1 and 3 give 3; an empty set gives NO_PROBLEM.
     */
    public int getHighestSeverity() {
        int highest = FuncComboItemSetting.NO_PROBLEM;
        for (EnumErrorType error : problemContainer.getPinProblems()) {
            if (error.getSeverity() > highest) {
                highest = error.getSeverity();
            }
        }
        return highest;
    }

}
