/*
 * Has no members, so an instance signals only through its type.
 */
package com.elraren.didi.app.bean;

public class BindEvent {
}
