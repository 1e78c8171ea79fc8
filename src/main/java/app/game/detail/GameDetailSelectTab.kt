/*
 * Value type that carries the type of the selected game-detail tab, which may be null.
 */
package app.game.detail

data class GameDetailSelectTab(val tabType: String?)
