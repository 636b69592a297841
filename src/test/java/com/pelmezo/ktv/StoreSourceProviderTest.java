package com.pelmezo.ktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StoreSourceProviderTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static final String URL = "https://m.vendor-a.example/operatecode/promo_bg.png";

    private static List<Source> load(SourceProvider provider) {
        PictureInfo picture = new PictureInfo();
        picture.path = new StoreSource(URL);
        return provider.getSource(picture).toList().blockingGet();
    }

    @Test
    public void pictureLoadsIntoTheCacheAndIsServedFromItOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cache = folder.newFolder("pictures");
        DiskCacheSetup.init(cache.getPath(), 1 << 20, 1 << 19);
        SourceProvider provider = new StoreSourceProvider(new SourceLoaderFactory(new DiskCacheSetup(context)));
        File cached = new File(cache, "promo_bg.png");

        assertEquals(cached.getPath(), ((StoreSource) load(provider).get(0)).path);
        assertArrayEquals(Files.readAllBytes(Path.of(System.getProperty("standin.data"), "operatecode", "promo_bg.png")),
                Files.readAllBytes(cached.toPath()));

        standIns.close();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(cached.getPath(), ((StoreSource) load(provider).get(0)).path);
    }
}
