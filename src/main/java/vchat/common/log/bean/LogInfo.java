/*
 * Bean for one log entry: LogImpl stores the event as value and a timestamp as message, and
 * LogDisplayAdapter shows both.
 */
package vchat.common.log.bean;

public class LogInfo {
    private Object value;
    private String message;

    public void setStatus(String status) {
    }

    public Object getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
