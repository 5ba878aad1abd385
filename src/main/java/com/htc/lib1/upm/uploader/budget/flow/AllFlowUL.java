/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "AllUlAppUsage" to
 * its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class AllFlowUL extends Flow {
    public AllFlowUL(BudgetPreference budgetPreference) {
        super(budgetPreference, "AllUlAppUsage");
    }

    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "AllFlowUL";
    }
}
