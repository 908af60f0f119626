package scratch;

import com.kevin.core.app.KlCore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScratchTest {
    static { System.out.println("SCRATCH static init"); }
    public ScratchTest() { System.out.println("SCRATCH ctor"); }
    @org.junit.Before public void before() { System.out.println("SCRATCH before"); }
    @Test
    public void t() {
        System.out.println("SCRATCH getting app");
        KlCore.context = RuntimeEnvironment.getApplication();
        System.out.println("SCRATCH process " + android.app.Application.getProcessName() + " type " + vchat.faceme.runtime.FaceMeRunTime.getProcessType());
    }
}
