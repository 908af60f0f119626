package sdk.android.innshortvideo.innimageprocess.filter.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;

/**
 * A filter driven by the effect engine: either built-in effect types or an effect description
 * (JSON) with its materials under a root folder. The engine that draws the effects is a native
 * library outside this build; frames pass through this stage unchanged.
 */
public class EngineFilter extends BasicFilter {

    public enum InnoEngineEffectType {
        InnoEngineEffect_NONE(0),
        InnoEngineEffect_JSON(1);

        public final int id;

        InnoEngineEffectType(int id) {
            this.id = id;
        }
    }

    protected String effectPath;
    protected String rootPath;
    protected final List<InnoEngineEffectType> effectTypes = new ArrayList<>();

    /**
     * Effect description file (absolute path or asset name) and the folder of its materials.
     */
    public void setEnginePath(Context context, String effectPath, String rootPath) {
        this.effectPath = effectPath;
        this.rootPath = rootPath;
        if (!effectTypes.contains(InnoEngineEffectType.InnoEngineEffect_JSON)) {
            effectTypes.add(InnoEngineEffectType.InnoEngineEffect_JSON);
        }
    }

    public void addEffectType(InnoEngineEffectType type) {
        if (type != null && !effectTypes.contains(type)) {
            effectTypes.add(type);
        }
    }

    public String getEffectPath() {
        return effectPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * The id of the effect type added last, 0 when there is none.
     */
    public int getEffectType() {
        return effectTypes.isEmpty() ? InnoEngineEffectType.InnoEngineEffect_NONE.id
                : effectTypes.get(effectTypes.size() - 1).id;
    }

    public void release() {
        effectTypes.clear();
        effectPath = null;
        rootPath = null;
    }
}
