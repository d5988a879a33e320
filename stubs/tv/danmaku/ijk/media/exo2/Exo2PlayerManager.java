// Stand-in for ijkplayer's ExoPlayer decoder (tv.danmaku.ijk is not served): a decoder is a
// renderer, so this only names the choice.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Empty here; the library's Exo2PlayerManager plays media through ExoPlayer.
 */
public class Exo2PlayerManager implements IPlayerManager {
}
