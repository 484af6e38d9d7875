package unnamed;

/**
 * A queued job as TaskListener reports it; nothing reads it yet.
 */
public class Task {
}
