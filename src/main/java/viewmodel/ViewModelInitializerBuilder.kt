package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Collects [ViewModelInitializer]s and builds a [ViewModelProvider.Factory] from them.
 */
class ViewModelInitializerBuilder {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Adds a [ViewModel] [clazz] with initialization block [initializer].
     *
     * @param clazz the about-to-be-initialized ViewModel's class
     * @param initializer an initialization block executed to initialize the ViewModel.
     * Returned ViewModel must be an instance of the [clazz].
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        // Entries for the same class are all kept in order; the factory uses the one added last.
        initializers.add(
            ViewModelInitializer(
                clazz.java,
                initializer
            )
        )
    }

    /**
     * Builds a [ViewModelProvider.Factory] instance based on the added initializers.
     */
    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so initializers added after build() do not reach the
        // returned factory.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
