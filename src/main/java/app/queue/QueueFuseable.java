package app.queue;

/**
 * Fusion is negotiated, so callers should act on the returned mode.
 */
public interface QueueFuseable<T> extends SimpleQueue<T> {
    /**
     * 请求融合（协商融合）
     * @param mode 请求一个指定的融合模式
     * */
    int requestFusion(int mode);
}
