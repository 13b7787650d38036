// Stand-in for dkplayer's IjkPlayer (com.github.dueeeke.dkplayer:player-ijk 3.2.x), not served here:
// plain stand-in, used by this app only as VideoView's type argument (there is no native decoder here).
package com.dueeeke.videoplayer.ijk;

public class IjkPlayer {
}
