/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.evveno.constructor.exam.loginAndVip.model;

public class UserEvent {
}
