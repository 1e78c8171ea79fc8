package request;

/** A request whose answer comes back through a {@link Callback}. */
public interface Request {
    interface Callback<T> {
        void onResult(T result);
    }
}
