/*
 * Stand-in for the base class of the usage-profile uploader's data-flow counters
 * (com.htc.lib1.upm.uploader.budget.flow.Flow), which no registry serves. Each subclass passes the
 * budget preference store and its own fixed counter name, and names itself through getTAG().
 */
package com.htc.lib1.upm.uploader.budget.flow;

import com.htc.lib1.upm.uploader.budget.BudgetPreference;

public abstract class Flow {
    protected final BudgetPreference mBudgetPreference;
    protected final String mName;

    protected Flow(BudgetPreference budgetPreference, String name) {
        mBudgetPreference = budgetPreference;
        mName = name;
    }

    public abstract String getTAG();
}
