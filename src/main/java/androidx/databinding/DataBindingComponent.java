package androidx.databinding;

/**
 * What the data-binding compiler generates for a module without binding adapters.
 */
public interface DataBindingComponent {
}
