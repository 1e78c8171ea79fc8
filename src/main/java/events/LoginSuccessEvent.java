package events;

/**
 * Posted on the global bus once a sign-in has been saved; uid is the signed-in user.
 */
public final class LoginSuccessEvent {
    public final String uid;

    public LoginSuccessEvent(String uid) {
        this.uid = uid;
    }
}
