/*
 * Specializes Flow by handing the caller's BudgetPreference and the fixed name
 * "MobileTotalAppUsage" to its constructor.
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public class MobileFlowTotal extends Flow {    
    public MobileFlowTotal(BudgetPreference budgetPreference) {
        super(budgetPreference, "MobileTotalAppUsage");
    }
    
    /**
     * Constant tag, spelled the same as the class name here.
     */
    @Override
    public String getTAG() {
        return "MobileFlowTotal";
    }
}
