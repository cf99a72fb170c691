/*
 * Empty class with no fields or methods of its own.
 */
package com.telralor.game.account2;

public class ExtraInfo {
}
