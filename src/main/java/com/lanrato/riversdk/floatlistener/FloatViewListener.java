/*
 * Callbacks the float view calls into: click statistics, the logo's red dot, fetching the function
 * list, and handling menu item and logo clicks.
 */
package com.lanrato.riversdk.floatlistener;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * {@link FloatViewListener}
 * 浮窗的事件监听：点击统计、小红点状态、菜单项与 Logo 的点击
 */
public interface FloatViewListener {

    void statisticClick(Activity activity, String ext, String functionName, String functionType);

    /**
     * @return true 时 Logo 右上方显示小红点
     */
    boolean getLogoRedPointState(FunctionInfo functionInfo);

    /**
     * The function list comes back through the callback rather than as a return value.
     */
    void getFunsList(Context context, ResultCallback2<FunctionInfo> callback);

    boolean onItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo);

    boolean onLogoClick(Activity activity, FunctionInfo functionInfo);
}
