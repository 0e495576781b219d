package app.listener;

/**
 * Actions of the header cards of the new-presentation template list (DocTemplateListsAdapter):
 * onFinish = all templates, onClose = search templates, onError = blank presentation,
 * onOpen = AI presentation.
 */
public interface LifecycleListener {
    void onFinish();

    void onClose();

    void onError();

    void onOpen();
}
