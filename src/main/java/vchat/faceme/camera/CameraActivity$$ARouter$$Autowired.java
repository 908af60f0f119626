/*
 * ARouter injector for CameraActivity that copies the "width", "height" and "config" intent extras
 * into the activity's public fields. Width and height keep the field's current value, 1080, as the
 * default when their extra is absent.
 */
package vchat.faceme.camera;

import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CameraActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CameraActivity substitute = (CameraActivity)target;
    substitute.mMaxWidth = substitute.getIntent().getIntExtra("width", substitute.mMaxWidth);
    substitute.mMaxHeight = substitute.getIntent().getIntExtra("height", substitute.mMaxHeight);
    // Config has no default, so a missing extra leaves mConfig null.
    substitute.mConfig = (android.graphics.Bitmap.Config) substitute.getIntent().getSerializableExtra("config");
  }
}
