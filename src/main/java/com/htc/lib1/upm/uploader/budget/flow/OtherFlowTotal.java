/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name
 * "OtherTotalAppUsage" to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class OtherFlowTotal extends Flow {    
    public OtherFlowTotal(BudgetPreference budgetPreference) {
        super(budgetPreference, "OtherTotalAppUsage");
    }
    
    /**
     * Constant tag, spelled the same as the class name here.
     */
    @Override
    public String getTAG() {
        return "OtherFlowTotal";
    }
}
