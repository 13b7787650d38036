// Stand-in for dkplayer's PlayerFactory (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served
// here: plain stand-in; the type a player factory is passed as.
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory<P> {
}
