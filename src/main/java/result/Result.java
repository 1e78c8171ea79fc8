package result;

/** One picked item of a list (a contact mentioned in a message, ...). */
public class Result<T> {
    public T value;
}
