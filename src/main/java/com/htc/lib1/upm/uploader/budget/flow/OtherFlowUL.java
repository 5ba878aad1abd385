/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "OtherUlAppUsage"
 * to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class OtherFlowUL extends Flow {
    public OtherFlowUL(BudgetPreference budgetPreference) {
        super(budgetPreference, "OtherUlAppUsage");
    }

    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "OtherFlowUL";
    }
}
