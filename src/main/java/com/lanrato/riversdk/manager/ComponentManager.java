package com.lanrato.riversdk.manager;

import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.login.model.UserType;
import com.selvinex.stubs.signin.SignInStandIn;

import java.util.EnumMap;
import java.util.Map;

/**
 * The registry of components and of each platform's handler; the sign-in handlers are registered at first use.
 */
public class ComponentManager {

    protected static final Map<UserType, AuthHandler> componentHandlers = new EnumMap<>(UserType.class);

    static {
        for (UserType platform : new UserType[]{UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE, UserType.GOOGLE_TYPE,
                UserType.GOOGLE_GAME_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.HUAWEI_TYPE, UserType.VK_TYPE}) {
            componentHandlers.put(platform, new SignInStandIn());
            PlatformInfo.platformInfoMap.put(platform, new PlatformInfo(platform));
        }
    }

    protected Component getComponent(ComponentType type) {
        return new Component();
    }

    public static class Component {
        /** A platform is accepted when a handler is registered for it. */
        public boolean checked(UserType platform) {
            return platform != null && componentHandlers.containsKey(platform);
        }
    }
}
