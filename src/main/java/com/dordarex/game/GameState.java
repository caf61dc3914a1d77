package com.dordarex.game;

/**
 * The phases of a round, in the order GameManager walks through them.
 */
public enum GameState {
    WAITING,
    LOBBY,
    COUNTDOWN,
    GRACE_PERIOD,
    ACTIVE
}
