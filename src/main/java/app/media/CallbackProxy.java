/*
 * Keeps one adapter reachable through a single final field.
 */
package app.media;

/**
 * Holds the adapter that receives the platform's media controller callbacks.
 */
public class CallbackProxy<T extends BinderCallback> {
    public final T callback;

    public CallbackProxy(T callback) {
        this.callback = callback;
    }
}
