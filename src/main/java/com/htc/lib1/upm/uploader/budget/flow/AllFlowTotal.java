/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name "AllTotalAppUsage"
 * to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class AllFlowTotal extends Flow {    
    public AllFlowTotal(BudgetPreference budgetPreference) {
        super(budgetPreference, "AllTotalAppUsage");
    }
    
    /**
     * Constant tag, spelled the same as the class name.
     */
    @Override
    public String getTAG() {
        return "AllFlowTotal";
    }
}
