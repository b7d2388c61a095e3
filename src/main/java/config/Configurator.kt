package config

/** Registers a set of encoders on whatever it is given. */
fun interface Configurator {
    fun configure(config: Configurable<*>)
}
