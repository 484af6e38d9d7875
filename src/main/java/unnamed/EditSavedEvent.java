package unnamed;

/**
 * EventBus event: the store saved the photo being edited before opening a template with it.
 */
public class EditSavedEvent {
}
