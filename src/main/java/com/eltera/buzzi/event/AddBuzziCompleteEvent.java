/*
 * Immutable event object that carries one peer id string set at construction.
 */
package com.eltera.buzzi.event;

public class AddBuzziCompleteEvent {
    public final String peerId;
    public AddBuzziCompleteEvent (String peerId) {
        this.peerId = peerId;
    }
}
