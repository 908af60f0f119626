/*
 * Base for translation callbacks: setIds stores message ids, and matches decides whether a
 * finished request's ids concern this callback before either callback runs.
 */
package vchat.common.util.translate;

/**
 * Describe:消息翻译接口
 **/

public abstract class IMsgTranslate {
   int[] ids;

    /**
     * Requires setIds first. One stored id matches if found anywhere in ids, e.g. [5] in [3,5,7];
     * several stored ids match only the identical sequence.
     */
    public boolean matches(int[] ids) {
        if (this.ids.length == 1) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == this.ids[0]) return true;
            }
        } else if (this.ids.length > 1) {
            if (ids.length == this.ids.length) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] != this.ids[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setIds(int[] ids){
        this.ids = ids;
    }

    protected abstract void onTranslated(int[] ids, String s);
    protected abstract void onTranslatedList(int[] ids, String[] s);
}
