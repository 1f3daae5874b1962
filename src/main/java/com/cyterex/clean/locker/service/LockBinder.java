/*
 * Binder that AppLockService.onBind returns, giving bound clients the service instance.
 */
package com.cyterex.clean.locker.service;

import android.os.Binder;

public final class LockBinder extends Binder
{
    final AppLockService service;

    public LockBinder(AppLockService service)
    {
        this.service = service;
    }

    public final AppLockService getService()
    {
        return service;
    }
}
