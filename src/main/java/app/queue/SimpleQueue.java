package app.queue;

public interface SimpleQueue<T> {
    /**
     * @param value 要入队的元素
     * @return  true表示可以入队
     */
    boolean offer(T value);

    /**
     * Declared to throw a checked Exception, so every caller must handle it.
     */
    T poll() throws Exception;

    boolean isEmpty();   //是否为空队列

    void clear();
}
