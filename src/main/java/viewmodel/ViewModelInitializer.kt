package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Represents a ViewModel initializer.
 * <p>
 * A pair of the ViewModel class and an initializer is needed to initialize a ViewModel.
 *
 * @param clazz the about-to-be-initialized ViewModel's class
 * @param initializer an initialization block executed to initialize the ViewModel. Returned
 * ViewModel must be an instance of the [clazz].
 */
class ViewModelInitializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
