/*
 * Builds Android media players from a Context through one static factory method.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class MediaPlayerFactory {

    public static MediaPlayer createMediaPlayer(Context context) {

        // Each call constructs a new player, so nothing is cached or shared.
        return new MediaPlayer(context);
    }

}
