package testsupport;

import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import mediastore.MediaProviderStub;

/** Gives the test's phone a mounted external storage with free space and the media store stand-in. */
public final class MediaStoreSetup {

    private MediaStoreSetup() {
    }

    public static MediaProviderStub install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2^20 blocks with 2^18 free and available: room for the test images, unlike the two
        // blocks of the full-disk test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        return Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
    }
}
