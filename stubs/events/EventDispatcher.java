// Stand-in: the performance SDK's event dispatcher, not served here. A type only: app.di calls none
// of its members.
package events;

public class EventDispatcher {
}
