/*
 * Immutable event object that carries one peer id string set at construction.
 */
package com.eltera.buzzi.event;

public class MultiCommandEvent {
    public final String peerId;
    public MultiCommandEvent(String peerId) {
        this.peerId = peerId;
    }
}
