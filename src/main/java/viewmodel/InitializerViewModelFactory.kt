package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

/**
 * A factory that implements [ViewModelProvider.Factory] for initializers added via
 * [ViewModelInitializerBuilder].
 *
 * When several initializers match the requested class, the last one is used.
 *
 * @param initializers the array of initializers to manufacture ViewModel
 */
class InitializerViewModelFactory internal constructor(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // No break: every matching initializer runs, and the last match decides the result.
        for (initializer in initializers) {
            // Exact class equality, so an initializer for a superclass or subclass does not match.
            if (initializer.clazz == modelClass) {
                val targetViewModel: Any? = initializer.initializer(extras)
                viewModel = if (targetViewModel is ViewModel) {
                    targetViewModel
                } else {
                    null
                }
            }
        }
        // Thrown when no initializer matched or the last match returned something that is not a
        // ViewModel.
        if (viewModel == null) {
            throw IllegalArgumentException(
                "No initializer set for given class ${modelClass.name}"
            )
        }
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
