package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * {@link BaseFloatViewManager}
 * 浮窗管理的基类：持有当前角色数据，并向 SDK 提供 init / show / hide / destroy 生命周期
 */
public abstract class BaseFloatViewManager {

    /**
     * 当前进入游戏的角色，未进入游戏或登出后为 null
     */
    protected RoleData mRoleData;

    public abstract void init(Context context);

    public abstract void show(Activity activity);

    public abstract void hide(Activity activity);

    public abstract void destroy();
}
