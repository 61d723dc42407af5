// Stand-in for androidx.databinding.DataBindingComponent, which the Android Gradle plugin's data-binding
// compiler generates for each app (no artifact ships it): an empty interface, as generated when the app
// declares no binding adapters that need an instance.
package androidx.databinding;

public interface DataBindingComponent {
}
