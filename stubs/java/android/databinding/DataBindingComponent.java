package android.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (the runtime is not served by any
 * registry). The app's layouts use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
