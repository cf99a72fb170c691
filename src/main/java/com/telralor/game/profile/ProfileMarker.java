/*
 * Declares an empty class with no fields and no methods.
 */
package com.telralor.game.profile;

public class ProfileMarker {
}
