package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktv.CommandDispatcher;
import com.pelmezo.ktv.VgaDisplayConfig;
import com.pelmezo.ktv.TvDisplayConfig;
import com.pelmezo.ktv.thunderextension.tvlayer.draw.model.BitmapBean;
import com.pelmezo.ktv.thunderextension.tvlayer.draw.model.ImageBean;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OperateCodeManagerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The pictures a layer draws: where, and how large the bitmap is. */
    private static List<String> drawn(View layer) {
        List<String> drawn = new ArrayList<>();
        layer.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + dst.toShortString());
            }
        });
        return drawn;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void entryFromTheHostIsShownOnItsLayerForItsTimeThenCompletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommandDispatcher.getInstance().init(context, new TvDisplayConfig(), new VgaDisplayConfig());
        OperateCodeManager.setDisabled(false);
        OperateCodeConfig.getInstance().setQrCodeEnabled(true);
        OperateCodeManager manager = new OperateCodeManager(context);

        manager.showCode();
        await(() -> ShadowDialog.getLatestDialog() != null
                && !drawn(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("WX_QRCODE")).isEmpty());
        View layer = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("WX_QRCODE");
        // the picture at its place (operatecode.json: 100,80; 200x120), the QR code at the picture's offset 40,4
        assertEquals(List.of("200x120 at [100.0,80.0][300.0,200.0]", "112x112 at [140.0,84.0][252.0,196.0]"), drawn(layer));
        assertEquals(OperateCodeManager.STATE_FETCHED, manager.state);

        // after its showTime (5 s) the layer is hidden and the completion listener fetches the next list,
        // which waits for the switch interval now that showing at once is off
        OperateCodeConfig.getInstance().setQrCodeEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> manager.state == OperateCodeManager.STATE_IDLE && manager.operateCodeEntity != null
                && manager.operateCodeEntity.getList().size() == 1);
        assertEquals(List.of(), drawn(layer));
    }

    @Test
    public void pictureWhoseMaskDidNotLoadIsDrawnWithoutIt() {
        PictureInfo info = new PictureInfo();
        info.x = 100;
        info.y = 80;
        info.w = 200;
        info.h = 120;
        info.path = new StoreSource("/bg.png");
        info.mask = new StoreSource("/mask.png");
        BitmapBean bean = new BitmapBean(info, null);
        bean.imageMap = new HashMap<>();
        bean.imageMap.put("/bg.png", new ImageBean<>(ImageBean.FORMAT_BITMAP, Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)));

        List<String> drawn = new ArrayList<>();
        bean.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + dst.toShortString());
            }
        });
        assertEquals(List.of("200x120 at [100.0,80.0][300.0,200.0]"), drawn);
    }
}
