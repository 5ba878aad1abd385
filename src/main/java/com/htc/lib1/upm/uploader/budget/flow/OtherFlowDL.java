/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "OtherDlAppUsage"
 * to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class OtherFlowDL extends Flow {
    public OtherFlowDL(BudgetPreference budgetPreference) {
        super(budgetPreference, "OtherDlAppUsage");
    }

    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "OtherFlowDL";
    }
}
