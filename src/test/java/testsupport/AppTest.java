package testsupport;

import com.privelix.application.delegate.AppLifecycleManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric makes a new Application for each test but keeps static
 * state, so what a process holds once (the lifecycle manager, Unity's messages) is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void resetProcessState() throws Exception {
        Field instance = AppLifecycleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.messages.clear();
    }
}
