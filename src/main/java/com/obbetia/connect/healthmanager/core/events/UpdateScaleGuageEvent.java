/*
 * Empty event type with no payload and no behaviour of its own.
 */
package com.obbetia.connect.healthmanager.core.events;

public class UpdateScaleGuageEvent {
}
