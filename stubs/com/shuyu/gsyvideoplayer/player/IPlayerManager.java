// Stand-in for GSYVideoPlayer's decoder interface (com.shuyu.gsyvideoplayer is not served): the
// stand-in player decodes nothing, so a decoder is only chosen, never run.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
