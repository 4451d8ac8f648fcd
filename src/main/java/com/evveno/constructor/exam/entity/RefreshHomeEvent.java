/*
 * An empty type with no fields or methods of its own.
 */
package com.evveno.constructor.exam.entity;

public final class RefreshHomeEvent {
}
