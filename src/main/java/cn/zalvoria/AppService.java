/*
 * Does no work and allows no binding; returning START_STICKY asks the system to recreate the
 * service if its process is killed.
 */
package cn.zalvoria;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务：由 BootBroadcastReceiver 在开机、电量恢复和时钟广播时启动，保持应用进程存活
 */
public class AppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
