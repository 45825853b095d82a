// Stands in for the AndroidX data-binding runtime (androidx.databinding:databinding-runtime, not served here).
package androidx.databinding;

/** The component that binding adapters would be taken from; the app declares none. */
public interface DataBindingComponent {
}
