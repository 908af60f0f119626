package vchat.faceme.message.bean;

/**
 * One camera effect in the recorder's gallery: its id (empty for "no effect") and its icon.
 */
public class EffectBean {
    private String id;
    private String icon;

    public EffectBean(String id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
