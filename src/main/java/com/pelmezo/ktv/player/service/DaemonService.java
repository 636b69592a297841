/*
 * Started, non-bindable service that starts the shared DaemonManager on creation and passes it the
 * MAC address carried in each start intent.
 */
package com.pelmezo.ktv.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmezo.android.stb.util.string.StringUtil;

/**
 * description：守护进程的服务类
 */

public class DaemonService extends Service
{
    private String macAddress;

    public DaemonService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is refused, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        DaemonManager.getInstance().start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The platform may pass a null intent when it restarts the service; an address rejected by
        // StringUtil.isNotNull leaves the manager's value unchanged.
        if (intent != null)
        {
            macAddress = intent.getStringExtra("macAddress");
            if (StringUtil.isNotNull(macAddress))
            {
                DaemonManager.getInstance().setMacAddress(macAddress);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
