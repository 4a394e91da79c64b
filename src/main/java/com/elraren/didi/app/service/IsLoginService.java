/*
 * A started service with no behavior of its own; onBind returns null, so clients cannot bind to
 * it.
 */
package com.elraren.didi.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录验证的服务（由BaseActivity.startLoginService/stopLoginService启动和停止）
 */
public class IsLoginService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
