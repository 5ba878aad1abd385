/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "MobileUlAppUsage"
 * to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class MobileFlowUL extends Flow {
    public MobileFlowUL(BudgetPreference budgetPreference) {
        super(budgetPreference, "MobileUlAppUsage");
    }

    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "MobileFlowUL";
    }
}
