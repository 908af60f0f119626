package vchat.faceme.message.bean;

import java.util.List;

/**
 * The effects the recorder offers, and the one to select first.
 */
public class EffectInfo {
    private final List<EffectBean> effects;
    private final String selectedId;

    public EffectInfo(List<EffectBean> effects, String selectedId) {
        this.effects = effects;
        this.selectedId = selectedId;
    }

    public List<EffectBean> getEffects() {
        return effects;
    }

    public String getSelectedId() {
        return selectedId;
    }
}
