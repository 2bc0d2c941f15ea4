package android.databinding;

/**
 * The binding component the data binding build makes; the app declares no binding adapters of its
 * own, so it has no members.
 */
public interface DataBindingComponent {
}
