package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvinex.dq.SDK37Tools;
import com.selvinex.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The program's start, not a test (README: `mvn -q test -Pstart`): Robolectric hosts the Application and
 * GameActivity against the server stand-in on loopback, the game calls the SDK as it would, and every result the
 * game receives (the JSON carries the code) is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final String RECEIVED = "GameActivity -> doInit：";
    private int printed;

    @Test
    public void start() throws InterruptedException {
        GameServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        run(null);
        SDK37Tools game = SDK37Tools.getInstance();
        run(game::login);
        run(() -> game.queryProducts(1, Arrays.asList("dq.gem.60", "dq.gem.300")));
        run(() -> game.submitExtraData("{\"dataType\":4,\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"1\"}"));
        run(game::logout);
    }

    /** Runs one game call, lets the SDK and the server answer, and prints the results the game got. */
    private void run(Runnable call) throws InterruptedException {
        if (call != null) {
            call.run();
        }
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YqSDK").subList(printed, ShadowLog.getLogsForTag("YqSDK").size())) {
            if (item.msg.startsWith(RECEIVED)) {
                System.out.println("game received: " + item.msg.substring(RECEIVED.length()));
            }
        }
        printed = ShadowLog.getLogsForTag("YqSDK").size();
    }
}
