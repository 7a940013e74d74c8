package com.lanrato.riversdk.core.floatview.model;

/**
 * {@link MenuFunctionInfo}
 * 浮窗菜单中的一项。HAS_RED_POINT 为 "1" 表示未读；FUNCTION_OPEN 为 "browser" 或 "webview"，
 * FORWARD_LINK 为要打开的地址；FUNCTION_TYPE 为 "user_center" 时表示玩家中心。
 */
public class MenuFunctionInfo {

    public String FUNCTION_CONFIG_ID;

    public String FUNCTION_NAME;

    public String FUNCTION_TYPE;

    public String FUNCTION_OPEN;

    public String FORWARD_LINK;

    public String HAS_RED_POINT;
}
