package com.welnemex.therma.events;

/**
 * An event posted on the EventBus.
 */
public interface BusEvent {
}
