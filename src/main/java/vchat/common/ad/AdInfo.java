/*
 * A generic holder that pairs a URL and a label with a payload of type A, using plain setters with
 * no checks.
 */
package vchat.common.ad;

public class AdInfo<A> {
    String url;
    A data;
    String label;

    public A getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public void setData(A data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
