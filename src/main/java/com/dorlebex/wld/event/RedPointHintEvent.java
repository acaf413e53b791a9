/*
 * Empty type with no fields; its class alone is the message.
 */
package com.dorlebex.wld.event;

public class RedPointHintEvent {
}
