package model

/**
 * A check the checker screens run: evaluate() answers it (null when it can't tell). A check that
 * only reads a stored flag overrides readEnabledFlag(): it matches while the flag is not set.
 */
interface CheckEvaluator {
    fun readEnabledFlag(): Boolean = true

    fun evaluate(): Boolean? = !readEnabledFlag()

    fun isMatched(): Boolean? = evaluate()
}
