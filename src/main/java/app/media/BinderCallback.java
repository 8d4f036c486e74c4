package app.media;

/**
 * Marks a callback adapter that the platform's media controller calls from API 21 on.
 */
public interface BinderCallback {
}
