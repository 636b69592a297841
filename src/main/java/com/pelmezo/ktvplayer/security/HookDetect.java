/*
 * Runs a set of independent checks on the app's own process, package, device build and signature,
 * and folds them into one result. The Java checks read the installed package list, /proc entries,
 * build tags, debug flags and the signing hash. Three native methods come from a library loaded
 * once when the class initialises. runFullCheck is the single entry point: it runs the checks in a
 * fixed order, stores each answer in its own DetectResult field, and sets flagged when any of them
 * signals risk. Most probes swallow their own exceptions and answer false, so a failing probe
 * reads as "not detected".
 */
package com.pelmezo.ktvplayer.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import rasp.RaspChecker;

import signature.SignatureUtils;

/**
 * HookDetect: 独立返回每项检测结果
 * 各项 Java 层检测大多在内部 try/catch，不向上层抛出异常
 */
public class HookDetect {
    /**
     * Application context set in the constructor and shared by every check that needs the package
     * manager, content resolver or application info.
     */
    private Context appContext;

    /**
     * 检测结果封装（每项独立）
     */
    public static class DetectResult {
        public boolean confirmedTampered = false;      // 应用可调试
        public boolean debuggerAttached = false;       // Java 层 Debugger
        public boolean xposedDetected = false;         // 不在检测中赋值，仅参与风险判断
        public boolean substrateDetected = false;      // build tags 命中
        public boolean hookingPackageDetected = false; // 已安装的 hook 包
        public boolean fridaDetected = false;          // 注意：我们把 gum 判为相关触发项
        public boolean suDetected = false;             // 进程命令名命中
        /**
         * Starts true, unlike the other fields, because false (a mismatch) is the value that marks
         * risk.
         */
        public boolean signatureMatched = true;
        public boolean ptraceTraced = false;
        public boolean nativeFridaFiles = false;
        public boolean nativeFridaMaps = false;
        /**
         * Set only by runFullCheck, as the OR of every other risk field.
         */
        public boolean flagged = false;                // 综合判断是否发现风险
        public boolean rasp_block = false;     // 外部检测模块的拦截结果
    }

    static {
        try {
            // If loading fails the class still initialises; each native method then throws
            // UnsatisfiedLinkError when called, which runFullCheck catches.
            System.loadLibrary("native_detect");
        } catch (Throwable t) {
            Log.w("HookDetect", "loadLibrary failed", t);
        }
    }

    public HookDetect(Context ctx) {
        this.appContext = ctx.getApplicationContext();
    }

    // ================= native functions =================
    public native boolean nativeIsPtraceTraced();
    public native boolean nativeCheckFridaFiles();
    public native boolean nativeCheckMapsForSuspicious();

    // ================= Java-level checks =================

