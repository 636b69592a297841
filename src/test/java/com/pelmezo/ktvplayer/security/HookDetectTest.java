package com.pelmezo.ktvplayer.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import signature.SignatureUtils;

/** The security self-check: a clean run passes, each planted sign of tampering is flagged. */
@RunWith(RobolectricTestRunner.class)
public class HookDetectTest {

    private Context context;
    private String signature;

    @Before
    public void plantSigningCertificate() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        app.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02})};
        shadowOf(context.getPackageManager()).installPackage(app);
        ShadowBuild.setTags("release-keys");
        signature = SignatureUtils.getSignature(context);
    }

    @Test
    public void cleanRunPasses() {
        HookDetect.DetectResult result = new HookDetect(context).runFullCheck(signature.toUpperCase());
        assertTrue(result.signatureMatched);
        assertFalse(result.suDetected);
        assertFalse(result.flagged);
    }

    @Test
    public void plantedSignsAreFlagged() {
        ShadowBuild.setTags("test-keys");
        HookDetect.DetectResult tags = new HookDetect(context).runFullCheck(signature);
        assertTrue(tags.substrateDetected);
        assertTrue(tags.flagged);
        ShadowBuild.setTags("release-keys");

        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        shadowOf(context.getPackageManager()).installPackage(xposed);
        HookDetect.DetectResult hook = new HookDetect(context).runFullCheck(signature);
        assertTrue(hook.hookingPackageDetected);
        assertTrue(hook.flagged);
        shadowOf(context.getPackageManager()).deletePackage(xposed.packageName);

        HookDetect.DetectResult resigned = new HookDetect(context).runFullCheck("0".repeat(64));
        assertFalse(resigned.signatureMatched);
        assertTrue(resigned.flagged);
    }
}
