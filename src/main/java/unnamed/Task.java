package unnamed;

/**
 * A queued job as TaskListener reports it; nothing reads it.
 */
public class Task {
}
