/*
 * Subclasses the inner RangeFilter and passes the given DialogManager as its enclosing instance,
 * so code outside DialogManager can construct one.
 */
package com.mt.sensablecare.feedback;

class BoundedRangeFilter extends DialogManager.RangeFilter {
    final DialogManager dialogManager;

    BoundedRangeFilter(DialogManager dialogManager, String minString, String maxString) {
        dialogManager.super(minString, maxString);
        this.dialogManager = dialogManager;
    }
}
