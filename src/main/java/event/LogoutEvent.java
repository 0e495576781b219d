package event;

/**
 * Posted on the EventBus when the session must end; USER means the server reported the login as
 * no longer valid (stateCode 60009).
 */
public class LogoutEvent {

    public enum LogoutType {
        USER
    }

    private LogoutType type;

    public LogoutType getType() {
        return type;
    }

    public void setType(LogoutType type) {
        this.type = type;
    }
}
