// Stand-in: the performance SDK's settings, not served here. A type only: app.di calls none of its
// members.
package settings;

public class Settings {
}
