// Stand-in for dkplayer's IjkPlayerFactory (com.github.dueeeke.dkplayer:player-ijk 3.2.x), not served
// here: plain stand-in with only the members this app calls.
package com.dueeeke.videoplayer.ijk;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<IjkPlayer> {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
