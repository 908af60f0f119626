package vchat.faceme.message.provider.emotion;

import vchat.common.provider.emotion.IEmotionProvider;

/**
 * The sticker provider as the message module implements it (EmotionProviderImp, route
 * /message/model/sticker).
 */
public interface EmotionInternalProviderImp extends IEmotionProvider {
}
