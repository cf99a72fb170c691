package com.telralor.game.ui.user.player.gamerole;

/** The server picker of a mobile game; its servers come from the game's data file as well. */
public class MobileGameServerSelectFgt extends GameServerSelectFgt {
}
