/*
 * An empty class with no fields or methods.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

public class PullRefreshPlaceholder {

}
