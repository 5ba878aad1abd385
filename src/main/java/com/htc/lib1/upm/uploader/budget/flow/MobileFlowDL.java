/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "MobileDlAppUsage"
 * to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class MobileFlowDL extends Flow {
    public MobileFlowDL(BudgetPreference budgetPreference) {
        super(budgetPreference, "MobileDlAppUsage");
    }

    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "MobileFlowDL";
    }
}
