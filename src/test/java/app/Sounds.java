package app;

import android.content.res.AssetFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Lets every MediaPlayer source play under Robolectric, and keeps the sources in order. */
final class Sounds {
    static final List<DataSource> played = new ArrayList<>();

    static void install() {
        played.clear();
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** A sound as MediaPlayer.create sets it under Robolectric. */
    static DataSource raw(int resId) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + resId);
    }

    /** A sound set by its file descriptor and offset. */
    static DataSource fd(int resId) {
        return DataSource.toDataSource("raw@" + open(resId).getStartOffset());
    }

    private static AssetFileDescriptor open(int resId) {
        return RuntimeEnvironment.getApplication().getResources().openRawResourceFd(resId);
    }

    static DataSource last() {
        return played.get(played.size() - 1);
    }
}
