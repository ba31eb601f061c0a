/*
 * Immutable event object that carries one result string set at construction.
 */
package com.eltera.buzzi.event;

public class UpgradedFWResult {
    public final String result;
    public UpgradedFWResult(String result) {
        this.result = result;
    }
}
