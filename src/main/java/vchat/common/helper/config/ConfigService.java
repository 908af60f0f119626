package vchat.common.helper.config;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The config loaded again once a user is in (start screen, login): the same AppStart config,
 * fetched with the user's session.
 */
@Route(path = "/app/configservice")
public class ConfigService extends AppStartConfigService {
}
