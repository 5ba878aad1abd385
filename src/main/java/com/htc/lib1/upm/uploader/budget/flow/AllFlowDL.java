/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "AllDlAppUsage" to
 * its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class AllFlowDL extends Flow {
    public AllFlowDL(BudgetPreference budgetPreference) {
        super(budgetPreference, "AllDlAppUsage");
    }

    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "AllFlowDL";
    }
}
