package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * {@link FunctionInfo}
 * 浮窗数据：服务器下发的 "data" 字段（Gson 解析）。
 * sdk_state 为 "0" 时不显示浮窗；function_lists 为菜单项；sdk_url 为游戏助手页面地址。
 */
public class FunctionInfo {

    public String sdk_state;

    public String sdk_url;

    public List<MenuFunctionInfo> function_lists;
}
