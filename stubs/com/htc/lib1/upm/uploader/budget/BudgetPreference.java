/*
 * Stand-in for the usage-profile uploader's budget preference store (com.htc.lib1.upm.uploader.budget),
 * which no registry serves. The flow counters in budget.flow are handed one at construction and
 * keep it; none of them calls anything on it yet, so it has no members.
 */
package com.htc.lib1.upm.uploader.budget;

public class BudgetPreference {
}
