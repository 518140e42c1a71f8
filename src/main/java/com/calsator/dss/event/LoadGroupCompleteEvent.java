package com.calsator.dss.event;

/**
 * Posted on the default EventBus when GroupHelper has loaded the organisation tree.
 */
public class LoadGroupCompleteEvent {
}