    /**
     * 已安装包检测：若列表中包包含 hook 包名，视作相关触发（hookingPackageDetected=true）
     * 注意：仅检测，不做日志
     */
    public boolean checkInstalledHookPackages() {
        // Matched with contains rather than equals, so an installed package whose name merely
        // includes one of these strings, for example with an added suffix, also counts.
        String[] hookPkgs = {
                "de.robv.android.xposed.installer",    // Xposed
                "com.saurik.substrate",                // Substrate
                "com.topjohnwu.magisk",                // Magisk
                "com.frida.server",                    // Frida
                "re.frida.server",                     // Frida
                "com.ramdroid.app"                    // Ramdroid
        };
        try {
            PackageManager pm = appContext.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                String p = pi.packageName;
                for (String hp : hookPkgs) {
                    if (p != null && p.contains(hp)) return true;
                }
            }
        } catch (Throwable ignored) {}
        // Reached when no name matches or when the package query threw.
        return false;
    }

    /**
     * /proc/self/maps 检测常见注入片段，命中时返回 true
     */
    public boolean checkProcMapsForSuspicious() {
        BufferedReader br = null;
        try {
            // Each line describes one memory mapping of this process, including the path of any
            // mapped file.
            br = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lower-casing makes the substring tests case-insensitive; any mapping line
                // containing one of the tokens counts, even as part of a longer word.
                String l = line.toLowerCase();
                if (l.contains("frida") || l.contains("gum") || l.contains("substrate") || l.contains("xposed")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            // An unreadable maps file is treated as no finding.
            return false;
        } finally {
            // Runs on every exit, including the early return true, so the reader is closed in each
            // case.
            try { if (br != null) br.close(); } catch (Throwable ignored) {}
        }
    }

    /**
     * 进程命令名检测，只扫描 /proc/* 且可读文件（跳过不可读），仅在发现可疑命令名才返回 true
     */
    public boolean checkProcessesForSuspiciousNames() {
        try {
            File procDir = new File("/proc");
            // Keeps only directories whose names are all digits, i.e. process IDs.
            File[] procFiles = procDir.listFiles((File f) -> {
                return f.isDirectory() && f.getName().matches("\\d+");
            });
            // listFiles gives null when /proc cannot be listed.
            if (procFiles == null) return false;
            for (File pid : procFiles) {
                File cmd = new File(pid, "cmdline");
                if (!cmd.canRead()) continue; // 忽略不可读
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(cmd));
                    // cmdline separates arguments with NUL bytes and has no newline, so one
                    // readLine usually returns the whole command line.
                    String content = br.readLine();
                    // An empty cmdline gives null; continue still runs the finally block below.
                    if (content == null) continue;
                    String l = content.toLowerCase();
                    // The first NUL-separated field is the program path; the regex needs the whole
                    // field to be su or end in /su, so /system/xbin/su matches but /bin/sudo does
                    // not.
                    if (l.contains("frida") || l.contains("gdbserver") || l.split("\0")[0].matches("(.*/)?su")) return true;
                } catch (Throwable ignored) {
                } finally {
                    try { if (br != null) br.close(); } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * 计算并比对 APK 签名（若传入 target）
     */
    public boolean checkSignature(String targetSHA256) {
        // No try/catch here, so an exception from SignatureUtils reaches the caller, including
        // runFullCheck.
        String current = SignatureUtils.getSignature(appContext);
        // A null target always gives false, i.e. a mismatch; the comparison ignores the letter
        // case of hex digits.
        return targetSHA256 != null && targetSHA256.equalsIgnoreCase(current);
    }

    /**
     * ADB 检测
     */
    public boolean isAdbEnabled() {
        try {
            // A missing setting defaults to 0, read as disabled.
            int v = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            return v > 0;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * 是否可调试（ApplicationInfo.FLAG_DEBUGGABLE）
     */
    public boolean isAppDebuggable() {
        try {
            ApplicationInfo ai = appContext.getApplicationInfo();
            return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Debugger 检测（Java Debug）
     */
    public boolean isDebuggerAttached() {
        try {
            // waitingForDebugger is true while the app is paused waiting for a debugger that has
            // not yet attached.
            return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
        } catch (Throwable ignored) {}
        return false;
    }

    // ================= 聚合检测（不做上报，仅返回 DetectResult） =================

    /**
     * 运行全部检测，返回 DetectResult（不做上报）
     * 外部调用者决定是否单独上报/打印
     */
    public DetectResult runFullCheck(String expectedSignatureSHA256) {
        DetectResult r = new DetectResult();

        // Runs first and outside any try/catch, so an exception here aborts the whole check and no
        // result is returned.
        r.rasp_block = new RaspChecker(appContext).isBlocked();

        // Field names differ from what they receive: confirmedTampered holds the debuggable flag
        // and substrateDetected the build-tag result, so read the method on the right, not the
        // field name.
        r.confirmedTampered = isAppDebuggable();            // 可调试
        r.debuggerAttached = isDebuggerAttached();          // Java 层 Debugger
        r.substrateDetected = checkBuildTags();             // build tags
        r.hookingPackageDetected = checkInstalledHookPackages();    // 已安装的 hook 包（相关触发）
        r.fridaDetected = checkProcMapsForSuspicious();     // 我们把 maps 命中归为相关触发（gum 或 frida）
        r.suDetected = checkProcessesForSuspiciousNames(); // 进程命令名
        // A null expected hash makes this false, which alone flags the result.
        r.signatureMatched = checkSignature(expectedSignatureSHA256); // 签名是否匹配
        // Native checks （若 native 不存在，call 会抛 UnsatisfiedLinkError -> 捕获）
        try { r.ptraceTraced = nativeIsPtraceTraced(); } catch (Throwable ignored) { r.ptraceTraced = false; }
        try { r.nativeFridaFiles = nativeCheckFridaFiles(); } catch (Throwable ignored) { r.nativeFridaFiles = false; }
        try { r.nativeFridaMaps = nativeCheckMapsForSuspicious(); } catch (Throwable ignored) { r.nativeFridaMaps = false; }

        // 最终是否作为“发现风险”的判断（策略集中在这里）
        boolean flagged = false;
        // Any single risk field is enough and the test order does not matter; for example, a
        // signature mismatch with every other field false still gives flagged true.
        if (r.rasp_block) flagged = true;
        if (r.confirmedTampered) flagged = true;
        if (r.debuggerAttached) flagged = true;
        if (r.xposedDetected) flagged = true;
        if (r.substrateDetected) flagged = true;
        if (r.hookingPackageDetected) flagged = true;
        if (r.fridaDetected) flagged = true;
        if (r.suDetected) flagged = true;
        if (!r.signatureMatched) flagged = true;
        if (r.ptraceTraced) flagged = true;
        if (r.nativeFridaFiles) flagged = true;
        if (r.nativeFridaMaps) flagged = true;

        r.flagged = flagged;
        return r;
    }

    /**
     * Build tags check
     */
    public boolean checkBuildTags() {
        try {
            String tags = Build.TAGS;
            // Tags containing test-keys or dev-keys mean the build was not signed with release
            // keys; null tags count as no finding.
            return tags != null && (tags.contains("test-keys") || tags.contains("dev-keys"));
        } catch (Throwable ignored) {}
        return false;
    }
}
