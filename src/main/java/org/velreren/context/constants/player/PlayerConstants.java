/*
 * Screen states for the player, holding one default value.
 */
package org.velreren.context.constants.player;

public class PlayerConstants {

    public enum SCREEN_STATUS {
        SCREEN_DEFAULT
    }
}
